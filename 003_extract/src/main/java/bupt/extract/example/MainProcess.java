/*
 * Locates the balance sheet, income statement and cash flow statement in a PDF and turns each into
 * JSON. tableProcess asks LocateForm for candidate forms by heading text, picks one, and grades it
 * as complete, consolidated but incomplete, or not consolidated. It stores that form's JSON,
 * grade, HTML and form object in per-statement fields. TreeTableProcess and TreeTableProcessTest
 * call it with fallback headings and check those fields for null between calls, so the JSON fields
 * must be null before a run. TreeTableProcess then fills incomplete tables and writes the combined
 * JSON through toJson.
 */
package bupt.extract.example;

import bupt.extract.analysis.dao.DBOperation;
import bupt.extract.analysis.dao.DetailErrorInfo;
import bupt.extract.analysis.dao.DetailErrorInfoDAO;
import bupt.extract.analysis.dao.LogInfo;
import bupt.extract.analysis.dao.tempInfo;
import bupt.extract.analysis.dao.tempInfoDAO;
import bupt.extract.analysis.entity.AnalysedForm;
import bupt.extract.analysis.exception.AnalyseException;
import bupt.extract.analysis.util.LocateForm;
import bupt.extract.analysis.util.toJson;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;

import weibo4j.org.json.JSONException;
import weibo4j.org.json.JSONObject;

/**
 * Keeps per-run state for three statements: a balance sheet (fuzai), an income statement (lirun)
 * and a cash flow statement (xianjin). Reuse needs the JSON fields reset, which
 * TreeTableProcessTest and test1 do.
 */
public class MainProcess {
	/**
	 * Each JSON field stays null until tableProcess succeeds for its statement, and null is how
	 * callers tell that a table was not found.
	 */
	private JSONObject fuzai = null;
	private JSONObject lirun = null;
	private JSONObject xianjin = null;

	private AnalysedForm fuzai_form = null;
	private AnalysedForm xianjin_form = null;
	private AnalysedForm lirun_form = null;

	/**
	 * Grades set by tableProcess: 0 means consolidated with currency, date and unit; 1 means
	 * consolidated but missing one of them; 2 means not consolidated; -1 means not yet set.
	 * clearJSON does not reset these.
	 */
	private int xianjin_type = -1;
	private int fuzai_type = -1;
	private int lirun_type = -1;
	
	/**
	 * HTML of the chosen form, returned by TreeTableProcessTest in the order balance sheet, cash
	 * flow, income.
	 */
	private String fuzai_html =null;
	private String xianjin_html = null;
	private String lirun_html = null;
	
	DBOperation db = null;
	/**
	 * Used by writeTempInfo to insert full or partial rows.
	 */
	private tempInfoDAO dao = null;
	
	/**
	 * Receives every write made in writeDetailError.
	 */
	public DetailErrorInfoDAO errordao = null;
	Logger log = Logger.getLogger(MainProcess.class);



	/**
	 * table_type picks which fields receive the result: 0 or 4 the balance sheet, 1 or 5 the cash
	 * flow statement, 2 or 6 the income statement; any other value builds the JSON and then drops
	 * it.
	 */
	public void tableProcess(PDDocument pd, String tableName, String file_id, int table_type)
	{
		try {
			LocateForm lf = new LocateForm(tableName);
			ArrayList<AnalysedForm> forms = lf.getHeadForm(pd);
			// An empty list raises AnalyseException, which, like any other exception, is caught
			// below and leaves the fields as they were.
			if (forms.size() == 0)
			{
				throw new AnalyseException("FormException:经过Locate和KeyWordProcess后没有表格", 7);
			}

			AnalysedForm form = null;
			// The first form with isQc_field true wins; if none has it, the first candidate is
			// used, so the list order from getHeadForm decides.
			for (int i = 0; i < forms.size(); i++)
			{
				AnalysedForm tem = forms.get(i);
				if (tem.isQc_field()) //优先表格是属于合并
				{
					form = tem;
					break;
				}
			}
			if (form == null)
			{
				form = forms.get(0);
			}
			// Example: a consolidated form whose unit is null gets type 1, and a form that is not
			// consolidated gets 2 even with currency, date and unit all present.
			int type = 2;
			if (form.getCurrency() != null && form.getDate() != null && form.getUnit() != null && form.isQc_field())
			{
				type = 0;
			}
			else if (form.isQc_field()) //经过locate后可以确定是合并的，但没有完整信息
			{
				type = 1;
			}
			else
			{
				type = 2;
			}

			// JSON and HTML are both built before any field is assigned, so a failure in either
			// leaves this statement's fields untouched.
			JSONObject json = DataToJson(form, pd, type);
			String html = form.toHtml();
			switch (table_type)
			{
				case 4:
				case 0: //合并资产负债表
					fuzai = json;
					fuzai_type = type;
					fuzai_html = html;
					fuzai_form = form;
					break;
				case 5:
				case 1: //合并现金流量表
					xianjin = json;
					xianjin_type = type;
					xianjin_html = html;
					xianjin_form = form;
					break;
				case 6:
				case 2: //合并利润表
					lirun = json;
					lirun_type = type;
					lirun_html = html;
					lirun_form = form;
					break;
				default:
					break;
			}
		}
		catch (AnalyseException e)
		{
		}
		catch (JSONException e)
		{
		}
		catch (Exception e){
			
		}

	}

	/** 
	 * 主调用函数，对pdfbox和三份表做处理
	 * @param file
	 */
	public void TreeTableProcess(File file, String bulletin_id, String season, String company, String year, Date account_time)
	{
		PDDocument pd = null;
		try
		{
			pd = PDDocument.load(file);
			// These case codes go to ConToFullTable: balance sheet 1, income 2 and cash flow 0 for
			// the consolidated headings, switched to 5, 6 and 4 when the plain-heading fallback
			// runs.
			int fuzai_case = 1;
			int lirun_case = 2;
			int xianjin_case = 0;
			// Each fallback runs only while the field is still null, so values left over from a
			// previous file would skip the search.
			tableProcess(pd, "合并资产负债表", bulletin_id, 0);
			if (fuzai == null) //合并没有 母公司登场
			{
				tableProcess(pd, "资产负债表", bulletin_id, 4);
				fuzai_case = 5;
			}
			tableProcess(pd, "合并利润表", bulletin_id, 2);
			if (lirun == null)
			{
				// This second income heading keeps table_type 2 and lirun_case 2, so its result is
				// treated like the consolidated one.
				tableProcess(pd, "合并本报告期利润表", bulletin_id, 2);
			}
			if (lirun == null)
			{
				tableProcess(pd, "利润表", bulletin_id, 6);
				lirun_case = 6;
			}
			tableProcess(pd, "合并现金流量表", bulletin_id, 1);
			if (xianjin == null)
			{
				tableProcess(pd, "合并年初到报告期末现金流量表", bulletin_id, 1);
			}
			if (xianjin == null)
			{
				tableProcess(pd, "现金流量表", bulletin_id, 5);
				xianjin_case = 4;
			}

			LogInfo info = new LogInfo();
			info.setBulletin_id(bulletin_id);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Formatting and then parsing drops the milliseconds, leaving a time with whole-second
			// precision.
			info.setTime(format.parse(format.format(new Date(System.currentTimeMillis()))));

			//TODO这里应该写入DAO格式化文件
			if (fuzai != null && lirun != null && xianjin != null)
			{
				// Status codes: 1 when all three statements end up as complete JSON and are
				// written, 2 when some are found but not all are usable, 3 when none is found.
				if ((fuzai_type == 0 && lirun_type == 0 && xianjin_type == 0)) //三张表信息都完整
				{
					info.setStatus(1);
					log.info("================successfully analysed the while info=============");
					JSONObject json = toJson.ThreeTableJson(company, season, year, fuzai.toString(), lirun.toString(), xianjin.toString());
					toJson.WriteJsonFile(json, bulletin_id);
					log.info("================successfully write the three table json==========");
				}
				else
				{

					// Status starts at 2 and is raised to 1 only if every statement is either
					// complete or made complete by ConToFullTable.
					info.setStatus(2);
					// These locals shadow the fields; a statement of type 2 leaves its local null,
					// which blocks the write below.
					String fuzai = null;
					String xianjin = null;
					String lirun = null;
					// 补全json

					if (fuzai_type == 0)
					{
						fuzai = this.fuzai.toString();
					}
					else
					{
						if (fuzai_type == 1)
						{
							// The filled table replaces the field, so getPDFFormBulletin later
							// returns the completed JSON.
							this.fuzai = toJson.ConToFullTable(this.fuzai, fuzai_case, account_time);
							fuzai = this.fuzai.toString();
						}

					}

					if (xianjin_type == 0)
					{
						xianjin = this.xianjin.toString();
					}
					else
					{
						if (xianjin_type == 1)
						{
							this.xianjin = toJson.ConToFullTable(this.xianjin, xianjin_case, account_time);
							xianjin = this.xianjin.toString();
						}

					}

					if (lirun_type == 0)
					{
						lirun = this.lirun.toString();
					}
					else
					{
						if (lirun_type == 1)
						{
							this.lirun = toJson.ConToFullTable(this.lirun, lirun_case, account_time);
							lirun = this.lirun.toString();
						}

					}

					// Example: with balance sheet type 0, cash flow type 1 and income type 0, only
					// the cash flow table is filled, using xianjin_case, and then the JSON is
					// written; any type 2 skips the write and the status stays 2.
					if (fuzai != null && xianjin != null && lirun != null)
					{
						JSONObject json = toJson.ThreeTableJson(company, season, year, fuzai, lirun, xianjin);
						toJson.WriteJsonFile(json, bulletin_id);
						info.setStatus(1);
					}
				}
			}
			else if (fuzai == null && lirun == null && xianjin == null) //三张表都没有找到
			{
				info.setStatus(3);
			}
			else
			{
				info.setStatus(2);
			}

			//TODO具体插入DB执行命令
		}
		catch (Exception e)
		{
			// Any failure, including one in load or in toJson, is only logged, and the finally
			// block still closes the document.
			log.info(e.getMessage());
		}
		finally
		{
			try
			{
				pd.close();
			}
			catch (Exception e1)
			{

			}
		}
	}

	/**
	 * @param bulletin_id
	 * @param table_form
	 * @param table_json
	 * @param table_type
	 *            三张表缩写尽量标准化，方便数据库
	 * @param table_case
	 */
	private void writeTempInfo(String bulletin_id, AnalysedForm table_form, String table_json, int table_type, int table_case)
	{
		// Type 0 writes a full row with currency, date, range and unit through insertAllToDB.
		// Types 1 and 2 write only page, case, data and qc through insertPartToDB, and other types
		// write nothing.
		if (table_type == 0)
		{
			tempInfo info = new tempInfo();
			// Type 0 relies on currency, date and unit being non-null, as tableProcess grading
			// ensures; matches needs the whole currency string to equal the pattern, so any extra
			// characters give code 2.
			if (table_form.getCurrency().matches("人民币"))
			{
				info.setCurrency_type(0);
			}
			else if (table_form.getCurrency().matches("美元"))
			{
				info.setCurrency_type(1);
			}
			else
			{
				info.setCurrency_type(2);
			}
			info.setTime(new Date(table_form.getDate().getTime()));
			info.setFile_id(bulletin_id);
			info.setPd_page(table_form.getPage());
			info.setRange(table_form.getRange());
			info.setTable_type(table_case);
			info.setData(table_json);
			info.setUnit(table_form.getUnit());
			// qc is stored inverted: 0 for a consolidated form, 1 otherwise.
			if (table_form.isQc_field())
			{
				info.setQc(0);
			}
			else
			{
				info.setQc(1);
			}
			info.setModify_status(0);
			dao.insertAllToDB(info);
			log.info("=======================" + table_case + " : json is fully analysed!" + "==========================");
		}
		else if (table_type == 1 || table_type == 2)
		{
			tempInfo info = new tempInfo();
			info.setFile_id(bulletin_id);
			info.setPd_page(table_form.getPage());
			info.setTable_type(table_case);
			info.setData(table_json);
			if (table_form.isQc_field())
			{
				info.setQc(0);
			}
			else
			{
				info.setQc(1);
			}
			info.setModify_status(0);
			dao.insertPartToDB(info);
			log.info("=======================" + table_case + " : json is partly analysed!" + "========================");
		}

	}

	/**
	 * @param bulletin_id
	 * @param table_form
	 * @param table_type
	 *            -1 表没有找到，0 全信息，1 合并但信息不完整，其他 非合并
	 * @param table_case
	 */
	private void writeDetailError(String bulletin_id, AnalysedForm table_form, int table_type, int table_case)
	{
		// table_form is read only for types other than -1, so it may be null when the table was
		// not found.
		if (table_type == -1)
		{
			errordao.insertError(bulletin_id, table_case);
			errordao.insertUnFound(bulletin_id, table_case);
			log.info("===========================" + table_case + " : unfound!" + "==========================");
		}
		else if (table_type == 0)
		{
			errordao.insertSuccess(bulletin_id, table_case);
			log.info("===========================" + table_case + " : found all info!" + "===================");
		}
		else if (table_type == 1)
		{
			// Type 1 counts as a success but also records a detail row with locate_info 2; the
			// remaining grades record an error with locate_info 0.
			errordao.insertSuccess(bulletin_id, table_case);
			log.info("===========================" + table_case + " : found all info!" + "===================");

			DetailErrorInfo detailInfo = new DetailErrorInfo();
			detailInfo.setFile_id(bulletin_id);
			detailInfo.setTable_type(table_case);
			detailInfo.setPd_page(table_form.getPage());
			detailInfo.setLocate_info(2);
			if (table_form.isQc_field())
			{
				detailInfo.setFieldname_qc(0);
			}
			else
			{
				detailInfo.setFieldname_qc(1);
			}
			errordao.insertUnitUnFound(detailInfo);

		}
		else
		{
			errordao.insertError(bulletin_id, table_case);

			DetailErrorInfo detailInfo = new DetailErrorInfo();
			detailInfo.setFile_id(bulletin_id);
			detailInfo.setTable_type(table_case);
			detailInfo.setPd_page(table_form.getPage());
			detailInfo.setLocate_info(0);
			if (table_form.isQc_field())
			{
				detailInfo.setFieldname_qc(0);
			}
			else
			{
				detailInfo.setFieldname_qc(1);
			}
			errordao.insertUnitUnFound(detailInfo);

		}
	}

	/**
	 * 清空三张表的json
	 */
	private void clearJSON()
	{
		// Only the JSON fields are reset; grades, HTML and forms keep the last file's values until
		// they are overwritten.
		fuzai = null;
		lirun = null;
		xianjin = null;
	}

	/** 
	 * 测试和平台对接，不用入库，返回三张表的html
	 * @param file
	 */
	public String[] TreeTableProcessTest(File file, String bulletin_id, String season, String company, String year) throws Exception
	{
		String[] html;

		// Runs the same heading fallbacks as TreeTableProcess, but without case codes, completion
		// or writing; a load failure propagates to the caller.
		PDDocument pd = PDDocument.load(file);
		tableProcess(pd, "合并资产负债表", bulletin_id, 0);
		if (fuzai == null) //合并没有 母公司登场
		{
			tableProcess(pd, "资产负债表", bulletin_id, 4);
		}
		tableProcess(pd, "合并利润表", bulletin_id, 2);
		if (lirun == null)
		{
			tableProcess(pd, "合并本报告期利润表", bulletin_id, 2);
		}
		if (lirun == null)
		{
			tableProcess(pd, "利润表", bulletin_id, 6);
		}
		tableProcess(pd, "合并现金流量表", bulletin_id, 1);
		if (xianjin == null)
		{
			tableProcess(pd, "合并年初到报告期末现金流量表", bulletin_id, 1);
		}
		if (xianjin == null)
		{
			tableProcess(pd, "现金流量表", bulletin_id, 5);
		}

		// Returns null unless all three tables were found; either way the JSON fields are cleared
		// so the next call starts fresh.
		if (fuzai != null && lirun != null && xianjin != null)
		{
			pd.close();
			html = new String[3];
			html[0] = fuzai_html;
			html[1] = xianjin_html;
			html[2] = lirun_html;

			fuzai = null;
			lirun = null;
			xianjin = null;

			return html;
		}
		else
		{
			pd.close();

			fuzai = null;
			lirun = null;
			xianjin = null;
			return null;
		}

	}

	/** 
	 * 调用toJson的json解析函数
	 * @param form
	 * @param pd
	 * @param type
	 * @return JSONObject
	 */
	public JSONObject DataToJson(AnalysedForm form, PDDocument pd, int type) throws AnalyseException, JSONException
	{
		JSONObject json;
		// Type 0 goes to BuildJson with a form that has currency, date and unit; types 1 and 2 go
		// to toJson.DataToJson.
		if (type == 0) //认定合并，且单位等完整信息
		{
			json = toJson.BuildJson(form);
		}
		else
		{
			json = toJson.DataToJson(form);
		}

		return json;

	}

	public String[] getPDFFormBulletin(String path) {
			
			// The identifiers are left empty and account_time is a fixed date, which
			// ConToFullTable receives when it fills incomplete tables.
			String bulletin_id = "";
			String season = "";
			String company = "";
			String year = "";
			Date account_time = null;
			try{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
				account_time = sdf.parse("2015-03-31");
			} catch(ParseException e){
				
			}
			
			try
			{
				File file = new File(path);
				// A missing file only logs a message, and the returned array then holds whatever
				// the JSON fields already contained, which is null on a fresh instance.
				if (file.exists())
				{
						
						try
						{
							log.info("=================process file :  " + file.getName() + "================");
							TreeTableProcess(file, bulletin_id, season, company, year,account_time);
							log.info("=================finished processing file: " + file.getName() + "=========");
						}
						catch (Exception e)
						{
							log.error(e.getMessage());
						}

				}
				else
				{
					log.info("can't find the pdf file!");
				}
			}
			catch (Exception e)
			{
				
			}
			
			//after process, put fuzai,lirun,xianjin into string[]
			
			String[] three_tables = new String[3];
			// The order here is balance sheet, income statement, cash flow. A table that was not
			// found is left as null.
			three_tables[0]=fuzai == null ? null : fuzai.toString();
			three_tables[1]=lirun == null ? null : lirun.toString();
			three_tables[2]=xianjin == null ? null : xianjin.toString();
			return three_tables;
	}

	public void test1()
	{
		// The configured path must be an existing directory, since listFiles returns null
		// otherwise; each file's name becomes its bulletin id, and account_time is null.
		File path = new File(ConstInfo.pdfpath);
		for (File file : path.listFiles())
		{
				try
				{
					log.info("=================process file :  " + file.getName() + "================");
					// Clearing before each file lets the fallback searches in TreeTableProcess run
					// again.
					clearJSON();
					TreeTableProcess(file, file.getName(), "XX4", "XX4", "XX4",null);
					log.info("=================finished processing file: " + file.getName() + "=========");
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage() + file.getName());
				}
		}

	}
	public void linux(){
		// The returned array is discarded, so the only output is the log and any JSON file that
		// TreeTableProcess writes.
		this.getPDFFormBulletin("f:\\600033_2015_1.PDF");
	}
	public static void main(String[] args)
	{
		MainProcess t = new MainProcess();
		t.linux();
	}
}
