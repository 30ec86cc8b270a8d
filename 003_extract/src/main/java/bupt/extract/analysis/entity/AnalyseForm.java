/*
 * Holds one table parsed from a page: its cell grid, the x and y coordinate lists, title, row and
 * column counts and two flags. It can print the table to standard output or render it as an HTML
 * page. Both displayTable and toHtml loop by linenum and colnum rather than by the array sizes, so
 * these counts must be set together with content.
 */
package bupt.extract.analysis.entity;

import java.util.ArrayList;

public class AnalyseForm {
	private ArrayList<Float> Xpos=null;//表格x坐标点
	private ArrayList<Float> Ypos=null;//表格y坐标点
	private String title=null;//表格标题
	private boolean tailflag=false;//表格是否是可能跨页，true为跨页，false为不跨页
	private String[][] content=null;//表格正文
	private int linenum=0;//表格行数
	private int colnum=0;//表格列数
	private boolean complexflag=false;//表格是否是三种复杂表的一种
	private String[] first_line=null;
	public String[] getFirst_line() {
		return first_line;
	}
	public void setFirst_line(String[] first_line) {
		this.first_line = first_line;
	}
	public boolean isComplexflag() {
		return complexflag;
	}
	public void setComplexflag(boolean complexflag) {
		this.complexflag = complexflag;
	}
	public int getLinenum() {
		return linenum;
	}
	public void setLinenum(int linenum) {
		this.linenum = linenum;
	}
	public int getColnum() {
		return colnum;
	}
	public void setColnum(int colnum) {
		this.colnum = colnum;
	}
	public ArrayList<Float> getXpos() {
		return Xpos;
	}
	public void setXpos(ArrayList<Float> xpos) {
		Xpos = xpos;
	}
	public ArrayList<Float> getYpos() {
		return Ypos;
	}
	public void setYpos(ArrayList<Float> ypos) {
		Ypos = ypos;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isTailflag() {
		return tailflag;
	}
	public void setTailflag(boolean tailflag) {
		this.tailflag = tailflag;
	}
	public String[][] getContent() {
		return content;
	}
	public void setContent(String[][] content) {
		this.content = content;
	}

	/**
	 * Requires content to have at least linenum rows of colnum cells each. With linenum 2 and
	 * colnum 3 it prints two lines of three cells, each cell followed by the separator.
	 */
	public void displayTable(){
		System.out.println("title:\u3000\u3000"+title);
		for(int i=0;i<linenum;i++){
			for(int j=0;j<colnum;j++){
				System.out.print(content[i][j]);
				System.out.print("   |   ");
			}
			System.out.println();
		}
		System.out.println("是否有可能跨页：  "+tailflag);
		System.out.println("X坐标：  "+Xpos);
		System.out.println("Y坐标：  "+Ypos);

	}
	/**
	 * Builds the page by repeated string concatenation. With linenum or colnum 0 it yields the
	 * header paragraphs and an empty table element, and never reads content.
	 */
	public String toHtml(){
		String htmlstr="";
		htmlstr+="<html><head><title>这是一个表格</title></head><body>";
		htmlstr+="<p>表格名称："+title;
		htmlstr+="<p>表格含有的列数："+colnum;
		htmlstr+="<p>表格含有的行数："+linenum;
		htmlstr+="<table width=\"100%\" border=\"1\">";
		for(int f=0;f<linenum;f++)
		{
			htmlstr+="<tr >";
			for(int c=0;c<colnum;c++)
			{
				htmlstr+="<td align='center'>";
				htmlstr+=content[f][c];
				htmlstr+="</td>";
			}
			htmlstr+="</tr>";
		}
			
		htmlstr+="</table></body></html>";
		return htmlstr;
	}
}
