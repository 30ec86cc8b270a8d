/*
 * Holds one analysis_log row, namely the bulletin id, a time and a status code. Example.dao fills
 * it after analysing a bulletin and writes it through LogInfoDAO.
 */
package bupt.extract.analysis.dao;

import java.util.Date;

/**
 * Row bean for analysis_log.
 */
public class LogInfo {
	private String bulletin_id;
	private Date time;
	private int status;
	public String getBulletin_id() {
		return bulletin_id;
	}
	public void setBulletin_id(String bulletin_id) {
		this.bulletin_id = bulletin_id;
	}
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
