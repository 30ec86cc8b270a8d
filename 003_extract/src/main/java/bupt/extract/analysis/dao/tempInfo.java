/*
 * Holds one table record before tempInfoDAO stores it in temp_table_info. It has the same fields
 * as ModifyTableInfo except json_status, plus a qc value and a modify_status, and no logic beyond
 * getters and setters.
 */
package bupt.extract.analysis.dao;

import java.util.Date;

public class tempInfo {
	private String file_id;
	private int table_type=-1;//现金流量表为0,资产负债表为1，合并利润表为2，合并现金流量表为3
	private String unit;
	private Date time;
	private int currency_type=-1;
	private String data;
	private int range=-1;
	private int pd_page=-1;
	/**
	 * -1 means qc was never set; both tempInfoDAO insert methods write this value as it is into
	 * the qc column.
	 */
	private int qc=-1;
	/**
	 * Neither tempInfoDAO insert method writes modify_status.
	 */
	private int modify_status=0;//初始为0

	public int getQc() {
		return qc;
	}
	public void setQc(int qc) {
		this.qc = qc;
	}
	public int getModify_status() {
		return modify_status;
	}
	public void setModify_status(int modify_status) {
		this.modify_status = modify_status;
	}
	public int getPd_page() {
		return pd_page;
	}
	public void setPd_page(int pd_page) {
		this.pd_page = pd_page;
	}
	public int getRange() {
		return range;
	}
	public void setRange(int range) {
		this.range = range;
	}
	public String getFile_id() {
		return file_id;
	}
	public void setFile_id(String file_id) {
		this.file_id = file_id;
	}
	public int getTable_type() {
		return table_type;
	}
	public void setTable_type(int table_type) {
		this.table_type = table_type;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	public int getCurrency_type() {
		return currency_type;
	}
	public void setCurrency_type(int currency_type) {
		this.currency_type = currency_type;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	

}
