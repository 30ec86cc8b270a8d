/*
 * Extends ModifyTableInfo with the bulletin's company, season, year and section time, kept through
 * plain getters and setters with no checks; the year is stored as a string.
 */
package bupt.extract.analysis.dao;

import java.util.Date;

/**
 * A modify_table_info row together with its bulletin's company, season, year and section time.
 */
public class ModifyInfo extends ModifyTableInfo {
	private String company;
	private String season;
	private String year;
	private Date sectime;
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getSeason() {
		return season;
	}
	public void setSeason(String season) {
		this.season = season;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public Date getSectime() {
		return sectime;
	}
	public void setSectime(Date sectime) {
		this.sectime = sectime;
	}
}
