/*
 * Writes a program's settings through a small ProjectWorkspace subclass and reads them into a
 * fresh instance, and checks that a data file survives a save attempted before any load. Both
 * tests point user.home at one shared temporary folder, so every settings and data path resolves
 * inside it. The first test fills one Workspace, calls writeFile, then calls loadOrSetup on a
 * second Workspace and compares field by field. The second test leans on the static
 * DataManager.dataLoaded flag and puts its old value back afterwards.
 */
package dralarel.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dralarel.basics.CsvException;
import dralarel.basics.FileException;
import dralarel.basics.SortedIndexList;
import dralarel.basics.Task;
import dralarel.basics.TextFile;

/** The settings file: what writeFile saves, loadOrSetup reads back on the next start. */
class SettingsFileTest {
	@TempDir
	static Path home;

	/** A program's workspace as the ledger's MoneyManagerProgram shapes it, with one line of its own. */
	static class Workspace extends ProjectWorkspace {
		String own = "own data";

		Workspace() {
			super(false, null);
		}

		@Override protected void showIntro(Task callback) { }
		@Override protected void readSection(TextFile file, int section) throws FileException, CsvException { own = file.readLine(); }
		@Override protected void writeSection(TextFile file) { file.write(own + "\n"); }
		@Override public String getName() { return note + "/Test_data"; }
		@Override public String getBaseName() { return "Test"; }
		@Override protected String getProductName() { return "1.0.0"; }
		@Override protected String getTitle() { return "Test program"; }
		@Override protected String getVersionText() { return "Test program 1.0"; }
		@Override protected void onSetupComplete(Task followOn) { }
		@Override protected String getCaption() { return "Test_Archive"; }
		@Override protected int getEditionCount() { return 2; }
		@Override protected String getTemplateName() { return "KEY"; }
		@Override protected String getDataPath() { return "SECRET"; }
		@Override protected HelpHints getFilterSet() { return hints; }

		final HelpHints hints = new HelpHints(30) {
			@Override protected void registerHints() { setHelp(30, "Own hint", "Eigener Hinweis"); }
		};
	}

	@Test
	void savedSettingsLoadOnNextStart() throws Exception {
		// Must come before the first Workspace is built so the settings file is placed under the
		// temporary home.
		System.setProperty("user.home", home.toString());
		Workspace first = new Workspace();
		first.deviceNo = 7;
		first.clientName = "Client";
		first.mode = 0;
		first.authorized = true;
		first.altName = "LIC-1";
		first.encryptedPassword = "sealed";
		first.pinVerified = true;
		first.featureFlags = new boolean[] { true, false, true };
		first.entries[2].x = 40;
		first.entries[2].height = 300;
		first.hints.setShown(2, false);
		first.own = "ledger line";
		assertTrue(first.writeFile());

		Workspace second = new Workspace();
		assertTrue(second.loadOrSetup(null));
		assertEquals(7, second.deviceNo);
		assertEquals("Client", second.clientName);
		assertEquals(0, second.mode);
		assertTrue(second.authorized);
		assertEquals("LIC-1", second.altName);
		assertEquals("sealed", second.encryptedPassword);
		assertFalse(second.featureFlags[1]);
		assertEquals(40, second.entries[2].x);
		assertEquals(300, second.entries[2].height);
		assertFalse(second.hints.isShown(2, true));
		assertEquals("ledger line", second.own);
		// The settings file must exist under the temporary home; the check is waived when the
		// IKPDIR environment variable is set.
		assertTrue(Files.exists(home.resolve("Data/Kippsware/Test_Params.txt")) || System.getenv("IKPDIR") != null);
	}

	/** A save before any load completed (an exit after a failed load) leaves the data file as it was. */
	@Test
	void saveBeforeLoadKeepsDataFile() throws Exception {
		Path data = Files.writeString(home.resolve("Test_data.txt"), "good data\n");
		DataManager manager = new DataManager(new Workspace(), null) {
			// Empty record lists keep the save from depending on any table, so only the dataLoaded
			// check decides the result.
			@Override protected SortedIndexList[] getLoadRecords() { return new SortedIndexList[0]; }
			@Override protected SortedIndexList[] getSaveRecords() { return new SortedIndexList[0]; }
			@Override protected void finishLoad() { }
		};
		// dataLoaded is static and shared with other tests, so its value is saved here and
		// restored in the finally block.
		boolean loaded = DataManager.dataLoaded;
		DataManager.dataLoaded = false;
		try {
			assertFalse(manager.saveDataFile(home.toString()));
		} finally {
			DataManager.dataLoaded = loaded;
		}
		assertEquals("good data\n", Files.readString(data));
	}
}
