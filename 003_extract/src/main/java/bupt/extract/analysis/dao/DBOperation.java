/*
 * Opens and closes a single MySQL JDBC connection and hands it out through getConn. Credentials
 * come from the system properties cfdc.db.user and cfdc.db.password, with fallbacks, while the URL
 * and driver class are fixed. connWithDB must run before getConn returns anything but null.
 */
package bupt.extract.analysis.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DBOperation {
	
	private final String USER = System.getProperty("cfdc.db.user", "root");
	private final String PASSWORD = System.getProperty("cfdc.db.password", "<db-password>");
	private final String URL = "jdbc:mysql://db.example:3306/CFDC_SZ";
	private final String Driver = "com.mysql.jdbc.Driver";
	private Connection conn;
	
	static Logger log = Logger.getLogger(DBOperation.class);
	
	/**
	 * 连接数据库
	 */
	@SuppressWarnings("static-access")
	public void connWithDB() {
		try {
			// Loads the driver class so that it registers with DriverManager before getConnection
			// is called.
			Class.forName(Driver);
			conn = DriverManager.getConnection(URL,USER,PASSWORD);
			if(!conn.isClosed())
				log.info("succeed connecting to the DataBase!");
		} catch (ClassNotFoundException e) {
			log.fatal("fail to connect to db due to "+e.getMessage());
			// Both failure kinds are logged and rethrown as an unchecked IllegalStateException, so
			// a caller such as BulletinInfoDao.main stops before any query.
			throw new IllegalStateException("fail to connect to db", e);
		} catch (SQLException e) {
			log.fatal("fail to connect to db due to "+e.getMessage());
			throw new IllegalStateException("fail to connect to db", e);
		}
	}
	
	/**
	 * 手动断开数据库
	 */
	public void disconnectWithDB() {
		try {
			// This needs a prior successful connWithDB; with conn still null it throws
			// NullPointerException, which the catch below does not handle.
			conn.close();
			if(conn.isClosed())
				log.info("succeed disconnection with DB!");
		} catch (SQLException e) {
			log.error("fail to disconnect to db due to "+e.getMessage());
		}
	}

	public Connection getConn() {
		return conn;
	}
	
}
