/*
 * Mutable holder for one bulletin_table row. BulletinInfoDao.getPerInfo fills id, name, type,
 * year, path and account_date from its query. analysis_time and analysis_status stay null there
 * because that query does not select them.
 */
package bupt.extract.analysis.dao;

import java.util.Date;

public class BulletinInfo {
	String bulletin_id;
	String bulletin_name;
	String bulletin_type;
	/**
	 * bulletin_year is kept as a String, even though the query filters it against the numeric
	 * years 2013 and 2012.
	 */
	String bulletin_year;
	String path;
	Date analysis_time;
	String analysis_status;
	
	/**
	 * account_date is a java.sql.Date, matching ResultSet.getDate. analysis_time is a
	 * java.util.Date, the type BulletinInfoDao.setAnalysis accepts before converting it.
	 */
	java.sql.Date account_date;
	public java.sql.Date getAccount_date() {
		return account_date;
	}
	public void setAccount_date(java.sql.Date account_date) {
		this.account_date = account_date;
	}
	
	public String getBulletin_id() {
		return bulletin_id;
	}
	public void setBulletin_id(String bulletin_id) {
		this.bulletin_id = bulletin_id;
	}
	public String getBulletin_name() {
		return bulletin_name;
	}
	public void setBulletin_name(String bulletin_name) {
		this.bulletin_name = bulletin_name;
	}
	public String getBulletin_type() {
		return bulletin_type;
	}
	public void setBulletin_type(String bulletin_type) {
		this.bulletin_type = bulletin_type;
	}
	public String getBulletin_year() {
		return bulletin_year;
	}
	public void setBulletin_year(String bulletin_year) {
		this.bulletin_year = bulletin_year;
	}
	
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public Date getAnalysis_time() {
		return analysis_time;
	}
	public void setAnalysis_time(Date analysis_time) {
		this.analysis_time = analysis_time;
	}
	public String getAnalysis_status() {
		return analysis_status;
	}
	public void setAnalysis_status(String analysis_status) {
		this.analysis_status = analysis_status;
	}
	
}
