package bupt.extract.analysis.dao;

import bupt.extract.analysis.util.toJson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import weibo4j.org.json.JSONException;
import weibo4j.org.json.JSONObject;

/**
 * Builds one JSON file per bulletin from its three statement rows in modify_table_info.
 */
public class ModifyTableInfoDAO {
	private  Connection conn;
	Logger log = Logger.getLogger(ModifyTableInfoDAO.class);
	public ModifyTableInfoDAO(DBOperation db) {
		conn=db.getConn();
	}
	
	/**
	 * Picks one bulletin whose unpackaged rows number exactly 3, then reads the cash flow, balance
	 * sheet and income tables for it. It returns true only if all three contents and the
	 * bulletin's name, type and year are non-null and the JSON file was written; its rows then get
	 * json_status 1, so it is not picked again. It returns false
	 * when no bulletin qualifies or a value is missing; those rows keep their status and can be
	 * picked again.
	 */
	public boolean packagePerPDF(){
		String sql="select bulletin_id from modify_table_info where json_status is null or json_status=0 group by bulletin_id having count(bulletin_id)=3 limit 1";
		PreparedStatement ps = null;
		ResultSet rs = null;
		String bulletin_id=null;
		try {
			ps=conn.prepareStatement(sql);
			rs=ps.executeQuery();
			if(rs.next()) {
				bulletin_id=rs.getString(1);
			}else{
				return false;
			}
			String xianjin=null,zican=null,lirun=null;
			/////////////////////////////////现金流量表
			sql="select content from modify_table_info where bulletin_id=? and table_type in(0,4)";
			ResultSet rs_content=null;
			ps.close();
			ps=conn.prepareStatement(sql);
			ps.setString(1, bulletin_id);
			rs_content=ps.executeQuery();
			if(rs_content.next()) {
				xianjin=rs_content.getString(1);
			}
			//////////////////////////////////资产负债表
			sql="select content from modify_table_info where bulletin_id=? and table_type in(1,5)";
			ps.close();
			ps=conn.prepareStatement(sql);
			ps.setString(1, bulletin_id);
			rs_content=ps.executeQuery();
			if(rs_content.next()) {
				zican=rs_content.getString(1);
			}
			//////////////////////////////////利润表
			sql="select content from modify_table_info where bulletin_id=? and table_type in(2,6)";
			ps.close();
			ps=conn.prepareStatement(sql);
			ps.setString(1, bulletin_id);
			rs_content=ps.executeQuery();
			if(rs_content.next()) {
				lirun=rs_content.getString(1);
			}
			//获取company，season，year
			sql="select bulletin_name,bulletin_type,bulletin_year from bulletin_table where bulletin_id=?";
			ps.close();
			ps=conn.prepareStatement(sql);
			ps.setString(1, bulletin_id);
			rs_content=ps.executeQuery();
			String company=null,season=null,year=null;
			if(rs_content.next()) {
				company=rs_content.getString(1);
				season=rs_content.getString(2);
				year=rs_content.getString(3);
			}
			//拼成json文件
			if(xianjin!=null&&zican!=null&&lirun!=null&&company!=null&&season!=null&&year!=null){
				JSONObject json=toJson.ThreeTableJson(company, season, year, zican, lirun, xianjin);
				toJson.WriteJsonFile(json, bulletin_id);
				setJsonStatus(bulletin_id,1);
				return true;
			}else{
				return false;
			}
		} catch (SQLException e) {
			// bulletin_id is still null if the first query fails, so the update then matches no
			// row.
			setJsonStatus(bulletin_id,2);
			return false;
		}catch(JSONException e){
			setJsonStatus(bulletin_id,2);
			return false;
		}
		catch (Exception e) {
			setJsonStatus(bulletin_id,2);
			return false;
		}
		finally {
			try {
				if(ps!=null) ps.close();
			} catch (SQLException e) {
				log.error("ps close exception : " + e.getMessage());
			}
		}
	}
	
	/**
	 * Sets json_status on every modify_table_info row of the bulletin. A failed update is only
	 * logged, so the caller cannot see it.
	 */
	public void setJsonStatus(String bulletin_id,int type){
		String sql="update modify_table_info set json_status=? where bulletin_id=?";
		PreparedStatement ps=null;
		try {
			ps=conn.prepareStatement(sql);
			ps.setInt(1,type);
			ps.setString(2, bulletin_id);
			ps.executeUpdate();
		} catch (SQLException e) {
			log.error("update error when update modify_table!");
		}finally{
			try {
				if(ps!=null) ps.close();
			} catch (SQLException e) {
				log.error("ps close exception : " + e.getMessage());
			}
		}
	}

	public static void main(String[] args) {
		DBOperation db=new DBOperation();
		db.connWithDB();
		ModifyTableInfoDAO t=new ModifyTableInfoDAO(db);
		System.out.println(t.packagePerPDF());
		db.disconnectWithDB();
	}

}
