/*
 * Command-line driver that picks one mode from args[0] and calls the extraction entry points to
 * print tables, write and print JSON, give HTML, locate a named table, scan a folder, print text
 * page by page, or run against the database. dao() takes one pending bulletin and locates three
 * statements in its PDF. It stores each one found in temp_table_info and records success or
 * failure per table type. It then writes the JSON, a log row and the bulletin's status. An unknown
 * mode does nothing.
 */
package bupt.extract.example;

import bupt.extract.analysis.dao.BulletinInfo;
import bupt.extract.analysis.dao.BulletinInfoDao;
import bupt.extract.analysis.dao.DBOperation;
import bupt.extract.analysis.dao.DetailErrorInfoDAO;
import bupt.extract.analysis.dao.LogInfo;
import bupt.extract.analysis.dao.LogInfoDAO;
import bupt.extract.analysis.dao.tempInfo;
import bupt.extract.analysis.dao.tempInfoDAO;
import bupt.extract.analysis.entity.AnalysedForm;
import bupt.extract.analysis.util.LocateForm;
import bupt.extract.analysis.util.toJson;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Short example of the public calls of this part, one mode a job:
 * tables PDF | json PDF ID | html PDF | locate PDF NAME | dir DIR | pages PDF N | dao
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// args[0] is required, and each mode reads its own further arguments by position.
		String mode = args[0];
		if (mode.equals("tables")) {
			String[] tables = new MainProcess().getPDFFormBulletin(args[1]);
			for (String t : tables) {
				System.out.println(t);
			}
		} else if (mode.equals("json")) {
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse("2015-03-31");
			// Fixed sample metadata goes with the PDF; the JSON is then read back from
			// ConstInfo.datadir plus the given ID.
			new MainProcess().TreeTableProcess(new File(args[1]), args[2], "一季度报表", "示例股份", "2015", date);
			System.out.println(new String(Files.readAllBytes(Paths.get(ConstInfo.datadir + args[2])), "UTF-8"));
		} else if (mode.equals("html")) {
			// Empty strings stand for the metadata, and a null result is printed as no tables.
			String[] html = new MainProcess().TreeTableProcessTest(new File(args[1]), "", "", "", "");
			System.out.println(html == null ? "no tables" : String.join("\n", html));
		} else if (mode.equals("locate")) {
			PDDocument pd = PDDocument.load(new File(args[1]));
			for (AnalysedForm form : new LocateForm(args[2]).getHeadForm(pd)) {
				System.out.println(form.toHtml());
			}
			pd.close();
		} else if (mode.equals("dir")) {
			LocateForm.testDir(args[1]);
		} else if (mode.equals("pages")) {
			// N is given starting from 1 on the command line; getStream receives N - 1 while
			// getTextByPage receives N.
			int n = Integer.parseInt(args[2]);
			ExtractTextByPage.getStream(new File(args[1]), n - 1);
			ExtractTextByPage.getPDpageInfo();
			ExtractTextByPage.getTextByPage(new File(args[1]), n);
		} else if (mode.equals("dao")) {
			dao();
		}
	}

	/** Analyses the pending bulletin: its three tables into temp_table_info, its status, log and JSON file. */
	static void dao() throws Exception {
		// One DBOperation connection is shared by every DAO below and closed on both the
		// no-bulletin path and the normal end.
		DBOperation db = new DBOperation();
		db.connWithDB();
		BulletinInfoDao bulletins = new BulletinInfoDao(db);
		BulletinInfo b = bulletins.getPerInfo();
		if (b == null) {
			System.out.println("no pending bulletin");
			db.disconnectWithDB();
			return;
		}
		String id = b.getBulletin_id();
		PDDocument pd = PDDocument.load(new File(b.getPath()));
		tempInfoDAO temp = new tempInfoDAO(db);
		DetailErrorInfoDAO errors = new DetailErrorInfoDAO(db);
		// table_type 0 cash flow, 1 balance sheet, 2 income statement
		String[] names = {"合并现金流量表", "合并资产负债表", "合并利润表"};
		// form stays null if locating fails, including when get(0) on an empty list throws. In
		// that case the type is recorded as both an error and unfound, while a failure after
		// locating is recorded only as an error.
		for (int type = 0; type < names.length; type++) {
			AnalysedForm form = null;
			try {
				ArrayList<AnalysedForm> forms = new LocateForm(names[type]).getHeadForm(pd);
				form = forms.get(0);
				tempInfo info = new tempInfo();
				info.setFile_id(id);
				info.setTable_type(type);
				info.setUnit(form.getUnit());
				info.setTime(form.getDate());
				info.setCurrency_type(0);
				info.setRange(form.getRange());
				info.setPd_page(form.getPage());
				// The QC flag is stored inverted: 0 when isQc_field is true, 1 otherwise.
				info.setQc(form.isQc_field() ? 0 : 1);
				info.setData(toJson.BuildJson(form).toString());
				temp.insertAllToDB(info);
				errors.insertSuccess(id, type);
			} catch (Exception e) {
				e.printStackTrace();
				errors.insertError(id, type);
				if (form == null) {
					errors.insertUnFound(id, type);
				}
			}
		}
		// The document is closed after all three types are tried, before the JSON and status are
		// written.
		pd.close();
		errors.writeJson(id, b.getBulletin_type(), b.getBulletin_name(), b.getBulletin_year());
		// The status comes from the error rows written above, and the same value goes to both the
		// log and the bulletin.
		int status = errors.getStatus(id);
		LogInfo log = new LogInfo();
		log.setBulletin_id(id);
		log.setTime(new Date());
		log.setStatus(status);
		new LogInfoDAO(db).writeLog(log);
		bulletins.setAnalysis(id, new Date(), status);
		db.disconnectWithDB();
		System.out.println(id + " status " + status);
		// The JSON file is named by the bulletin id and printed only if writeJson created it.
		File json = new File(ConstInfo.datadir + id);
		if (json.exists()) {
			System.out.println(new String(Files.readAllBytes(json.toPath()), "UTF-8"));
		}
	}
}
