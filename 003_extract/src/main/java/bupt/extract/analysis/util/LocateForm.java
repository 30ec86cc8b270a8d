/*
 * Finds the tables in a PDF whose title contains a target name and reads unit, currency and
 * reporting date from each title. Each result is then validated with CheckQC. getHeadForm drives
 * the flow. findForm scans pages from last to first and fills three parallel lists (table, page,
 * position on page). findUnits turns titles with a yuan unit, RMB currency and a date into
 * AnalysedForm records. Each record is then checked, and a failing table marked as continuing is
 * merged with the next page by checkAcross. form_final is never cleared, so a second getHeadForm
 * call on the same instance appends to the earlier results.
 */
package bupt.extract.analysis.util;

import bupt.extract.analysis.entity.AnalyseForm;
import bupt.extract.analysis.entity.AnalysedForm;
import bupt.extract.analysis.exception.AnalyseException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import bupt.extract.basic.util.PDFTextStripper;

public class LocateForm {

	/**
	 * Matched as a substring of table titles; checkQC also uses it to choose the category set.
	 */
	private String targetname;

	/**
	 * Index i in form_find, form_page and form_fcnt always refers to the same table; form_fcnt
	 * holds the 1-based position of the table within its page.
	 */
	private ArrayList<AnalyseForm> form_find;
	private ArrayList<Integer> form_page;
	private ArrayList<Integer> form_fcnt;
	/**
	 * 对应的单位时间币种
	 */
	private String unit;
	/**
	 * unit, date and currency are reset for each table in findUnits; formatDate fills date and
	 * range as side effects.
	 */
	private Date date;
	private String currency;

	/**
	 * 时间范围
	 */
	private int range;

	Logger log = Logger.getLogger(LocateForm.class);

	public LocateForm(String tableName) {
		this.targetname = tableName;
	}

	/**
	 * Filled by findUnits, or by the fallback in getHeadForm when findUnits keeps nothing.
	 */
	private ArrayList<AnalysedForm> form_final = new ArrayList<AnalysedForm>();

	/**
	 * 寻找该PDF文档中含有tableName的表格
	 * 
	 * @param pd
	 */
	private void findForm(PDDocument pd) {
		//初始化
		form_find = new ArrayList<AnalyseForm>();  //找到的表格列表
		form_page = new ArrayList<Integer>();
		form_fcnt = new ArrayList<Integer>();
		// Pages are visited from last to first, so the parallel lists end up in descending page
		// order.
		int pcnt = pd.getPageCount();
		try {
			// 从后往前找
			for (int i = pcnt; i >= 0; i--) {
				ArrayList<AnalyseForm> forms = getForms(i, i, pd);
				// 若没有在该页找到表格，continue
				if (forms == null)
					continue;
				// 表格数
				for (int j = 0; j < forms.size(); j++) {
					AnalyseForm form = forms.get(j);
					String title = form.getTitle();
					//若找到表名，将该表加入表格列表中
					if (title.contains(this.targetname)) {
						form_find.add(form);
						form_page.add(i);
						form_fcnt.add(j + 1);
					}
				}
			}
		} catch (IOException e) {
			// An IOException ends the scan, but tables already collected stay in the lists.
			e.printStackTrace();
		}
	}

	// 返回一页内所有的表格   返回找到的表格  
	private ArrayList<AnalyseForm> getForms(int startPage, int endPage,
			PDDocument pd) throws IOException {
		// The same one-page bounds go both to the stripper's setters and to TextWithPosition.
		// findForm treats a null result as a page with no tables.
		PDFTextStripper stripper = new PDFTextStripper();
		stripper.setStartPage(startPage);
		stripper.setEndPage(endPage);
		return stripper.TextWithPosition(startPage, endPage, pd);
		// forms返回的是一页内多个表格（AnalyseForm）的列表
	}

	/**
	 * 从找到的表格fromArr中，找到单位、币种、时间等字段
	 * 
	 * @throws AnalyseException
	 */
	private void findUnits() throws AnalyseException {
		// Thrown when no title contained the target name.
		if (form_find.size() == 0)
			throw new AnalyseException("LocateException:未能找到匹配的表格", 3);
		for (int i = 0; i < form_find.size(); i++) {
			String title = form_find.get(i).getTitle();
			// Reset here so that values from the previous table cannot carry over to a table that
			// is skipped or fails partway.
			unit = "";
			date = null;
			currency = "";
			//删除表名中的空格和\r\n
			title = title.replace(" ", "").replace("\r\n", "");
			int index = title.indexOf("单位：元");
			if (index == -1)
				index = title.indexOf("单位:元");
			if (index != -1)
				unit = "元";
			else {
				index = title.indexOf("单位：百万元");
				if (index == -1)
					index = title.indexOf("单位:百万元");
				// Tables whose unit is neither yuan nor million yuan are skipped, as are tables
				// without RMB currency below.
				if (index == -1)
					continue;
				unit = "百万元";
			}
			// 只接受币种为人民币的表格
			index = title.indexOf("币种：人民币");
			if (index == -1)
				index = title.indexOf("币种:人民币");
			if (index != -1)
				currency = "人民币";
			else
				continue;

			// 处理日期
			if (formatDate(title)) {
				AnalysedForm lf = new AnalysedForm();
				lf.setCurrency(currency);
				lf.setDate(date);
				lf.setPage(form_page.get(i));
				lf.setFcnt(form_fcnt.get(i));
				lf.setTargetName(targetname);
				lf.setUnit(unit);
				lf.setRange(range);
				lf.setForm(form_find.get(i));
				form_final.add(lf);
			}
		}
	}

	// 处理日期
	private boolean formatDate(String title) {
		// The patterns are tried in order. For "2012年12月31日", regex1 matches first and gives flag
		// 1, even though regex2 would also match "12年12月31日" inside it.
		String regex1 = "[0-9]{4}年[0-9]+月[0-9]+日";
		String regex2 = "[0-9]{2}年[0-9]+月[0-9]+日";
		String regex3 = "[0-9]{4}年[0-9]+(—|-)[0-9]+月";
		Pattern pattern = Pattern.compile(regex1);
		Matcher matcher = pattern.matcher(title);
		int flag = -1;
		String sub = "";
		if (matcher.find()) {
			flag = 1;
			sub = matcher.group();
		} else {
			pattern = Pattern.compile(regex2);
			matcher = pattern.matcher(title);
			if (matcher.find()) {
				flag = 2;
				sub = matcher.group();
			} else {
				pattern = Pattern.compile(regex3);
				matcher = pattern.matcher(title);
				if (matcher.find()) {
					flag = 3;
					sub = matcher.group();
				}
			}
		}
		if (flag != -1) {

			// The format has no "日", but the parse ignores the trailing text. A two-digit year
			// such as "12年3月31日" is parsed with a two-digit year pattern.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd");
			int start = sub.indexOf('年');
			int end = sub.indexOf('日');
			String tem = "";
			if (flag == 1) {
				// For "2012年12月31日", start = 4 and end = 10, so tem is substring(0, 11), the whole
				// date. A single reporting date gets range 3.
				tem = sub.substring(start - 4, end + 1);
				range = 3;
			} else if (flag == 2) {
				tem = sub.substring(start - 2, end + 1);
				sdf = new SimpleDateFormat("yy年MM月dd");
				range = 3;
			} else if (flag == 3) {
				end = sub.indexOf('月');
				// tem holds the month range, for example "1-6" taken from "2012年1-6月", which
				// becomes the date "2012年06月30日" with range 6. Unlisted ranges leave tem
				// unparseable.
				tem = sub.substring(start + 1, end);
				if (tem.equals("1—3") || tem.equals("1-3")) {
					// substring(start - 4, start + 1) keeps the four-digit year with "年", for
					// example "2012年", and the quarter-end month and day are then appended.
					tem = sub.substring(start - 4, start + 1) + "03月31日";
					range = 3;
				} else if (tem.equals("3—6") || tem.equals("3-6")) {
					tem = sub.substring(start - 4, start + 1) + "06月30日";
					range = 3;
				} else if (tem.equals("6—9") || tem.equals("6-9")) {
					tem = sub.substring(start - 4, start + 1) + "09月30日";
					range = 3;
				} else if (tem.equals("9—12") || tem.equals("9-12")) {
					tem = sub.substring(start - 4, start + 1) + "12月31日";
					range = 3;
				} else if (tem.equals("4—6") || tem.equals("4-6")) {
					tem = sub.substring(start - 4, start + 1) + "06月30日";
					range = 3;
				} else if (tem.equals("7—9") || tem.equals("7-9")) {
					tem = sub.substring(start - 4, start + 1) + "09月30日";
					range = 3;
				} else if (tem.equals("10—12") || tem.equals("10-12")) {
					tem = sub.substring(start - 4, start + 1) + "12月31日";
					range = 3;
				} else if (tem.equals("1—6") || tem.equals("1-6")) {
					tem = sub.substring(start - 4, start + 1) + "06月30日";
					range = 6;
				} else if (tem.equals("1—9") || tem.equals("1-9")) {
					tem = sub.substring(start - 4, start + 1) + "09月30日";
					range = 9;
				} else if (tem.equals("1—12") || tem.equals("1-12")) {
					tem = sub.substring(start - 4, start + 1) + "12月31日";
					range = 12;
				}
			}
			// A parse failure is only printed; date stays null from the reset in findUnits, and
			// true is still returned, so the record is built with a null date.
			try {
				date = sdf.parse(tem);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	/**
	 * 定位目标表格，并对每个表格做校验，必要时合并跨页部分
	 * 
	 * @param pd
	 * @return
	 * @throws AnalyseException
	 * @throws IOException
	 */
	public ArrayList<AnalysedForm> getHeadForm(PDDocument pd)
			throws AnalyseException, IOException {
		findForm(pd);
		findUnits();
		if (form_find.size() == 0 && form_final.size() == 0) {
			throw new AnalyseException(
					"LocateException::未能找到匹配的表格!", 3);
		}

		// 若未找到时间等字段且未找到匹配的单位等字段，将报文中找到的表加入表格列表
		if (form_final.size() == 0 && form_find.size() > 0) {
			for(int i = 0; i < form_find.size(); i++){
				AnalysedForm lf = new AnalysedForm();
				lf.setPage(form_page.get(i));
				lf.setFcnt(form_fcnt.get(i));
				lf.setForm(form_find.get(i));
				form_final.add(lf);
			}
			log.error("未找到匹配的单位时间等字段！");
		}
		
		for (int i = 0; i < form_final.size(); i++) {
			AnalysedForm form = form_final.get(i);
			// A table that passes is flagged true. One that fails but is marked as continuing is
			// merged by checkAcross and put back at index i, so list order is kept. Any other
			// table is flagged false.
			if (checkQC(form)) {
				form.setQc_field(true);
			}
			else if(form.getForm().isTailflag() == true) {
				form = checkAcross(form, form.getPage(), pd);
				form_final.remove(i);
				form_final.add(i, form);
			}
			else {
				form.setQc_field(false);
			}
		}
		
		return form_final;
	}

	/**
	 * Appends the rows of the first table on the following page when the column counts match, then
	 * checks again. It recurses while the check fails, that page holds only this one table, and
	 * the table is itself marked as continuing. For example, 20 rows plus 15 rows with 5 columns
	 * give a 35×5 array, with rows 0–19 from the original and rows 20–34 from the next page. The
	 * table is changed in place, even when the check still fails.
	 */
	public AnalysedForm checkAcross(AnalysedForm form, int page, PDDocument pd) throws IOException {
		// Only the local copy of page changes; the record's page is unchanged.
		page++;
		ArrayList<AnalyseForm> forms = getForms(page, page, pd);
		if(forms == null || forms.size() == 0)
			return form;
		AnalyseForm next = forms.get(0);
		if(next.getColnum() != form.getForm().getColnum())
			return form;
		int linenum = next.getLinenum() + form.getForm().getLinenum();
		int colnum = next.getColnum();
		String[][] content = new String[linenum][colnum];
		for(int lcnt = 0;lcnt < form.getForm().getLinenum();lcnt++){
			for(int ccnt = 0;ccnt < colnum;ccnt++){
				content[lcnt][ccnt] = form.getForm().getContent()[lcnt][ccnt];
			}
		}
		int k = 0;
		for(int  lcnt = form.getForm().getLinenum();lcnt < linenum;lcnt++)  {
			for(int ccnt = 0;ccnt < colnum;ccnt++){
				content[lcnt][ccnt] = next.getContent()[k][ccnt];
			}
			k++;
		}
		form.getForm().setContent(content);
		form.getForm().setLinenum(linenum);
		if(checkQC(form)){
			form.setQc_field(true);
			return form;
		}
		else{
			if(forms.size() == 1 && next.isTailflag())
				return checkAcross(form, page, pd);
			else return form;
		}
	}
	
	/**
	 * A target naming a balance sheet or an income statement needs 3 categories; anything else is
	 * treated as a cash flow statement and needs 4. Each call builds a new CheckQC, which reloads
	 * the dictionary and hash files. Any exception, such as a non-digit before ".txt", prints its
	 * message and counts as a failure.
	 */
	public boolean checkQC(AnalysedForm form){
		try{
			CheckQC check = new CheckQC(form);
			int nameNum = 0;
			String type = null;
			if(targetname.contains("资产负债表")){
				nameNum = 3;
				type = "balance";
			}
			else if(targetname.contains("利润表")){
				nameNum = 3;
				type = "income";
			}
			else {
				nameNum = 4;
				type = "cash";
			}
			return check.checkQC(nameNum, type);
		}
		catch(Exception e){
			System.out.println(e.getMessage());
			return false;
		}
	}
	
	/**
	 * Affects later title matching and category choice only; records already built keep the name
	 * they were given.
	 */
	public void setTargetName(String name){
		this.targetname = name;
	}

	// 遍历文件夹扫描所有的pdf，并返回所有表内容信息
	public static void testDir(String dir) {
		File path = new File(dir);
		int hcnt = 0;
		for (File file : path.listFiles()) {
			PDDocument pd = null;
			try {
				pd = PDDocument.load(file);
				LocateForm lf = new LocateForm("合并现金流量表");
				ArrayList<AnalysedForm> forms = lf.getHeadForm(pd);
				String outputdir = "F:\\html\\";
				for (int i = 0; i < forms.size(); i++) {
					AnalysedForm form = forms.get(i);
					BufferedWriter writer = new BufferedWriter(new FileWriter(
							outputdir + hcnt + form.getTargetName()
									+ file.getName() + ".html"));
					try {
						writer.write(form.toHtml());
						writer.flush();
					} finally {
						writer.close();
					}
					hcnt++;
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(file.getName());
			} finally {
				if (pd != null) {
					try {
						pd.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 定位单个pdf中的表格
	public static void testPer(String pdfPath) throws Exception {
		File file = new File(pdfPath);
		PDDocument pd = PDDocument.load(file);
		try {
			LocateForm lf = new LocateForm("现金流量表");
			ArrayList<AnalysedForm> forms = lf.getHeadForm(pd);
			for (int i = 0; i < forms.size(); i++) {
				AnalysedForm form = forms.get(i);
			}
		} finally {
			pd.close();
		}
	}

	public static void main(String[] args) throws Exception {
		String dir = "D:\\pdf_test\\process\\shenzhen\\test";
		String pdfPath = "D:\\pdf_test\\process\\shenzhen\\test1\\600118_2012_z.pdf";
		testPer(pdfPath);
	}

}
