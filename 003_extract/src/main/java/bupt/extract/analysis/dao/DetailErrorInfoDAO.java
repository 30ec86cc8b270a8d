/*
 * Records how parsing of a bulletin's financial tables went, in the tables analysis_detail_error,
 * analysis_error and analysis_log, and exports the three parsed tables as JSON. Every method uses
 * the one Connection taken from DBOperation at construction and closes only the statements it
 * opened. insertSuccess, insertError and setStatus treat analysis_error as keyed by bulletin_id.
 * Each of them first looks for that bulletin's row and then updates it or inserts one, so they can
 * be called in any order. writeJson reads the three status flags that these methods set; once all
 * are 1 it writes the JSON file and sets status=1. SQL errors are logged and swallowed, so callers
 * get no failure signal.
 */
package bupt.extract.analysis.dao;

import bupt.extract.analysis.util.toJson;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

import weibo4j.org.json.JSONObject;

/**
 * 用于解析时，可能会出现的错误情况的判断，会将错误对应的情况存到analysis_detail_error表中
 *
 */
public class DetailErrorInfoDAO {

	/**
	 * Shared by every method and never closed here; whoever owns the DBOperation closes it, as
	 * main does with disconnectWithDB.
	 */
	private Connection conn;
	Logger log = Logger.getLogger(DetailErrorInfoDAO.class);
	public DetailErrorInfoDAO(DBOperation db){
		// The connection is read only once, so db should already be connected (main calls
		// connWithDB before building the DAO), and a later reconnect of db is not seen here.
		this.conn = db.getConn();
	}
	
	/**
	 * 往analysis_detail_error表中插入记录
	 * @param file_id
	 * @param table_type
	 */
	public void insertUnFound(String file_id,int table_type){
		
		// Only the bulletin and the table type vary. locate_info is fixed at 1, and pd_page,
		// fieldconflict and fieldname_qc at -1, whereas insertUnitUnFound takes all of them from
		// the caller.
		String sql = "insert into analysis_detail_error(bulletin_id,table_type,locate_info,pd_page,fieldconflict,fieldname_qc)values(?,?,1,-1,-1,-1)";
		PreparedStatement stat = null;
		
		try {
			stat = conn.prepareStatement(sql);
			stat.setString(1, file_id);
			stat.setInt(2, table_type);
			stat.execute();
		} catch (SQLException e) {
			// Failures are only logged, so the caller cannot tell whether the row was written.
			log.error("fail to insert info to the analysis_detail_error or analysis_error table!"+e.getMessage());
		}finally{
			try {
				if(stat != null) stat.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
		}
	}
	
	/**
	 * 往analysis_detail_error表中插入记录
	 * @param info 记录错误的类型
	 */
	public void insertUnitUnFound(DetailErrorInfo info){
		// The column list puts pd_page before locate_info, so parameter 3 is the page and
		// parameter 4 the locate info; keep the setters in step if the list changes.
		String sql = "insert into analysis_detail_error(bulletin_id,table_type,pd_page,locate_info,fieldconflict,fieldname_qc)values(?,?,?,?,?,?)";
		
		PreparedStatement stat = null;
		try {
			stat = conn.prepareStatement(sql);
			stat.setString(1, info.getFile_id());
			stat.setInt(2, info.getTable_type());
			stat.setInt(3, info.getPd_page());
			stat.setInt(4, info.getLocate_info());
			stat.setInt(5, info.getFieldconflict());
			stat.setInt(6, info.getFieldname_qc());
			stat.execute();
		} catch (SQLException e) {
			log.error("fail to insert info into analysis_error table!"+e.getMessage());
		}finally{
			try {
				if(stat != null) stat.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
		}
	}
	
	/**
	 * 标记某张报表解析成功
	 * @param file_id
	 * @param table_type
	 */
	public void insertSuccess(String file_id,int table_type){
		// The lookup chooses between updating the bulletin's existing analysis_error row and
		// inserting a new one, so repeated calls for the same bulletin reuse its row instead of
		// adding more.
		String sql = "select * from analysis_error where bulletin_id=?";
		
		PreparedStatement stat = null;
		ResultSet rs = null;
		try {
			stat = conn.prepareStatement(sql);
			stat.setString(1, file_id);
			rs = stat.executeQuery();
			if(rs.next()){
				// Types 0 and 4 set the cash flow flag, 1 and 5 the balance sheet flag, and 2 and
				// 6 the income statement flag. Any other value, such as 3 or -1, sets
				// others_status; insertError uses the same mapping.
				switch(table_type){
				case 0:
				case 4:
					sql = "update analysis_error set cashflow_status=true where bulletin_id=?";
					break;
				case 1:
				case 5:
					sql = "update analysis_error set balancesheet_status=true where bulletin_id=?";
					break;
				case 2:
				case 6:
					sql = "update analysis_error set incomestate_status=true where bulletin_id=?";
					break;
				default:
					sql = "update analysis_error set others_status=true where bulletin_id=?";
					break;
				}
				// The first statement is closed before being replaced; this second statement is
				// closed in finally.
				stat.close();
				stat = conn.prepareStatement(sql);
				stat.setString(1, file_id);
				stat.executeUpdate();
				log.info("succeed update success info to the analysis_error table!");
			}else{
				// With no row yet, the insert sets only the chosen flag, and the other columns get
				// their column defaults.
				switch(table_type){
				case 0:
				case 4:
					sql = "insert into analysis_error(bulletin_id,cashflow_status)values(?,true)";
					break;
				case 1:
				case 5:
					sql = "insert into analysis_error(bulletin_id,balancesheet_status)values(?,true)";
					break;
				case 2:
				case 6:
					sql = "insert into analysis_error(bulletin_id,incomestate_status)values(?,true)";
					break;
				default:
					sql = "insert into analysis_error(bulletin_id,others_status)values(?,true)";
					break;
				}
				stat.close();
				stat = conn.prepareStatement(sql);
				stat.setString(1, file_id);
				stat.execute();
			}
		} catch (SQLException e) {
			log.error("fail to insert success info to the analysis_error table!"+e.getMessage());
		}finally{
			try {
				if(stat != null) stat.close();
				if(rs != null) rs.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
		}
	}
	
	/**
	 * Sets status=1 on the bulletin's analysis_error row, updating the row if it exists or
	 * inserting one that holds only bulletin_id and status. The three flags are not checked here,
	 * unlike writeJson, which sets status=1 only after all three are 1.
	 */
	public void setStatus(String file_id){
		String sql = "select * from analysis_error where bulletin_id=?";
		
		PreparedStatement stat = null;
		ResultSet rs = null;
		try {
			stat = conn.prepareStatement(sql);
			stat.setString(1, file_id);
			rs = stat.executeQuery();
			if(rs.next()){
					sql = "update analysis_error set status=1 where bulletin_id=?";
				// The result set and the first statement are closed before stat is reassigned,
				// because finally closes only the last statement.
				rs.close();
				stat.close();
				stat = conn.prepareStatement(sql);
				stat.setString(1, file_id);
				stat.executeUpdate();
			}else{
					sql = "insert into analysis_error(bulletin_id,status)values(?,1)";
				rs.close();
				stat.close();
				stat = conn.prepareStatement(sql);
				stat.setString(1, file_id);
				stat.execute();
			}
		} catch (SQLException e) {
			log.error("fail to setStatus  to the analysis_error table!"+e.getMessage());
		}finally{
			try {
				if(stat != null) stat.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
		}
	}
	
	/**
	 * 标记某张报表解析失败
	 * @param file_id
	 * @param table_type 
	 */
	public void insertError(String file_id,int table_type){
		// Works like insertSuccess with false in place of true and the same table_type mapping, so
		// a later insertSuccess for that type sets the flag back to true.
		String sql = "select * from analysis_error where bulletin_id=?";
		
		PreparedStatement stat = null;
		ResultSet rs = null;
		try {
			stat = conn.prepareStatement(sql);
			stat.setString(1, file_id);
			rs = stat.executeQuery();
			if(rs.next()){
				switch(table_type){
					case 0:
					case 4:
						sql = "update analysis_error set cashflow_status=false where bulletin_id=?";
						break;
					case 1:
					case 5:
						sql = "update analysis_error set balancesheet_status=false where bulletin_id=?";
						break;
					case 2:
					case 6:
						sql = "update analysis_error set incomestate_status=false where bulletin_id=?";
						break;
					default:
						sql = "update analysis_error set others_status=false where bulletin_id=?";
						break;
				}
				stat.close();
				stat = conn.prepareStatement(sql);
				stat.setString(1, file_id);
				stat.executeUpdate();
			}else{
				switch(table_type){
				case 0:
				case 4:
					sql = "insert into analysis_error(bulletin_id,cashflow_status)values(?,false)";
					break;
				case 1:
				case 5:
					sql = "insert into analysis_error(bulletin_id,balancesheet_status)values(?,false)";
					break;
				case 2:
				case 6:
					sql = "insert into analysis_error(bulletin_id,incomestate_status)values(?,false)";
					break;
				default:
					sql = "insert into analysis_error(bulletin_id,others_status)values(?,false)";
					break;
				}
				stat.close();
				stat = conn.prepareStatement(sql);
				stat.setString(1, file_id);
				stat.execute();
			}
		} catch (SQLException e) {
			log.error("fail to insert error info to the analysis_error table!"+e.getMessage());
		}finally{
			try {
				if(stat != null) stat.close();
				if(rs != null) rs.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
		}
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
			// getTime() gives epoch milliseconds, so the Timestamp keeps the time of day as well
			// as the date.
			stat.setTimestamp(2, new Timestamp(info.getTime().getTime()));
			stat.setInt(3, info.getStatus());
			stat.execute();
			// The statement is closed here on success and again in finally; closing a statement
			// that is already closed has no effect in JDBC.
			stat.close();
		} catch (SQLException e) {
			log.error("fail to insert info to the analysis_log table!"+e.getMessage());
		}finally{
			try {
				if(stat != null) stat.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
		}
	}
	
	
	/**
	 * 三张表都解析成功时，将其内容写成json文件，并标记status=1
	 *
	 */
	public void writeJson(String file_id,String season,String company,String year){
		
		// Continues only when all three flags equal 1; a flag that is false or NULL matches no
		// row, and then nothing is written.
		String sql="select bulletin_id from analysis_error where bulletin_id=? and cashflow_status=1 and balancesheet_status=1 and incomestate_status=1";
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			ps=conn.prepareStatement(sql);
			ps.setString(1, file_id);
			rs=ps.executeQuery();
			if(rs.first()){
				try {
					// Types 1 and 5 hold the balance sheet and are read first, then 2 and 6
					// (income statement), then 0 and 4 (cash flow). ThreeTableJson receives them
					// in that order as s1, s2 and s3, and only the first row of each query is
					// used.
					sql="select content from temp_table_info where bulletin_id=? and table_type in(1,5)";
					rs.close(); ps.close();
					ps=conn.prepareStatement(sql);
					ps.setString(1, file_id);
					rs=ps.executeQuery();
					// rs.next() is not checked. If a table has no content row, reading it fails
					// before the file is written, the error is logged by a catch below, and status
					// stays unset.
					rs.next();
					String s1=rs.getString(1);
					
					sql="select content from temp_table_info where bulletin_id=? and table_type in(2,6)";
					rs.close(); ps.close();
					ps=conn.prepareStatement(sql);
					ps.setString(1, file_id);
					rs=ps.executeQuery();
					rs.next();
					String s2=rs.getString(1);
					
					sql="select content from temp_table_info where bulletin_id=? and table_type in(0,4)";
					rs.close(); ps.close();
					ps=conn.prepareStatement(sql);
					ps.setString(1, file_id);
					rs=ps.executeQuery();
					rs.next();
					String s3=rs.getString(1);
					
					// Passed as company, season, year, which is not the order of this method's own
					// parameters (file_id, season, company, year).
					JSONObject obj=toJson.ThreeTableJson(company,season,year,s1,s2,s3);
					// The file is named by file_id in a fixed directory and is overwritten on each
					// call, whereas writeJsonTest appends.
					PrintWriter writer=new PrintWriter(new BufferedWriter(new FileWriter("/root/json/json/"+file_id)));
					writer.println(obj.toString());
					writer.flush();
					writer.close();
					// status=1 is written only after the file is written, so a failed write or
					// read leaves status unset.
					sql="update analysis_error set status=1 where bulletin_id=?";
					rs.close(); ps.close();
					ps=conn.prepareStatement(sql);
					ps.setString(1, file_id);
					ps.executeUpdate();
				} catch (SQLException e) {
					log.error("load json data from temp_info_table error: "+e.getMessage());
				}catch(Exception e){
					log.error("parse json error: "+e.getMessage());
				}
			}
		} catch (SQLException e) {
			log.error("fail to query the pdf named:"+file_id);
		}finally{
			try {
				if(ps != null) ps.close();
				if(rs != null) rs.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
		}
		
	}	
	
	/**
	 * Takes one bulletin whose three flags are 1 and whose status is still NULL. It derives the
	 * code, year and season from fixed positions in the id, marks the bulletin status=1 and
	 * appends its JSON to a file. Because of limit 1, the loop runs at most once per call.
	 */
	public void writeJsonTest(){
		
		String sql="select bulletin_id from analysis_error where status is null and cashflow_status=1 and balancesheet_status=1 and incomestate_status=1 limit 1";
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			ps=conn.prepareStatement(sql);
			rs=ps.executeQuery();
			while(rs.next()){
				String file_id=rs.getString(1);
				// Characters 0-5 are the code, 7-10 the year and 12 onward the season; positions 6
				// and 11 are skipped. For an id such as AAAAAA_2015_n, this gives code AAAAAA,
				// year 2015 and season n.
				String code=file_id.substring(0,6);
				String year=file_id.substring(7,11);
				String season=file_id.substring(12);
				// n, z, 1 and 3 become the annual, half-year, first-quarter and third-quarter
				// labels; any other suffix is passed on unchanged.
				if(season.equals("n"))
					season="年度报表";
				else if(season.equals("z"))
					season="半年度报表";
				else if(season.equals("1"))
					season="一季度报表";
				else if(season.equals("3"))
					season="三季度报表";
				// status=1 is written before the contents are read, so a bulletin whose JSON fails
				// is still marked and is not picked again by the status is null query.
				sql="update analysis_error set status=1 where bulletin_id=?";
				ps=conn.prepareStatement(sql);
				ps.setString(1, file_id);
				ps.executeUpdate();
				
				try {
					
					
					// Reads the exact types 1, 2 and 0, whereas writeJson also accepts 5, 6 and 4.
					sql="select content from temp_table_info where bulletin_id=? and table_type=1";
					ps.close();
					ps=conn.prepareStatement(sql);
					ps.setString(1, file_id);
					ResultSet rs1=ps.executeQuery();
					rs1.next();
					String s1=rs1.getString(1);
					
					sql="select content from temp_table_info where bulletin_id=? and table_type=2";
					rs1.close(); ps.close();
					ps=conn.prepareStatement(sql);
					ps.setString(1, file_id);
					rs1=ps.executeQuery();
					rs1.next();
					String s2=rs1.getString(1);
					
					sql="select content from temp_table_info where bulletin_id=? and table_type=0";
					rs1.close(); ps.close();
					ps=conn.prepareStatement(sql);
					ps.setString(1, file_id);
					rs1=ps.executeQuery();
					rs1.next();
					String s3=rs1.getString(1);
					rs1.close(); ps.close();
					
					JSONObject obj=toJson.ThreeTableJson(code,season,year,s1,s2,s3);
					// The FileWriter is opened in append mode, so each run adds one more line to
					// the same file.
					PrintWriter writer=new PrintWriter(new BufferedWriter(new FileWriter("F:\\json\\"+file_id,true)));
					writer.println(obj.toString());
					writer.flush();
					writer.close();
				} catch (SQLException e) {
					log.error("load json data from temp_info_table error: "+e.getMessage());
				}catch(Exception e){
					log.error("parse json error: "+e.getMessage());
				}
			}
			
		} catch (SQLException e) {
			log.error("fail to query the pdf named:");
		}finally{
			try {
				if(ps != null) ps.close();
				if(rs != null) rs.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
		}
		
	}

	/**
	 * 获得三张表的解析结果状态
	 * @param  bulletin_id
	 * @return  1 表示都成功  2表示某张表成功  3 表示全都没成功
	 */
	public int getStatus(String bulletin_id){
		String sql = "select cashflow_status,balancesheet_status,incomestate_status from analysis_error where bulletin_id=?";
		// 3 is the default; it is returned when there is no row, when no flag equals 1, or when
		// the query fails.
		int status = 3;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = conn.prepareStatement(sql);
			ps.setString(1,bulletin_id);
			rs = ps.executeQuery();
			if(rs.next()){
				// getInt returns 0 for a NULL column, so an unset flag counts as not successful.
				// For example, cash=1, balance=0 and income NULL give status 2.
				int cash = rs.getInt(1);
				int balance = rs.getInt(2);
				int income = rs.getInt(3);
				if(cash ==1 && balance==1 && income ==1)
					status = 1;
				else if(cash==1||balance==1||income==1)
					status = 2;
			}
		}
		catch (SQLException e){
			log.error("DetailErrorInfoDAO.getStatus error:\u3000"+e.getMessage());
		}
		finally {
			try{
				if(ps != null) ps.close();
				if(rs != null) rs.close();
			}
			catch (SQLException e){
				log.error("ps close exception : " + e.getMessage());
			}
		}
		return status;
	}

	/**
	 * Sets status=1 for one fixed bulletin id, in the order the DAO needs: connect, build the DAO,
	 * call it, disconnect.
	 */
	public static void main(String[] args) throws Exception{
		DBOperation db = new DBOperation();
		db.connWithDB();
		DetailErrorInfoDAO dao=new DetailErrorInfoDAO(db);
		dao.setStatus("DGP63646360");
		db.disconnectWithDB();
	}
	
}
