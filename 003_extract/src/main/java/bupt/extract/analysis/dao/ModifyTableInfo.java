/*
 * Plain holder for one extracted table record: bulletin id, table kind, unit, date, currency,
 * table content, range, page and JSON packaging status, read and written only through getters and
 * setters.
 */
package bupt.extract.analysis.dao;

import java.util.Date;

public class ModifyTableInfo {
	private String file_id;
	private int table_type = -1;// 现金流量表为0,资产负债表为1，合并利润表为2，合并现金流量表为3
	private String unit;
	private Date time;
	private int currency_type = -1;
	
	private String data;
	/**
	 * -1 marks range and pd_page as not yet set, in the same way as table_type and currency_type
	 * above.
	 */
	private int range = -1;
	private int pd_page = -1;
	/**
	 * Starts at 0, the same value that ModifyTableInfoDAO.packagePerPDF selects as not yet
	 * packaged; that method writes 1 after packaging and 2 after an error.
	 */
	private int json_status = 0;
	public int getJson_status() {
		return json_status;
	}
	public void setJson_status(int json_status) {
		this.json_status = json_status;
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
	public int getRange() {
		return range;
	}
	public void setRange(int range) {
		this.range = range;
	}
	public int getPd_page() {
		return pd_page;
	}
	public void setPd_page(int pd_page) {
		this.pd_page = pd_page;
	}

}
