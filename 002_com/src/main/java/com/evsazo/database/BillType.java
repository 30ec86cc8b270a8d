/*
 * Data-access object for the BILL_TYPE table, whose six columns are id_bill_type (the key),
 * id_credit_type, bill_label, bill_credit, bill_discount and print_order. Callers fill the fields
 * through the setters, then call exists, read, add, update or delete with a JDBC Connection. Each
 * of these prepares one statement, binds the fields in column order, executes it and closes it.
 * read and readWithCondition overwrite the fields from the first row returned, and the
 * WithCondition methods append a caller-written clause that must contain WHERE. When no row is
 * loaded, int fields end at 0 and strings at null.
 */
package com.evsazo.database;

import com.selroto.utilx.Debug;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * DAO class for the BILL_TYPE table.
 */
 public class BillType
 {		
 	/**
 	 * Set once per instance from Debug.isSet(this). It decides whether debug() prints each SQL
 	 * statement.
 	 */
 	public boolean 	DEBUG = Debug.isSet(this); 

 	/*  Resets all the values (except the primary key field if any) */
 	public void resetValuesExceptKey()
 	{

 	 	
 		// id_bill_type is kept because read binds it as the lookup key. The other ints go back to
 		// 0 and the strings to null.
 		id_credit_type			  = 0;
 		bill_label			  = null;
 		bill_credit			  = null;
 		bill_discount			  = null;
 				print_order = 0;
 		  
 	 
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
 		// The search is case-insensitive because the clause is upper-cased first. For example,
 		// "where print_order > 2" passes, while "ORDER BY print_order" throws
 		// IllegalArgumentException.
 		if (sCondition.toUpperCase().indexOf("WHERE") == -1)
 		{
 			throw 	new IllegalArgumentException("SqlCodeGen: The setCondition() must include WHERE keyword");
 		}
 	}
 	
 	
 	
 	
 	/* list of    FIELDS of the table BILL_TYPE */
 	
 	   private		int id_bill_type;
 	
 	/* getter for the field */
 	public   int getIdBillType() 
   	{
 		return id_bill_type;
 	 }
 	
 	/* setter for the field */
 	public  void setIdBillType(int  id_bill_type) 
   	{
 			this.id_bill_type = id_bill_type;
   	}
 	
 			 
 	   /**
 	    * Held as a plain int, so a missing value shows up as 0 after a reset rather than as null.
 	    */
 	   private		int id_credit_type;
 	
 	/* getter for the field */
 	public   int getIdCreditType() 
   	{
 		return id_credit_type;
 	 }
 	
 	/* setter for the field */
 	public  void setIdCreditType(int  id_credit_type) 
   	{
 			this.id_credit_type = id_credit_type;
   	}
 	
 			 
 	   private 		 String bill_label;
    	
 	/* getter for the field */
 	public   String getBillLabel() 
   	{
 		return bill_label;
 	 }
 	
 	/* setter for the field */
 	public  void setBillLabel(String  bill_label) 
   	{
 			this.bill_label = bill_label;
   	}
 	
 			 
 	   private 		 String bill_credit;
    	
 	/* getter for the field */
 	public   String getBillCredit() 
   	{
 		return bill_credit;
 	 }
 	
 	/* setter for the field */
 	public  void setBillCredit(String  bill_credit) 
   	{
 			this.bill_credit = bill_credit;
   	}
 	
 			 
 	   private 		 String bill_discount;
    	
 	/* getter for the field */
 	public   String getBillDiscount() 
   	{
 		return bill_discount;
 	 }
 	
 	/* setter for the field */
 	public  void setBillDiscount(String  bill_discount) 
   	{
 			this.bill_discount = bill_discount;
   	}
 	
 			 
 	   /**
 	    * Stored and loaded like the other int columns. Nothing in this class sorts by it.
 	    */
 	   private		int print_order;
 	
 	/* getter for the field */
 	public   int getPrintOrder() 
   	{
 		return print_order;
 	 }
 	
 	/* setter for the field */
 	public  void setPrintOrder(int  print_order) 
   	{
 			this.print_order = print_order;
   	}
 	
 	/**
 	 * Checks only whether a row with the current id_bill_type exists, and leaves the fields
 	 * unchanged. On a fresh object the key is 0, so the result is true only if a row with id 0
 	 * exists.
 	 */
 	public boolean exists(Connection connection) throws SQLException
 	{
 		boolean      exists         = false;
 		PreparedStatement prepStatement  = null;
 		int               i              = 1;
 		ResultSet     rs             = null;
 		String        sStatement     = "SELECT id_bill_type FROM BILL_TYPE WHERE id_bill_type = ? ";
 		
 		debug(sStatement);
 		
 		prepStatement = connection.prepareStatement(sStatement);
 		
 		prepStatement.setInt(i++,    id_bill_type  );
 		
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
 		// Resetting first makes a lookup that finds no row leave 0 and null values, not leftovers
 		// from an earlier read.
 		resetValuesExceptKey();
 		
 		PreparedStatement prepStatement  = null;
 		int               i              = 1;
 		ResultSet     rs             = null;
 		String        sStatement     = "SELECT * FROM BILL_TYPE WHERE id_bill_type = ? ";
 		
 		debug(sStatement);
 		
 		prepStatement = connection.prepareStatement(sStatement);
 		
 		prepStatement.setInt(i++, id_bill_type);
 		
 		try
 		{
 		rs = prepStatement.executeQuery();
 		
 		if (rs.next())
 		{
 			// The key is rewritten from the row, and it holds the same value that was just bound
 			// in the WHERE clause.
 			id_bill_type = rs.getInt("id_bill_type");
  	
 			id_credit_type = rs.getInt("id_credit_type");
  	
 			bill_label = rs.getString("bill_label");
  	
 			bill_credit = rs.getString("bill_credit");
  	
 			bill_discount = rs.getString("bill_discount");
  	
 			print_order = rs.getInt("print_order");
 			  	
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
 		
 		String        sStatement     		= "SELECT * FROM BILL_TYPE ";
 		
 		debug(sStatement);
 		
 		// A null condition runs the query with no WHERE, and the object is filled from whichever
 		// row comes first.
 		if (sCondition != null)
 		{
 			checkCondition(sCondition);
 			sStatement += " " + sCondition;
 		}
 		
 		prepStatement = connection.prepareStatement(sStatement);
 		
 		try
 		{
 		rs = prepStatement.executeQuery();
 		
 		// Only the first row is loaded even when the condition matches several. For example,
 		// "WHERE print_order > 0" over three rows fills the object from one of them, and the other
 		// two are ignored.
 		if (rs.next())
 		{
 			id_bill_type = rs.getInt("id_bill_type");
  	
 			id_credit_type = rs.getInt("id_credit_type");
  	
 			bill_label = rs.getString("bill_label");
  	
 			bill_credit = rs.getString("bill_credit");
  	
 			bill_discount = rs.getString("bill_discount");
  	
 			print_order = rs.getInt("print_order");
 			  	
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
 	 	// This is a positional insert with six placeholders, so the binding order below must match
 	 	// the table's column order exactly.
 	 	String        sStatement     = "INSERT INTO BILL_TYPE VALUES ( ?, ?, ?, ?, ?, ?)";
 		
 		debug(sStatement);
 		
 		PreparedStatement prepStatement = connection.prepareStatement(sStatement);
 		
 		
 		int i = 1;
 		
 		 		
 		
 		// Positions 1 to 6 follow the column order: id_bill_type, id_credit_type, bill_label,
 		// bill_credit, bill_discount, print_order.
 		prepStatement.setInt(i++, id_bill_type);
 		prepStatement.setInt(i++, id_credit_type);
 		prepStatement.setString(i++, bill_label);
 		prepStatement.setString(i++, bill_credit);
 		prepStatement.setString(i++, bill_discount);
 		prepStatement.setInt(i++, print_order);
 		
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
 		String        sStatement = "UPDATE BILL_TYPE SET"
 				
 		+ "  id_bill_type         = ? "
 		
 		+ " ,id_credit_type       = ? "
 		
 		+ " ,bill_label           = ? "
 		
 		+ " ,bill_credit          = ? "
 		
 		+ " ,bill_discount        = ? "
 		
 		+ " ,print_order          = ? "
 		+ "     WHERE id_bill_type = ?";
 		
 		debug(sStatement);
 		
 		PreparedStatement prepStatement = connection.prepareStatement(sStatement);
 		
 		int i = 1;
 				
 		 		
 		 		
 		prepStatement.setInt(i++, id_bill_type);
 		prepStatement.setInt(i++, id_credit_type);
 		prepStatement.setString(i++, bill_label);
 		prepStatement.setString(i++, bill_credit);
 		prepStatement.setString(i++, bill_discount);
 		prepStatement.setInt(i++, print_order);
 		
 		// The seventh placeholder is the WHERE key. Because id_bill_type is also set to this same
 		// value, an update can never move a row to a new key.
 		prepStatement.setInt(i++, id_bill_type);
 		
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
 		// A null or empty clause is rejected before checkCondition, which would fail on null when
 		// it calls toUpperCase.
 		if (sCondition == null || sCondition.length() == 0  || sCondition.equals(""))
 		{
 			throw new IllegalArgumentException("SqlCodeGen: the setCondition() must be not null for a update() call");
 		}
 		
 		checkCondition(sCondition);
 		
 		String        sStatement = "UPDATE BILL_TYPE SET"
 				
 		+ "  id_bill_type         = ? "
 		
 		+ " ,id_credit_type       = ? "
 		
 		+ " ,bill_label           = ? "
 		
 		+ " ,bill_credit          = ? "
 		
 		+ " ,bill_discount        = ? "
 		
 		+ " ,print_order          = ?  "
 		+ sCondition;
 		
 		debug(sStatement);
 		
 		PreparedStatement prepStatement = connection.prepareStatement(sStatement);
 		
 		int i = 1;
 				
 		 		
 		 		
 		// Only the six SET placeholders are bound, so values used in the condition must be written
 		// into sCondition. Every matched row gets all six values, including the same id_bill_type.
 		prepStatement.setInt(i++, id_bill_type);
 		prepStatement.setInt(i++, id_credit_type);
 		prepStatement.setString(i++, bill_label);
 		prepStatement.setString(i++, bill_credit);
 		prepStatement.setString(i++, bill_discount);
 		prepStatement.setInt(i++, print_order);
 		
 		
 		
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
 		String        sStatement = "DELETE FROM BILL_TYPE WHERE id_bill_type = ?";
 				
 		debug(sStatement);
 		
 		PreparedStatement prepStatement = connection.prepareStatement(sStatement);
 		
 		int i = 1;
 		
 		// The row is chosen only by the current id_bill_type, so the other fields do not affect
 		// which row is deleted.
 		prepStatement.setInt(i++, id_bill_type);
 		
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
 		
 		String        sStatement = "DELETE FROM BILL_TYPE ";
 				
 		// The clause is appended as text after the table name, and no parameters are bound, so
 		// sCondition carries the whole filter.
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
 		// Printing depends only on the DEBUG flag set when the object was created, so setting
 		// DEBUG later on an instance turns the output on or off.
 		if (DEBUG)
 		{
 			System.out.println(getClass().getName() + " " + new Date() + " " + s );
 		}
 	}
 	
 }
