package bupt.extract.example;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDStream;

/**
 * Makes report PDFs for the tests and the start commands, with this module's PDFBox: a page of
 * text, then the three consolidated statements on pages of their own, each a title block over a
 * ruled table (horizontal rules as thin filled rectangles, vertical rules as stroked lines per row).
 * Text uses a Type0 font with Identity-H codes equal to Unicode and a ToUnicode map, not embedded.
 * Usage: SamplePdf statements|long|plain OUT.pdf [pages before the statements]; long draws each column
 * rule as one stroke over the table's height.
 */
public class SamplePdf {

	static boolean longRules;

	static final String[][] BALANCE = {
		{"项目", "期末余额", "年初余额"},
		{"流动资产：", "", ""},
		{"货币资金", "1,200,000.00", "1,000,000.00"},
		{"应收账款", "300,000.00", "250,000.00"},
		{"流动资产合计", "1,500,000.00", "1,250,000.00"},
		{"资产总计", "2,500,000.00", "2,150,000.00"},
		{"短期借款", "400,000.00", "350,000.00"},
		{"负债合计", "900,000.00", "800,000.00"},
		{"实收资本（或股本）", "1,000,000.00", "1,000,000.00"},
		{"未分配利润", "600,000.00", "350,000.00"},
		{"所有者权益合计", "1,600,000.00", "1,350,000.00"},
		{"负债和所有者权益总计", "2,500,000.00", "2,150,000.00"}};
	static final String[][] INCOME = {
		{"项目", "本期金额", "上期金额"},
		{"一、营业总收入", "800,000.00", "700,000.00"},
		{"其中：营业收入", "800,000.00", "700,000.00"},
		{"二、营业总成本", "500,000.00", "450,000.00"},
		{"三、营业利润", "300,000.00", "250,000.00"},
		{"四、利润总额", "310,000.00", "255,000.00"},
		{"减：所得税费用", "60,000.00", "50,000.00"},
		{"五、净利润", "250,000.00", "205,000.00"}};
	static final String[][] CASH = {
		{"项目", "本期金额", "上期金额"},
		{"一、经营活动产生的现金流量：", "", ""},
		{"经营活动产生的现金流量净额", "280,000.00", "230,000.00"},
		{"二、投资活动产生的现金流量：", "", ""},
		{"投资活动产生的现金流量净额", "-50,000.00", "-40,000.00"},
		{"三、筹资活动产生的现金流量：", "", ""},
		{"筹资活动产生的现金流量净额", "-30,000.00", "-20,000.00"},
		{"四、现金及现金等价物净增加额", "200,000.00", "170,000.00"}};
	static final String[][] OTHER = {
		{"项目", "本报告期末", "上年度末"},
		{"总资产", "2,500,000.00", "2,150,000.00"},
		{"净资产", "1,600,000.00", "1,350,000.00"}};

	public static void main(String[] args) throws Exception {
		int pad = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		longRules = "long".equals(args[0]);
		if ("plain".equals(args[0])) {
			plain(new File(args[1]));
		} else {
			statements(new File(args[1]), pad, true);
		}
	}

	/**
	 * 1 + pad pages of text, then the balance sheet, the income statement and the cash flow
	 * statement; without currency the balance sheet's title block lacks its currency.
	 */
	public static void statements(File out, int pad, boolean currency) throws Exception {
		PDDocument doc = new PDDocument();
		COSDictionary font = font();
		page(doc, font, text("示例股份有限公司2015年第一季度报告", 60, 780));
		for (int i = 0; i < pad; i++) {
			page(doc, font, text("第" + (i + 2) + "页 正文", 60, 780));
		}
		String balance = statement("合并资产负债表", "2015年3月31日", BALANCE);
		if (!currency) {
			balance = balance.replace(text(HEAD, 60, 724), text("编制单位：示例股份有限公司    单位：元", 60, 724));
		}
		page(doc, font, balance);
		page(doc, font, statement("合并利润表", "2015年1-3月", INCOME));
		page(doc, font, statement("合并现金流量表", "2015年1-3月", CASH));
		doc.save(out.getPath());
		doc.close();
	}

	/** Text and a ruled table that is none of the three statements. */
	public static void plain(File out) throws Exception {
		PDDocument doc = new PDDocument();
		page(doc, font(), text("示例股份有限公司2015年第一季度报告", 60, 780) + statement("主要会计数据", "2015年3月31日", OTHER));
		doc.save(out.getPath());
		doc.close();
	}

	static final String HEAD = "编制单位：示例股份有限公司    单位：元    币种：人民币";

	static String statement(String name, String date, String[][] rows) {
		return text(name, 250, 760) + text(date, 260, 742) + text(HEAD, 60, 724) + table(rows, 710)
			+ text("法定代表人：张三    主管会计工作负责人：李四", 60, 710 - rows.length * 20 - 30);
	}

	/** A ruled table of three columns whose top rule is at y = top. */
	static String table(String[][] rows, float top) {
		StringBuilder sb = new StringBuilder();
		float rowH = 20;
		float[] xs = {60, 300, 430, 560};
		sb.append("0.5 w\n");
		for (int r = 0; r <= rows.length; r++) {
			sb.append(xs[0]).append(' ').append(top - r * rowH - 0.25f).append(' ')
				.append(xs[3] - xs[0]).append(" 0.5 re f\n");
		}
		for (int r = 0; r < rows.length; r++) {
			for (float x : xs) {
				if (!longRules || r == 0) {
					sb.append(x).append(' ').append(top - r * rowH).append(" m ")
						.append(x).append(' ').append(top - (longRules ? rows.length : r + 1) * rowH).append(" l S\n");
				}
			}
			for (int c = 0; c < 3; c++) {
				sb.append(text(rows[r][c], xs[c] + 4, top - r * rowH - 14));
			}
		}
		return sb.toString();
	}

	/** The balance sheet split over two pages: assets at the foot of the first, the rest on top of the second. */
	public static void crossPage(File out) throws Exception {
		PDDocument doc = new PDDocument();
		COSDictionary font = font();
		page(doc, font, text("合并资产负债表", 250, 760) + text("2015年3月31日", 260, 742) + text(HEAD, 60, 724)
			+ table(java.util.Arrays.copyOfRange(BALANCE, 0, 6), 150));
		page(doc, font, table(java.util.Arrays.copyOfRange(BALANCE, 6, BALANCE.length), 780));
		doc.save(out.getPath());
		doc.close();
	}

	/** One page: the given number of text lines, then the cash flow statement under the given title and date. */
	public static void cashPage(File out, int lines, String name, String date) throws Exception {
		PDDocument doc = new PDDocument();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines; i++) {
			sb.append(text("正文第" + (i + 1) + "行", 60, 830 - i * 10));
		}
		page(doc, font(), sb + statement(name, date, CASH));
		doc.save(out.getPath());
		doc.close();
	}

	/** Puts the shipped keyword lists and dictionary where the code reads them, and makes the output folder. */
	public static void installDic() throws Exception {
		java.nio.file.Path from = java.nio.file.Paths.get(SamplePdf.class.getResource("/json/dic").toURI());
		java.nio.file.Path to = java.nio.file.Paths.get(ConstInfo.hashpath).getParent();
		try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from)) {
			for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
				java.nio.file.Path t = to.resolve(from.relativize(f).toString());
				if (java.nio.file.Files.isDirectory(f)) {
					java.nio.file.Files.createDirectories(t);
				} else {
					java.nio.file.Files.copy(f, t, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		java.nio.file.Files.createDirectories(java.nio.file.Paths.get(ConstInfo.datadir));
	}

	static String text(String s, float x, float y) {
		if (s.isEmpty()) {
			return "";
		}
		StringBuilder hex = new StringBuilder();
		for (char ch : s.toCharArray()) {
			hex.append(String.format("%04X", (int) ch));
		}
		return "BT /F1 9 Tf 1 0 0 1 " + x + " " + y + " Tm <" + hex + "> Tj ET\n";
	}

	static void page(PDDocument doc, COSDictionary font, String content) throws Exception {
		PDPage page = new PDPage(PDPage.PAGE_SIZE_A4);
		PDResources res = new PDResources();
		COSDictionary fonts = new COSDictionary();
		fonts.setItem(COSName.getPDFName("F1"), font);
		res.getCOSDictionary().setItem(COSName.FONT, fonts);
		page.setResources(res);
		page.setContents(new PDStream(doc, new ByteArrayInputStream(content.getBytes(StandardCharsets.ISO_8859_1)), false));
		doc.addPage(page);
	}

	/** Type0 font: two-byte codes equal to the Unicode value, half width for ASCII, full width else. */
	static COSDictionary font() throws Exception {
		COSDictionary desc = new COSDictionary();
		desc.setName(COSName.TYPE, "FontDescriptor");
		desc.setName("FontName", "SampleSong");
		desc.setInt("Flags", 4);
		COSArray bbox = new COSArray();
		for (int v : new int[] {0, -120, 1000, 880}) {
			bbox.add(COSInteger.get(v));
		}
		desc.setItem("FontBBox", bbox);
		desc.setInt("ItalicAngle", 0);
		desc.setInt("Ascent", 880);
		desc.setInt("Descent", -120);
		desc.setInt("CapHeight", 700);
		desc.setInt("StemV", 80);

		COSDictionary info = new COSDictionary();
		info.setString("Registry", "Adobe");
		info.setString("Ordering", "Identity");
		info.setInt("Supplement", 0);

		COSDictionary cid = new COSDictionary();
		cid.setName(COSName.TYPE, "Font");
		cid.setName(COSName.SUBTYPE, "CIDFontType2");
		cid.setName(COSName.BASE_FONT, "SampleSong");
		cid.setItem("CIDSystemInfo", info);
		cid.setItem(COSName.FONT_DESC, desc);
		cid.setInt("DW", 1000);
		COSArray w = new COSArray();
		w.add(COSInteger.get(32));
		w.add(COSInteger.get(126));
		w.add(COSInteger.get(500));
		cid.setItem(COSName.W, w);
		cid.setName("CIDToGIDMap", "Identity");

		StringBuilder cmap = new StringBuilder("/CIDInit /ProcSet findresource begin\n12 dict begin\nbegincmap\n"
			+ "/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def\n"
			+ "/CMapName /Sample-UCS def\n/CMapType 2 def\n1 begincodespacerange\n<0000> <FFFF>\nendcodespacerange\n");
		for (int hi = 0; hi < 256; hi += 64) {
			cmap.append("64 beginbfrange\n");
			for (int h = hi; h < hi + 64; h++) {
				cmap.append(String.format("<%02X00> <%02XFF> <%02X00>\n", h, h, h));
			}
			cmap.append("endbfrange\n");
		}
		cmap.append("endcmap\nCMapName currentdict /CMap defineresource pop\nend\nend\n");
		COSStream toUnicode = new COSStream(new org.apache.pdfbox.io.RandomAccessBuffer());
		java.io.OutputStream os = toUnicode.createUnfilteredStream();
		os.write(cmap.toString().getBytes(StandardCharsets.ISO_8859_1));
		os.close();

		COSDictionary type0 = new COSDictionary();
		type0.setName(COSName.TYPE, "Font");
		type0.setName(COSName.SUBTYPE, "Type0");
		type0.setName(COSName.BASE_FONT, "SampleSong");
		type0.setName(COSName.ENCODING, "Identity-H");
		COSArray desc2 = new COSArray();
		desc2.add(cid);
		type0.setItem(COSName.DESCENDANT_FONTS, desc2);
		type0.setItem(COSName.TO_UNICODE, toUnicode);
		return type0;
	}
}
