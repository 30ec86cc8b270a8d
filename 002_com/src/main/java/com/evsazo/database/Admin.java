/*
 * Data-access object for the ADMIN table, keyed by login and holding a second column, password. A
 * caller sets the fields, then calls exists, read, add, update or delete with a JDBC Connection.
 * Each of these prepares one statement, binds the fields in column order, runs it and closes it.
 * The password field only ever holds the value returned by Pbe.getPasswordEncrypted and is
 * converted back only in getPassword, so the field and the table column hold the same stored form.
 * The WithCondition methods append a caller-written clause that checkCondition requires to contain
 * WHERE.
 */
package com.evsazo.database;

import com.selroto.utilx.Debug;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * DAO class for the ADMIN table.
 */
 public class Admin
 {		
 	/**
 	 * Set once per instance from Debug.isSet(this), and checked by every debug() call before the
 	 * SQL text is printed.
 	 */
 	public boolean 	DEBUG = Debug.isSet(this); 

 	/*  Resets all the values (except the primary key field if any) */
 	public void resetValuesExceptKey()
 	{

 		// login is the key and is left alone, so read can still bind it after the reset.
 		password			  = null;

 	}
 	
 	
 	/**
 	 * Check that the setCondition() method invoke for a readXXX() , deleteWithCondition() , or
 	 * updateWithCondition() includes at least one WHERE keyword.
 	 * 
 	 * @param sCondition
 	 * @throws IllegalArgumentException if the condition does not contain a WHERE word
 	 */
 	private void checkCondition(String sCondition)
 	{
 		// The clause is upper-cased before a plain substring search. For example, "where login =
 		// 'a'" passes, while "ORDER BY login" throws.
 		if (sCondition.toUpperCase().indexOf("WHERE") == -1)
 		{
 			throw 	new IllegalArgumentException("SqlCodeGen: The setCondition() must include WHERE keyword");
 		}
 	}
 	
 	
 	
 	
 	/* list of    FIELDS of the table ADMIN */
 	
 	   private   		 String login;
 	
 	/* getter for the field */
 	public   String getLogin() 
 	   {
 		return login;
 	   }
 	
 	/* setter for the field */
 	public  void setLogin(String  login) 
   	{
 			this.login = login;
   	}
 	
 			 
 	   private 		 String password;
    	
 	/* getter for the field */
 	public   String getPassword() 
   	{
 		// Converts the stored form back on every call. Values loaded by read or readWithCondition
 		// come raw from the column, so they go through this same conversion.
 		return Pbe.getPasswordDecrypted(password);
 	 }
 	
 	/* setter for the field */
 	public  void setPassword(String  password) 
   	{
 			// The field never holds the value as passed in. add, update and updateWithCondition
 			// write it to the table in this converted form.
 			this.password = Pbe.getPasswordEncrypted(password);
   	}
 	
 	/**
 	 * Returns true when at least one row has the current login. No field is changed.
 	 */
 	public boolean exists(Connection connection) throws SQLException
 	{
 		boolean      exists         = false;
 		PreparedStatement prepStatement  = null;
 		int               i              = 1;
 		ResultSet     rs             = null;
 		String        sStatement     = "SELECT login FROM ADMIN WHERE login = ? ";
 		
 		debug(sStatement);
 		
 		prepStatement = connection.prepareStatement(sStatement);
 		
 		prepStatement.setString(i++,    login  );
 		
 		try
 		{
 		rs = prepStatement.executeQuery();
 		
 		if (rs.next())
 		{
 			exists  = true;
 		}
 		rs.close();
 		rs = null;
 		}
 		finally
 		{
 			if (rs != null)
 			{
 				rs.close();
 			}
 			prepStatement.close();
 		}
 		prepStatement = null;
 		
 		return exists;
 	}
 	
 	/* SQL SELECT statement to pre-fill the object with the contents of the table  */
 	public void read(Connection connection) throws SQLException
 	{
 		// Clearing first means that when no row matches, password ends up null instead of keeping
 		// a value from an earlier call.
 		resetValuesExceptKey();
 		
 		PreparedStatement prepStatement  = null;
 		int               i              = 1;
 		ResultSet     rs             = null;
 		String        sStatement     = "SELECT * FROM ADMIN WHERE login = ? ";
 		
 		debug(sStatement);
 		
 		prepStatement = connection.prepareStatement(sStatement);
 		
 		prepStatement.setString(i++, login);
 		
 		try
 		{
 		rs = prepStatement.executeQuery();
 		
 		if (rs.next())
 		{
 						
 			login = rs.getString("login");
 			  	
 			// Copied as stored, with no Pbe call, because the column already holds the form that
 			// setPassword produces.
 			password = rs.getString("password");
 			  	
 		}
 		rs.close();
 		rs = null;
 		}
 		finally
 		{
 			if (rs != null)
 			{
 				rs.close();
 			}
 			prepStatement.close();
 		}
 		prepStatement = null;
 	}
 	
 	/* 
 	 * SQL SELECT statement to pre-fill the object with the contents of the table SELECT * from table sCondition
 	 */
 	public void readWithCondition(Connection connection, String sCondition) throws SQLException
 	{
 		resetValuesExceptKey();
 		
 		PreparedStatement prepStatement    = null;
 		ResultSet     rs                   = null;
 		
 		String        sStatement     		= "SELECT * FROM ADMIN ";
 		
 		debug(sStatement);
 		
 		// With a null condition the statement has no WHERE, so the fields take whichever row the
 		// database returns first. Only the first row of any result is read.
 		if (sCondition != null)
 		{
 			checkCondition(sCondition);
 			sStatement += " " + sCondition;
 		}
 		
 		prepStatement = connection.prepareStatement(sStatement);
 		
 		try
 		{
 		rs = prepStatement.executeQuery();
 		
 		if (rs.next())
 		{
 						
 			login = rs.getString("login");
 			  	
 			password = rs.getString("password");
 			  	
 		}
 		rs.close();
 		rs = null;
 		}
 		finally
 		{
 			if (rs != null)
 			{
 				rs.close();
 			}
 			prepStatement.close();
 		}
 		prepStatement = null;
 	}
 	
 	/* 
 	 * SQL INSERT statement to insert the contents of the object into the table 
 	 */
 	public void add(Connection connection) throws SQLException
 		{
 	 	// This is a positional insert, so the bound values must follow the table's column order:
 	 	// login, then password.
 	 	String        sStatement     = "INSERT INTO ADMIN VALUES ( ?, ?)";
 		
 		debug(sStatement);
 		
 		PreparedStatement prepStatement = connection.prepareStatement(sStatement);
 		
 		
 		int i = 1;
 		
 		 		
 		
 		prepStatement.setString(i++, login);
 		prepStatement.setString(i++, password);
 		
 		try
 		{
 			prepStatement.executeUpdate();
 		}
 		finally
 		{
 			prepStatement.close();
 		}
 		prepStatement = null;
 	}
 	
 	/* 
 	 * SQL UPDATE statement to save the contents of the object to the table 
 	 */
 	public void update(Connection connection) throws SQLException
 	{
 		String        sStatement = "UPDATE ADMIN SET"
 				
 		+ "  login                = ? "
 		
 		+ " ,password             = ? "
 		+ "     WHERE login = ?";
 		
 		debug(sStatement);
 		
 		PreparedStatement prepStatement = connection.prepareStatement(sStatement);
 		
 		int i = 1;
 				
 		 		
 		 		
 		prepStatement.setString(i++, login);
 		prepStatement.setString(i++, password);
 		
 		// The third placeholder is the WHERE key, so the row is found by the current login. login
 		// is also written in SET, with the same value.
 		prepStatement.setString(i++, login);
 		
 		try
 		{
 			prepStatement.executeUpdate();
 		}
 		finally
 		{
 			prepStatement.close();
 		}
 		prepStatement = null;
 	}
 	/**
 	 * UPDATE WITH CONDITION
 	 * @param connection
 	 * @param sCondition a condition that includes a WHERE keyword.
 	 * @throws SQLException
 	 * @throws IllegalArgumentException if the sCondition condition is empty or null or does not included the
 	 * WHERE keyword
 	 */
 	public void updateWithCondition(Connection connection, String sCondition) throws SQLException
 	{
 		// A null or empty clause is rejected here before checkCondition, which would otherwise
 		// call toUpperCase on null.
 		if (sCondition == null || sCondition.length() == 0  || sCondition.equals(""))
 		{
 			throw new IllegalArgumentException("SqlCodeGen: the setCondition() must be not null for a update() call");
 		}
 		
 		checkCondition(sCondition);
 		
 		String        sStatement = "UPDATE ADMIN SET"
 				
 		+ "  login                = ? "
 		
 		+ " ,password             = ?  "
 		+ sCondition;
 		
 		debug(sStatement);
 		
 		PreparedStatement prepStatement = connection.prepareStatement(sStatement);
 		
 		int i = 1;
 				
 		 		
 		 		
 		// Only the two SET placeholders are bound, so any values the condition compares against
 		// must be written into sCondition itself. Every row the condition matches receives the
 		// same login and password.
 		prepStatement.setString(i++, login);
 		prepStatement.setString(i++, password);
 		
 		
 		
 		try
 		{
 			prepStatement.executeUpdate();
 		}
 		finally
 		{
 			prepStatement.close();
 		}
 		prepStatement = null;
 	}
 	
 	
 	/* SQL DELETE statement to delete the contents of the object from the table */
 	public void delete(Connection connection) throws SQLException
 	{
 		String        sStatement = "DELETE FROM ADMIN WHERE login = ?";
 				
 		debug(sStatement);
 		
 		PreparedStatement prepStatement = connection.prepareStatement(sStatement);
 		
 		int i = 1;
 		
 		prepStatement.setString(i++, login);
 		
 		try
 		{
 			prepStatement.executeUpdate();
 		}
 		finally
 		{
 			prepStatement.close();
 		}
 		prepStatement = null;
 	}
 	
 	/**
 	 * DELETE WITH CONDITION
 	 * @param connection
 	 * @param sCondition a condition that includes a WHERE keyword.
 	 * @throws SQLException
 	 */
 	public void deleteWithCondition(Connection connection, String sCondition) throws SQLException
 	{
 		if (sCondition == null || sCondition.length() == 0  || sCondition.equals(""))
 		{
 			throw new IllegalArgumentException("SqlCodeGen: the setCondition() must be not null for a delete() call");
 		}
 		
 		checkCondition(sCondition);
 		
 		String        sStatement = "DELETE FROM ADMIN ";
 				
 		// The clause is appended as plain text and nothing is bound, so the whole filter lives in
 		// sCondition.
 		sStatement += sCondition;
 		
 		debug(sStatement);
 		
 		PreparedStatement prepStatement = connection.prepareStatement(sStatement);
 		
 		try
 		{
 			prepStatement.executeUpdate();
 		}
 		finally
 		{
 			prepStatement.close();
 		}
 		prepStatement = null;
 	}
 	
 	private void debug(String s)
 	{
 		if (DEBUG)
 		{
 			// Each printed line carries the class name and the current time ahead of the SQL text.
 			System.out.println(getClass().getName() + " " + new Date() + " " + s );
 		}
 	}
 	
 }
