/*
 * Exercises the analysis DAOs against a live database and the JSON files they write under
 * ConstInfo.datadir. One DBOperation and its Connection are opened in connect and shared by every
 * test until close disconnects them. Before any test, connect clears pending bulletins and every
 * row whose bulletin id starts with T003, so each run starts from known counts. Tests insert rows
 * with the bulletin helper, drive the DAOs, then check tables through count and written files
 * through jsonFile.
 */
package bupt.extract.analysis.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bupt.extract.example.ConstInfo;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import weibo4j.org.json.JSONObject;

/** Needs MariaDB serving CFDC_SZ at db.example (see the README). */
class DaoTest {
	static DBOperation db;
	static Connection conn;

	@BeforeAll
	static void connect() throws Exception {
		new File(ConstInfo.datadir).mkdirs();
		db = new DBOperation();
		db.connWithDB();
		conn = db.getConn();
		Statement st = conn.createStatement();
		// Removing every pending bulletin, not only test ones, leaves T003_a as the only row with
		// status 0, which is what getPerInfo is expected to return.
		st.executeUpdate("delete from bulletin_table where analysis_status=0 or bulletin_id like 'T003%'");
		// Rows left by earlier runs would otherwise raise the counts asserted below, for example
		// the single analysis_log row expected for T003_a.
		for (String table : new String[] {"analysis_error", "analysis_detail_error", "analysis_log", "temp_table_info", "modify_table_info"}) {
			st.executeUpdate("delete from " + table + " where bulletin_id like 'T003%'");
		}
		st.close();
	}

	@AfterAll
	static void close() {
		db.disconnectWithDB();
	}

	/**
	 * Name, type, year and account date are fixed; later assertions read back 示例股份 and 2013-03-31
	 * from these values.
	 */
	static void bulletin(String id, int status) throws Exception {
		PreparedStatement ps = conn.prepareStatement("insert into bulletin_table(bulletin_id,bulletin_name,bulletin_type,bulletin_year,path,account_date,analysis_status) values(?,'示例股份','一季度报表','2013','/tmp/r.pdf','2013-03-31',?)");
		ps.setString(1, id);
		ps.setInt(2, status);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Returns column 1 of the first row; the query must yield at least one row, which a count(*)
	 * always does.
	 */
	static int count(String sql, String id) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, id);
		ResultSet rs = ps.executeQuery();
		rs.next();
		int n = rs.getInt(1);
		ps.close();
		return n;
	}

	/**
	 * The file is named after the bulletin id and read as UTF-8.
	 */
	static JSONObject jsonFile(String id) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(ConstInfo.datadir, id).toPath()), "UTF-8"));
	}

	@Test
	void analysisResultsGoThroughTheTables() throws Exception {
		bulletin("T003_a", 0);
		// Deleting any earlier file lets the assertFalse below show that this run's writeJson
		// wrote nothing.
		new File(ConstInfo.datadir, "T003_a").delete();
		BulletinInfoDao bulletins = new BulletinInfoDao(db);
		BulletinInfo info = bulletins.getPerInfo();
		assertEquals("T003_a", info.getBulletin_id());
		assertEquals("2013-03-31", info.getAccount_date().toString());

		tempInfoDAO temp = new tempInfoDAO(db);
		DetailErrorInfoDAO errors = new DetailErrorInfoDAO(db);
		String[] names = {"合并现金流量表", "合并资产负债表", "合并利润表"};
		// One temp row per table type 0, 1 and 2, but success is recorded only for types 0 and 1;
		// the test expects status 2 for that state and no file from writeJson.
		for (int type = 0; type < 3; type++) {
			tempInfo t = new tempInfo();
			t.setFile_id("T003_a");
			t.setTable_type(type);
			t.setUnit("元");
			t.setTime(new Date());
			t.setCurrency_type(0);
			t.setRange(3);
			t.setPd_page(type + 2);
			t.setQc(0);
			t.setData("{\"" + names[type] + "\":{\"内容\":[]}}");
			temp.insertAllToDB(t);
			if (type < 2) {
				errors.insertSuccess("T003_a", type);
			}
		}
		assertEquals(2, errors.getStatus("T003_a"));
		errors.writeJson("T003_a", "一季度报表", "示例股份", "2013");
		assertFalse(new File(ConstInfo.datadir, "T003_a").exists());
		// After the extra success for type 6 the expected status becomes 1, and writeJson then
		// writes the file.
		errors.insertSuccess("T003_a", 6);
		assertEquals(1, errors.getStatus("T003_a"));
		errors.writeJson("T003_a", "一季度报表", "示例股份", "2013");
		JSONObject json = jsonFile("T003_a");
		// Packed order differs from type order: type 0 holds the cash flow statement, yet it is
		// expected at index 2 and the balance sheet at index 0.
		assertTrue(json.getJSONArray("报表内容").getJSONObject(0).has("合并资产负债表"));
		assertTrue(json.getJSONArray("报表内容").getJSONObject(2).has("合并现金流量表"));
		assertEquals(1, count("select status from analysis_error where bulletin_id=?", "T003_a"));

		LogInfo log = new LogInfo();
		log.setBulletin_id("T003_a");
		log.setTime(new Date());
		log.setStatus(1);
		new LogInfoDAO(db).writeLog(log);
		assertEquals(1, count("select count(*) from analysis_log where bulletin_id=?", "T003_a"));
		bulletins.setAnalysis("T003_a", new Date(), 1);
		assertEquals(1, count("select analysis_status from bulletin_table where bulletin_id=?", "T003_a"));

		// T003_b has no bulletin row; one error plus one unfound for table 1 is expected to give
		// status 3 and exactly one detail row.
		errors.insertError("T003_b", 1);
		errors.insertUnFound("T003_b", 1);
		assertEquals(3, errors.getStatus("T003_b"));
		assertEquals(1, count("select locate_info from analysis_detail_error where bulletin_id=?", "T003_b"));
	}

	@Test
	void modifiedTablesArePackedIntoJsonFiles() throws Exception {
		bulletin("T003_m", 1);
		PreparedStatement ps = conn.prepareStatement("insert into modify_table_info(bulletin_id,table_type,pd_page,content,json_status) values('T003_m',?,2,?,0)");
		for (int type = 0; type < 3; type++) {
			ps.setInt(1, type);
			ps.setString(2, "{\"内容\":[{\"表格列顺序\":[\"项目\"]},{\"项目\":\"行" + type + "\"}]}");
			ps.executeUpdate();
		}
		ps.close();
		new File(ConstInfo.datadir, "T003_m").delete();
		assertTrue(new ModifyTableInfoDAO(db).packagePerPDF());
		assertEquals("示例股份", jsonFile("T003_m").getString("公司名称"));
		assertEquals(3, count("select count(*) from modify_table_info where json_status=1 and bulletin_id=?", "T003_m"));

		new File(ConstInfo.datadir, "T003_m").delete();
		new ModifyInfoDAO(db).setJSONStatus("T003_m", 0);
		assertTrue(new ModifyInfoDAO(db).selectThreeTable());
		JSONObject json = jsonFile("T003_m");
		JSONObject cash = json.getJSONArray("报表内容").getJSONObject(0).getJSONObject("合并现金流量表");
		assertEquals("2013-03-31", cash.getString("公告日期"));
		assertEquals("行0", cash.getJSONArray("内容").getJSONObject(1).getString("项目"));
		assertEquals(3, count("select count(*) from modify_table_info where json_status=1 and bulletin_id=?", "T003_m"));
		assertFalse(new ModifyInfoDAO(db).selectThreeTable());
	}

	@Test
	void accountComesFromTheSettings() {
		// The property is cleared in finally so later connections in this JVM use the configured
		// password again.
		System.setProperty("cfdc.db.password", "not-the-password");
		try {
			assertThrows(IllegalStateException.class, () -> new DBOperation().connWithDB());
		} finally {
			System.clearProperty("cfdc.db.password");
		}
	}

	/**
	 * Every DAO call on a disconnected DBOperation must return without throwing; getStatus is
	 * still expected to answer 3.
	 */
	@Test
	void lostConnectionIsLoggedNotThrown() throws Exception {
		DBOperation lost = new DBOperation();
		lost.connWithDB();
		lost.disconnectWithDB();
		DetailErrorInfoDAO errors = new DetailErrorInfoDAO(lost);
		errors.insertSuccess("T003_c", 0);
		errors.insertError("T003_c", 0);
		assertEquals(3, errors.getStatus("T003_c"));
		new ModifyInfoDAO(lost).setJSONStatus("T003_c", 1);
		new ModifyTableInfoDAO(lost).setJsonStatus("T003_c", 1);
		new tempInfoDAO(lost).insertPartToDB(new tempInfo());
		new LogInfoDAO(lost).writeLog(new LogInfo());
	}
}
