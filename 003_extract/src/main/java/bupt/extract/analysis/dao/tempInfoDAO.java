/*
 * Writes tempInfo objects into temp_table_info over the Connection taken from a DBOperation in the
 * constructor. insertAllToDB stores every column it knows, while insertPartToDB stores only id,
 * type, content, page and qc. Both log an SQLException and return normally, so a caller cannot
 * tell a failed insert from a successful one.
 */
package bupt.extract.analysis.dao;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class tempInfoDAO {
	private  Connection conn;
	Logger log = Logger.getLogger(tempInfoDAO.class);
	public tempInfoDAO(DBOperation db) {
		conn=db.getConn();
	}
	
	/**
	 * Maps file_id to bulletin_id, data to content and range to month_range. Both time and data
	 * must be non-null: getTime() and toString() would otherwise throw a NullPointerException,
	 * which the SQLException handler does not catch.
	 */
	public void insertAllToDB(tempInfo info){
		String sql="insert into temp_table_info(bulletin_id,table_type,unit,time,currency_type,content,"+
		"month_range,pd_page,qc)"+"values(?,?,?,?,?,?,?,?,?)";
		PreparedStatement stat=null;
		try {
			stat=conn.prepareStatement(sql);
			stat.setString(1, info.getFile_id());
			stat.setInt(2,info.getTable_type());
			stat.setString(3,info.getUnit());
			stat.setDate(4,new Date(info.getTime().getTime()));
			stat.setInt(5,info.getCurrency_type());
			stat.setString(6,info.getData().toString());
			stat.setInt(7, info.getRange());
			stat.setInt(8, info.getPd_page());
			stat.setInt(9, info.getQc());
			stat.execute();
		} catch (SQLException e) {
			log.error("fail to insert the whole info into temp_table_info!"+info.getFile_id()+": "+
			info.getTable_type()+e.getMessage());
		}finally{
			// If prepareStatement threw, stat is still null here and close() is
			// skipped.
			try {
				if (stat != null) stat.close();
			} catch (SQLException e) {
				log.error("ps close exception : " + e.getMessage());
			}
		}
	}
	/**
	 * Leaves unit, time, currency_type and month_range out of the statement, so this method can
	 * store a record whose time is null.
	 */
	public void insertPartToDB(tempInfo info){
		String sql="insert into temp_table_info(bulletin_id,table_type,content,pd_page,qc)"+"values(?,?,?,?,?)";
		PreparedStatement stat=null;
		try {
			stat=conn.prepareStatement(sql);
			stat.setString(1, info.getFile_id());
			stat.setInt(2,info.getTable_type());
			stat.setString(3,info.getData().toString());
			stat.setInt(4,info.getPd_page());
			stat.setInt(5,info.getQc());
			stat.execute();
		} catch (SQLException e) {
			log.error("fail to insert part info into temp_table_info!"+e.getMessage());
		}finally{
			try {
				if (stat != null) stat.close();
			} catch (SQLException e) {
				log.error("ps close exception : " + e.getMessage());
			}
		}
	}

	public static void main(String[] args) {

	}

}
