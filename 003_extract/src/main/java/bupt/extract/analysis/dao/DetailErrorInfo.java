/*
 * Plain holder for per-file error details keyed by file_id. table_type, locate_info, fieldconflict
 * and fieldname_qc start at -1, which marks a value never set. pd_page starts at 0 and has no such
 * marker.
 */
package bupt.extract.analysis.dao;

public class DetailErrorInfo {
	private String file_id;
	private int table_type=-1;
	private int pd_page;
	private int locate_info=-1;
	private int fieldconflict=-1;
	private int fieldname_qc=-1;
	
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
	public int getPd_page() {
		return pd_page;
	}
	public void setPd_page(int pd_page) {
		this.pd_page = pd_page;
	}
	public int getLocate_info() {
		return locate_info;
	}
	public void setLocate_info(int locate_info) {
		this.locate_info = locate_info;
	}
	public int getFieldconflict() {
		return fieldconflict;
	}
	public void setFieldconflict(int fieldconflict) {
		this.fieldconflict = fieldconflict;
	}
	public int getFieldname_qc() {
		return fieldname_qc;
	}
	public void setFieldname_qc(int fieldname_qc) {
		this.fieldname_qc = fieldname_qc;
	}

}
