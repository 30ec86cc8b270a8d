/*
 * Inserts one analysis_log row per call, holding a bulletin id, the analysis time and a status
 * code, over the connection taken from DBOperation at construction; it is the same insert as
 * DetailErrorInfoDAO.writeLog.
 */
package bupt.extract.analysis.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class LogInfoDAO {
	private  Connection conn;
	Logger log = Logger.getLogger(LogInfoDAO.class);
	public  LogInfoDAO(DBOperation db){
		this.conn = db.getConn();
	}
	/**
	 * 将解析的日志信息存入analysis_log表中
	 * @param info
	 */
	public void writeLog(LogInfo info) {
		String sql = "insert into analysis_log(bulletin_id,analyze_time,status)values(?,?,?)";
		
		PreparedStatement stat = null;
		try {
			stat = conn.prepareStatement(sql);
			stat.setString(1, info.getBulletin_id());
			// The time goes through epoch milliseconds, so the time of day is kept.
			stat.setTimestamp(2, new Timestamp(info.getTime().getTime()));
			stat.setInt(3, info.getStatus());
			stat.execute();
		} catch (SQLException e) {
			// A failed insert is logged and swallowed, so the caller gets no signal.
			log.error("fail to insert info to the analysis_log table!"+e.getMessage());
		}finally{
			try {
				if (stat != null) {
					stat.close();
				}
			} catch (SQLException e) {
				log.error("ps close exception : " + e.getMessage());
			}
		}
	}

	public static void main(String[] args) throws Exception{
	}


}
