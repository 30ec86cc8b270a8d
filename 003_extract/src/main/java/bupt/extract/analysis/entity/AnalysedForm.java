/*
 * Pairs an AnalyseForm grid with the metadata found around it: page, fcnt, unit, currency, date,
 * report name, range and a QC flag. toHtml lists that metadata as paragraphs, then renders the
 * grid as an HTML table with every cell escaped.
 */
package bupt.extract.analysis.entity;

import java.util.Date;

/**
 * 每个分析表格都含有单位，币种，时间等相关信息
 *
 */

public class AnalysedForm {
	private int page;//表格所在页码
	private int fcnt;//是否是跨页表，若是，则为分页开始的页码，若不是，则为分页之后的表码
	private String unit;//表格单位
	private String currency;//表格币种
	private Date date;//表格对应的日期
	private String targetName;//表格对应的三大报表名
	private int range;//表格日期的范围是年度还是季度
	private AnalyseForm form=null;//表格本身，内含更具体的信息
	private boolean qc_field=false;//是否是需要qc进行处理的表格
	public boolean isQc_field() {
		return qc_field;
	}
	public void setQc_field(boolean qc_field) {
		this.qc_field = qc_field;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getFcnt() {
		return fcnt;
	}
	public void setFcnt(int fcnt) {
		this.fcnt = fcnt;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	
	public String getTargetName() {
		return targetName;
	}
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	public int getRange() {
		return range;
	}
	public void setRange(int range) {
		this.range = range;
	}
	public AnalyseForm getForm() {
		return form;
	}
	public void setForm(AnalyseForm form) {
		this.form = form;
	}
	
	/**
	 * getForm() must be non-null here. A null cell becomes the text "null" through String.valueOf
	 * before it is escaped.
	 */
	public String toHtml(){
		String htmlstr="";
		htmlstr+="<html><head><title>这是一个表格</title></head><body>";
		htmlstr+="<p>表格名称："+targetName;
		htmlstr+="<p>表格货币种类："+currency;
		htmlstr+="<p>表格单位："+unit;
		htmlstr+="<p>表格页码："+page;
		htmlstr+="<p>表格日期："+date;
		htmlstr+="<p>QC："+qc_field;
		htmlstr+="<table width=\"100%\" border=\"1\">";
		// Row and column bounds come from the form's linenum and colnum, not from the length of
		// the content array.
		for(int f=0;f<getForm().getLinenum();f++)
		{
			htmlstr+="<tr >";
			for(int c=0;c<getForm().getColnum();c++)
			{
				htmlstr+="<td align='center'>";
				htmlstr+=escapeHtml(String.valueOf(getForm().getContent()[f][c]));
				htmlstr+="</td>";
			}
			htmlstr+="</tr>";
		}
			
		htmlstr+="</table></body></html>";
		return htmlstr;
	}

	/**
	 * Replaces & first so the ampersands inside the later entities are not escaped again; for
	 * example, a<b&c becomes a&lt;b&amp;c.
	 */
	private static String escapeHtml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
