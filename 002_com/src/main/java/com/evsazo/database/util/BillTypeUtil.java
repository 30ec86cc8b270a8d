/*
 * Loads every bill type in print_order by first querying the ids. It then creates each BillType
 * and has it read its own data through the same connection.
 */
package com.evsazo.database.util;

import com.evsazo.database.BillType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

public class BillTypeUtil {
	

	public static List<BillType> getBillTypes(Connection connection) throws SQLException{
		// The list order follows the print_order column.
		List<BillType> billTypes = new Vector<BillType>();
		
		String sql = "SELECT id_bill_type FROM bill_type ORDER BY print_order ASC";
		
		Statement statement = connection.createStatement();
		try {
		ResultSet rs = statement.executeQuery(sql);		
		
		int id_bill_type;
		while (rs.next()) {
			id_bill_type = rs.getInt(1);
			BillType billType = new BillType();
			billType.setIdBillType(id_bill_type);
			// Each read runs on the connection while the outer result set is still open.
			billType.read(connection);
			billTypes.add(billType);
			
		}
		
		rs.close();
		rs = null;
		} finally {
		// Closing the statement also closes its result set.
		statement.close();
		statement = null;
		}
		
		return billTypes; 
	}

}
