/*
 * Turns corrected table data in modify_table_info into JSON files, one bulletin per call of
 * selectThreeTable. A bulletin qualifies when it has exactly three rows there and at least one of
 * them still has json_status 0. Its rows are loaded into ModifyInfo objects, bulletin metadata
 * from bulletin_table is attached to the first one, and toJson builds and writes the file.
 * json_status is then set to 1 on success or -1 on failure for all of the bulletin's rows. main
 * calls selectThreeTable until it returns false.
 */
package bupt.extract.analysis.dao;

import bupt.extract.analysis.util.toJson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import weibo4j.org.json.JSONObject;

public class ModifyInfoDAO {
	private Connection conn;
	Logger log = Logger.getLogger(ModifyInfoDAO.class);
	public ModifyInfoDAO(DBOperation db){
		this.conn = db.getConn();
	}
 	public boolean selectThreeTable(){
 		// The derived table B keeps bulletins whose count(table_type) is 3. Joining back to A and
 		// filtering on json_status=0 picks one such bulletin that still has an unprocessed row.
 		String sql="select A.bulletin_id from modify_table_info as A, (select bulletin_id ,count(table_type) from modify_table_info group by bulletin_id having count(table_type)=3) as B where A.bulletin_id=B.bulletin_id and A.json_status=0 LIMIT 1";
 		PreparedStatement ps=null;
 		ResultSet set=null;
 		String bulletin_id="";
 		try {
			ps=conn.prepareStatement(sql);
			set=ps.executeQuery();
			if(set.next()){
				bulletin_id=set.getString(1);
			}else
				bulletin_id=null;
		} catch (SQLException e) {
			log.error("query modify_temp_info table exception :"+e.getMessage());
			return false;
		}finally{
			try {
				if(ps!=null)
					ps.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
		}
 		// Returning false here, when no bulletin is found, is what ends the loop in main. Every
 		// later exit returns true, even on failure, once json_status has been moved away from 0.
 		if(bulletin_id==null||bulletin_id.equals(""))
			return false;
 		ArrayList<ModifyInfo> infos=new ArrayList<>();
 		sql="select bulletin_id,table_type,unit,pd_page,time,month_range,currency_type,content from modify_table_info where bulletin_id=?";
 		
 		try {
			ps=conn.prepareStatement(sql);
			ps.setString(1, bulletin_id);
			set=ps.executeQuery();
			while(set.next()){
				ModifyInfo info=new ModifyInfo();
				info.setFile_id(set.getString(1));
				info.setTable_type(set.getInt(2));
				info.setUnit(set.getString(3));
				info.setPd_page(set.getInt(4));
				info.setTime(set.getDate(5));
				info.setRange(set.getInt(6));
				info.setCurrency_type(set.getInt(7));
				info.setData(set.getString(8));
				infos.add(info);
			}
		} catch (SQLException e) {
			log.error("query modify_temp_info table exception :"+e.getMessage());
			setJSONStatus(bulletin_id, -1);
			return true;
		}finally{
			try {
				if(ps!=null)
					ps.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
		}
 		
 		// A row count other than three marks the bulletin -1.
 		if(infos.size()!=3){
 			log.error("not three table!");
 			setJSONStatus(bulletin_id, -1);
 		}
 		sql="select bulletin_name,bulletin_type,bulletin_year,account_date from bulletin_table where bulletin_id=?";
 		try {
			ps=conn.prepareStatement(sql);
			ps.setString(1, bulletin_id);
			set=ps.executeQuery();
			if(set.next()){
				// Company, season, year and a date are stored on the first ModifyInfo only. The
				// date is that row's own time when it is set, otherwise the bulletin's
				// account_date.
				infos.get(0).setCompany(set.getString(1));
				infos.get(0).setSeason(set.getString(2));
				infos.get(0).setYear(set.getString(3));
				if(infos.get(0).getTime()==null)
					infos.get(0).setSectime(set.getDate(4));
				else
					infos.get(0).setSectime(infos.get(0).getTime());
			}
 		} catch (SQLException e) {
			log.error("query modify_temp_info table exception :"+e.getMessage());
			setJSONStatus(bulletin_id, -1);
			return true;
 		}finally{
 			try {
				ps.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
 		}
 		try{
 			JSONObject obj=toJson.ModifyToJson(infos);
 			toJson.WriteJsonFile(obj,bulletin_id);
 			setJSONStatus(bulletin_id, 1);
 	 		return true;
 		}catch(Exception e){
 			setJSONStatus(bulletin_id, -1);
 			return true;
 		}
 		
 		
	}
 	
 	/**
 	 * Updates every row of the bulletin, not one table, so all three rows leave the json_status=0
 	 * selection together.
 	 */
 	public void setJSONStatus(String bulletin_id,int status){
 		String sql="update modify_table_info set json_status=? where bulletin_id=?";
 		PreparedStatement ps=null;
 		try {
			ps=conn.prepareStatement(sql);
			ps.setInt(1, status);
			ps.setString(2, bulletin_id);
			ps.executeUpdate();
		} catch (SQLException e) {
			log.error("query bulletin_table exception :"+e.getMessage());
		}finally{
			try {
				if(ps!=null)
					ps.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
		}
	}
 	/**
 	 * Processes bulletins one after another until selectThreeTable reports that none is left or
 	 * its first query fails.
 	 */
 	public static void main(String args[]){
 		DBOperation db=new DBOperation();
		db.connWithDB();
		ModifyInfoDAO t=new ModifyInfoDAO(db);
		boolean flag=t.selectThreeTable();
		while(flag)
		{
			flag=t.selectThreeTable();
			
		}
		db.disconnectWithDB();
	}
}
