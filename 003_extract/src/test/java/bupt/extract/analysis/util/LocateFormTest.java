/*
 * Checks that LocateForm finds a named consolidated statement in PDFs built by SamplePdf and reads
 * its page, unit, currency, range, date and rows. installDic must run before each search so the
 * keyword lists and dictionary sit where the code reads them, and every PDF goes into a fresh
 * temporary folder. The cases cover a missing statement, a table continued on the next page, a
 * spaced title and a two-digit year.
 */
package bupt.extract.analysis.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bupt.extract.analysis.entity.AnalysedForm;
import bupt.extract.analysis.exception.AnalyseException;
import bupt.extract.example.SamplePdf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocateFormTest {
	@TempDir
	File dir;

	@Test
	void locatesTheNamedTableWithItsUnitDateAndCheck() throws Exception {
		SamplePdf.installDic();
		File report = new File(dir, "report.pdf");
		// With no padding the pages are text, balance sheet, income statement and cash flow
		// statement, so the cash flow table is expected on page 4.
		SamplePdf.statements(report, 0, true);
		PDDocument pd = PDDocument.load(report);
		try {
			LocateForm lf = new LocateForm("合并现金流量表");
			ArrayList<AnalysedForm> forms = lf.getHeadForm(pd);
			assertEquals(1, forms.size());
			AnalysedForm form = forms.get(0);
			assertEquals(4, form.getPage());
			assertEquals("元", form.getUnit());
			assertEquals("人民币", form.getCurrency());
			assertEquals(3, form.getRange());
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2015-03-31"), form.getDate());
			assertTrue(form.isQc_field());
			// Eight lines are the header plus seven data rows of the cash flow table, with the
			// financing total at row 6.
			assertEquals(8, form.getForm().getLinenum());
			assertEquals("筹资活动产生的现金流量净额", form.getForm().getContent()[6][0]);
			assertTrue(form.toHtml().contains("<td align='center'>-30,000.00</td>"));

			// the balance sheet lacks the cash flow keyword categories
			AnalysedForm balance = new LocateForm("合并资产负债表").getHeadForm(pd).get(0);
			assertTrue(balance.isQc_field());
			// The balance sheet passes its own check but fails the cash flow locator's checkQC.
			assertFalse(lf.checkQC(balance));
		} finally {
			pd.close();
		}

		File plain = new File(dir, "plain.pdf");
		SamplePdf.plain(plain);
		PDDocument other = PDDocument.load(plain);
		try {
			// A PDF without the title makes getHeadForm throw rather than return an empty list.
			assertThrows(AnalyseException.class, () -> new LocateForm("合并现金流量表").getHeadForm(other));
		} finally {
			other.close();
		}
	}

	@Test
	void tableContinuedOnTheNextPageIsJoinedBeforeTheCheck() throws Exception {
		SamplePdf.installDic();
		File split = new File(dir, "split.pdf");
		SamplePdf.crossPage(split);
		PDDocument pd = PDDocument.load(split);
		try {
			// Six rows sit at the foot of page 1 and six at the top of page 2; joined they give 12
			// lines, the last at index 11, and the page reported is 1.
			AnalysedForm form = new LocateForm("合并资产负债表").getHeadForm(pd).get(0);
			assertEquals(1, form.getPage());
			assertTrue(form.isQc_field());
			assertEquals(12, form.getForm().getLinenum());
			assertEquals("负债和所有者权益总计", form.getForm().getContent()[11][0]);
		} finally {
			pd.close();
		}
	}

	@Test
	void spacedTitleUnderManyLinesAndTwoDigitYearAreRead() throws Exception {
		SamplePdf.installDic();
		File report = new File(dir, "spaced.pdf");
		// Seven text lines come above the title; the date 15年3月31日 is expected to read as
		// 2015-03-31.
		SamplePdf.cashPage(report, 7, "合 并 现 金 流 量 表", "15年3月31日");
		PDDocument pd = PDDocument.load(report);
		try {
			AnalysedForm form = new LocateForm("合并现金流量表").getHeadForm(pd).get(0);
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2015-03-31"), form.getDate());
		} finally {
			pd.close();
		}
	}
}
