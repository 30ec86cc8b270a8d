/*
 * Converts stored passwords in place in the admin_encrypt, customer_encrypt and partner_encrypt
 * tables. Each encryptAll method reads every login and password from one table, and its private
 * helper trims each password, encrypts it through Pbe with the shared Pbe.ENCRYPT_PASSWORD
 * characters, and writes the result back by login. All work goes through the one Connection given
 * to the constructor, which the caller opens and closes. main opens a local PostgreSQL connection
 * and runs only the partner pass.
 */
package com.evsazo.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class EncryptEvsaZo {

	/**
	 * Shared by the select loops and the per-row updates, so the select ResultSet stays open while
	 * each update runs on this same connection.
	 */
	private Connection connection = null;

	public EncryptEvsaZo(Connection connection) {
		this.connection = connection;
	}
	
	/**
	 * Rows are handled in ascending login order, so the console log follows that order; an
	 * exception from any row's update leaves the loop and the remaining rows untouched.
	 */
	public void encryptAllAdmin() throws Exception {
		String sql = "select login, password from admin_encrypt order by login asc";
		
		try (PreparedStatement preparedStatement = connection.prepareStatement(sql);
				ResultSet rs = preparedStatement.executeQuery()) {
		
	    while (rs.next()) {
	    	String login = rs.getString(1);
    		String password = rs.getString(2);
	    	encryptPasswordAdmin(login, password);  		
	    }
		}
	}

	/**
	 * A null password skips the trim and reaches encryptToHexa as null, while "  abc " is
	 * encrypted as "abc". Whatever value is stored gets encrypted, so a second run would encrypt
	 * the earlier output again.
	 */
	private void encryptPasswordAdmin(String login, String password) throws Exception {
		if (password != null)
			password = password.trim();
		Pbe pbe = new Pbe();
		password = pbe.encryptToHexa(password, Pbe.ENCRYPT_PASSWORD.toCharArray());
		
		String sql = "update admin_encrypt set password = ? where login = ?";
		PreparedStatement preparedStatement = connection.prepareStatement(sql);
		preparedStatement.setString(1, password);
		preparedStatement.setString(2, login);
		// theRow counts rows whose login matched, so it is 0 if that login no longer exists and
		// above 1 if logins repeat.
		int theRow = preparedStatement.executeUpdate();
		preparedStatement.close();
		System.out.println("encryption done for row / id: " + theRow + " / " + login);
	}
	
	/**
	 * Same select-then-update flow as encryptAllAdmin, applied to customer_encrypt.
	 */
	public void encryptAllCustomer() throws Exception {
		String sql = "select login, password from customer_encrypt order by login asc";
		
		try (PreparedStatement preparedStatement = connection.prepareStatement(sql);
				ResultSet rs = preparedStatement.executeQuery()) {
		
	    while (rs.next()) {
	    	String login = rs.getString(1);
    		String password = rs.getString(2);
	    	encryptPasswordCustomer(login, password);
    		
	    }
		}
	}

	/**
	 * Identical to encryptPasswordAdmin except for the target table.
	 */
	private void encryptPasswordCustomer(String login, String password) throws Exception {
		if (password != null)
			password = password.trim();
		Pbe pbe = new Pbe();
		password = pbe.encryptToHexa(password, Pbe.ENCRYPT_PASSWORD.toCharArray());
		
		String sql = "update customer_encrypt set password = ? where login = ?";
		PreparedStatement preparedStatement = connection.prepareStatement(sql);
		preparedStatement.setString(1, password);
		preparedStatement.setString(2, login);
		int theRow = preparedStatement.executeUpdate();
		preparedStatement.close();
		System.out.println("encryption done for row / id: " + theRow + " / " + login);
	}
	
	/**
	 * Same select-then-update flow as encryptAllAdmin, applied to partner_encrypt.
	 */
	public void encryptAllPartner() throws Exception {
		String sql = "select login, password from partner_encrypt order by login asc";
		
		try (PreparedStatement preparedStatement = connection.prepareStatement(sql);
				ResultSet rs = preparedStatement.executeQuery()) {
		
	    while (rs.next()) {
	    	String login = rs.getString(1);
    		String password = rs.getString(2);
	    	encryptPasswordPartner(login, password);
    		
	    }
		}
	}

	private void encryptPasswordPartner(String login, String password) throws Exception {
		if (password != null)
			password = password.trim();
		Pbe pbe = new Pbe();
		password = pbe.encryptToHexa(password, Pbe.ENCRYPT_PASSWORD.toCharArray());
		
		String sql = "update partner_encrypt set password = ? where login = ?";
		PreparedStatement preparedStatement = connection.prepareStatement(sql);
		preparedStatement.setString(1, password);
		preparedStatement.setString(2, login);
		int theRow = preparedStatement.executeUpdate();
		preparedStatement.close();
		System.out.println("encryption done for row / id: " + theRow + " / " + login);
	}
	
	/**
	 * Opens database simplify_post on localhost port 5432 after loading the PostgreSQL driver by
	 * name; only the user name depends on os.name.
	 */
	public static Connection getConnectionEvsaZo() throws Exception {
		Connection con = null;
		// The database user differs between Windows and other systems
		if (System.getProperty("os.name").indexOf("Windows") != -1) {
			Class.forName("org.postgresql.Driver").newInstance();  
			con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/simplify_post", "postgres", "DB_PASSWORD_PLACEHOLDER");
		} else {
			Class.forName("org.postgresql.Driver").newInstance();  
			con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/simplify_post", "simplify_post", "DB_PASSWORD_PLACEHOLDER");
		}

		return con;
	}

	/**
	 * The connection is closed only when the partner pass returns without throwing.
	 */
	public static void main(String args[]) throws Exception {
		Connection connection = getConnectionEvsaZo();
		EncryptEvsaZo encryptEvsaZo = new EncryptEvsaZo(connection);
		encryptEvsaZo.encryptAllPartner();
		connection.close();

	}

}
