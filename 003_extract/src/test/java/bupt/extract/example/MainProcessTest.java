/*
 * Runs MainProcess on PDFs made by SamplePdf and checks the JSON and HTML it produces. The
 * statement PDF and the plain PDF are built once in pdfs, into a temporary folder shared by all
 * tests, after installDic has placed the dictionary. getPDFFormBulletin returns the balance sheet,
 * income statement and cash flow statement in that order, while TreeTableProcessTest puts the cash
 * flow statement second and the income statement third. TreeTableProcess writes its JSON to
 * ConstInfo.datadir under the given bulletin id.
 */
package bupt.extract.example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import weibo4j.org.json.JSONArray;
import weibo4j.org.json.JSONObject;

class MainProcessTest {
	@TempDir
	static File dir;
	static File report;
	static File plain;

	@BeforeAll
	static void pdfs() throws Exception {
		SamplePdf.installDic();
		report = new File(dir, "report.pdf");
		SamplePdf.statements(report, 0, true);
		plain = new File(dir, "plain.pdf");
		SamplePdf.plain(plain);
	}

	@Test
	void bulletinGivesTheThreeTablesAsJson() throws Exception {
		String[] tables = new MainProcess().getPDFFormBulletin(report.getPath());
		JSONObject balance = new JSONObject(tables[0]).getJSONObject("合并资产负债表");
		assertEquals("元", balance.getString("单位"));
		assertEquals("人民币", balance.getString("币种"));
		JSONArray rows = balance.getJSONArray("内容");
		assertEquals("[\"项目\",\"期末余额\",\"年初余额\"]", rows.getJSONObject(0).getJSONArray("表格列顺序").toString());
		// Index 0 of 内容 holds the column order, so index 1 is 流动资产： and index 2 is 货币资金 with
		// 1,200,000.00.
		assertEquals("1,200,000.00", rows.getJSONObject(2).getString("期末余额"));
		// The header row becomes the column order, so JSON index 7 is source row 7, 五、净利润, whose
		// current amount is 250,000.00.
		assertEquals("250,000.00", new JSONObject(tables[1]).getJSONObject("合并利润表").getJSONArray("内容").getJSONObject(7).getString("本期金额"));
		assertEquals("经营活动产生的现金流量净额", new JSONObject(tables[2]).getJSONObject("合并现金流量表").getJSONArray("内容").getJSONObject(2).getString("项目"));
		// without the statements each table is null
		assertArrayEquals(new String[3], new MainProcess().getPDFFormBulletin(plain.getPath()));
	}

	@Test
	void longColumnRulesGiveTheSameTables() throws Exception {
		File longRules = new File(dir, "long.pdf");
		// The static flag is reset in finally so the other PDFs keep one column rule per row; both
		// rule styles must yield identical arrays.
		SamplePdf.longRules = true;
		try {
			SamplePdf.statements(longRules, 0, true);
		} finally {
			SamplePdf.longRules = false;
		}
		String[] tables = new MainProcess().getPDFFormBulletin(longRules.getPath());
		JSONArray rows = new JSONObject(tables[0]).getJSONObject("合并资产负债表").getJSONArray("内容");
		assertEquals("货币资金", rows.getJSONObject(2).getString("项目"));
		assertEquals("1,000,000.00", rows.getJSONObject(2).getString("年初余额"));
		assertArrayEquals(new MainProcess().getPDFFormBulletin(report.getPath()), tables);
	}

	@Test
	void treeTableProcessWritesJsonAndHtml() throws Exception {
		MainProcess main = new MainProcess();
		// A null date is passed here; the incomplete-table test passes an explicit one.
		main.TreeTableProcess(report, "T003_json", "一季度报表", "示例股份", "2015", null);
		JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(ConstInfo.datadir, "T003_json").toPath()), "UTF-8"));
		assertEquals("示例股份", json.getString("公司名称"));
		assertTrue(json.getJSONArray("报表内容").getJSONObject(2).has("合并现金流量表"));

		String[] html = new MainProcess().TreeTableProcessTest(report, "", "", "", "");
		assertTrue(html[0].contains("合并资产负债表") && html[0].contains("<td align='center'>货币资金</td>"));
		assertTrue(html[1].contains("合并现金流量表") && html[2].contains("合并利润表"));
		// Without any of the three statements the HTML result is null instead of an array.
		assertNull(new MainProcess().TreeTableProcessTest(plain, "", "", "", ""));
	}

	@Test
	void incompleteTableIsCompletedUnderItsOwnName() throws Exception {
		File noCurrency = new File(dir, "nocurrency.pdf");
		// Passing false drops 币种 from the balance sheet's title block, yet the output is expected
		// to carry 人民币.
		SamplePdf.statements(noCurrency, 0, false);
		new File(ConstInfo.datadir, "T003_part").delete();
		new MainProcess().TreeTableProcess(noCurrency, "T003_part", "一季度报表", "示例股份", "2015",
				new SimpleDateFormat("yyyy-MM-dd").parse("2015-03-31"));
		JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(ConstInfo.datadir, "T003_part").toPath()), "UTF-8"));
		JSONObject balance = json.getJSONArray("报表内容").getJSONObject(0).getJSONObject("合并资产负债表");
		assertEquals("人民币", balance.getString("币种"));
		assertEquals("货币资金", balance.getJSONArray("内容").getJSONObject(2).getString("项目"));
	}

	@Test
	void extractTextByPagePrintsStreamAndTables() throws Exception {
		File oneRow = new File(dir, "onerow.pdf");
		org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument();
		// A one-row table with its top rule at y = 700 checks that a single row still keeps all
		// three columns.
		SamplePdf.page(doc, SamplePdf.font(), SamplePdf.table(new String[][] {SamplePdf.OTHER[1]}, 700));
		doc.save(oneRow.getPath());
		doc.close();
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
		// System.out is swapped for a UTF-8 buffer and restored in finally so later output is not
		// captured.
		System.setOut(new java.io.PrintStream(buf, true, "UTF-8"));
		try {
			ExtractTextByPage.getStream(report, 1);
			ExtractTextByPage.getTextByPage(report, 2);
			ExtractTextByPage.getTextByPage(oneRow, 1);
		} finally {
			System.setOut(out);
		}
		String printed = buf.toString("UTF-8");
		// Each horizontal rule is drawn as a filled rectangle 560 − 60 = 500 wide and 0.5 high,
		// which getStream prints raw.
		assertTrue(printed.contains("500.0 0.5 re f"), printed);
		// Page 2 is the balance sheet; cells are printed joined by three spaces, a bar and three
		// spaces.
		assertTrue(printed.contains("货币资金   |   1,200,000.00   |   1,000,000.00"), printed);
		// a table of one row keeps its columns
		assertTrue(printed.contains("总资产   |   2,500,000.00   |   2,150,000.00"), printed);
	}
}
