/*
 * Reads and updates bulletin_table over a Connection taken from a DBOperation. getPerInfo picks
 * one unanalysed row for 2012 or 2013 and returns it as a BulletinInfo, and setAnalysis writes an
 * analysis time and status back by bulletin_id. The DBOperation must already be connected when the
 * constructor runs, as main shows: connect, build, query, then disconnect.
 */
package bupt.extract.analysis.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;

public class BulletinInfoDao {
	private Connection conn;
	
	Logger log = Logger.getLogger(BulletinInfoDao.class);
	
	public BulletinInfoDao(DBOperation db) {
		// The connection is captured once, here. If connWithDB has not run yet, this stores null
		// and every later prepareStatement throws NullPointerException.
		this.conn = db.getConn();
	}

	public BulletinInfo getPerInfo(){
		// Only rows with analysis_status 0 qualify. With limit 1 and no order by, the database
		// decides which matching row comes back.
		String sql = "select bulletin_id,bulletin_name,bulletin_type,bulletin_year,path,account_date from bulletin_table where analysis_status=0 and bulletin_year in (2013,2012) limit 1";
		PreparedStatement ps = null;
		ResultSet set = null;
		BulletinInfo info = null;
		try {
			ps = conn.prepareStatement(sql);
			set = ps.executeQuery();
			// info stays null when no row matches or when the query fails, because the
			// SQLException is logged and swallowed; callers must null-check, as main does.
			if(set.next()){
				info = new BulletinInfo();
				info.setBulletin_id(set.getString(1));
				info.setBulletin_name(set.getString(2));
				info.setBulletin_type(set.getString(3));
				info.setBulletin_year(set.getString(4));
				info.setPath(set.getString(5));
				info.setAccount_date(set.getDate(6));
			}
		} catch (SQLException e) {
			log.error("query bulletin_table exception :" + e.getMessage());
		}finally{
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
		} 
		return info;
	}
	
	public void setAnalysis(String bulletin_id,Date time,int state){
		String sql="update bulletin_table set analysis_time=? , analysis_status=? where bulletin_id=?";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			// setDate binds a SQL DATE, so the time of day is not sent. A null time throws
			// NullPointerException here, which the SQLException catch does not handle.
			ps.setDate(1, new java.sql.Date(time.getTime()));
			ps.setInt(2, state);
			ps.setString(3, bulletin_id);
			// Failures are only logged, so the caller cannot tell whether the row changed. An
			// unknown bulletin_id updates zero rows without any error.
			ps.executeUpdate(); 
		} catch (SQLException e) {
			log.error("query bulletin_table exception :" + e.getMessage());
		}finally{
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
		} 
	}
	
	
	public static void main(String[] args) throws Exception {
		DBOperation db = new DBOperation();
		db.connWithDB();
		BulletinInfoDao dao = new BulletinInfoDao(db);
		try {
			BulletinInfo info = dao.getPerInfo();
			if (info != null) {
				System.out.println(info.getBulletin_id());
				System.out.println(info.getBulletin_name());
				System.out.println(info.getBulletin_type());
				System.out.println(info.getBulletin_year());
				System.out.println(info.getPath());
			}
		} finally {
			db.disconnectWithDB();
		}
	}
}
