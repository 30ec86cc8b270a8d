package dralarel.geld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dralarel.basics.Task;

/**
 * The ledger's load path on a data folder of its own: the first start writes the settings and,
 * with no data file there, the preset currencies and the root category into a new data file; the
 * next start reads both back through DefaultsLoader.confirmSave, as IKgeldStart does.
 */
class LedgerLoadTest {
	@TempDir
	static Path home;

	/**
	 * The first start on the data folder home, as the other tests of the ledger begin too: the
	 * settings and a data file with the preset currencies. True when the settings were written.
	 */
	static boolean firstStart(Path home) {
		System.setProperty("user.home", home.toString());
		Registry.helpTexts = new HelpTexts();
		Registry.program = new MoneyManagerProgram(false);
		// What the first-start setup sets before the settings are written.
		Registry.program.featureFlags = new boolean[20];
		boolean written = Registry.program.writeFile();
		new DefaultsLoader(Registry.program, null).afterLoad();
		return written;
	}

	@Test
	void firstStartDataLoadsOnNextStart() {
		assertTrue(firstStart(home));
		assertTrue(new File(Registry.program.getName() + ".txt").exists());

		// Next start: a new program object and empty tables, loaded from the folder.
		Registry.program = new MoneyManagerProgram(false);
		Registry.initTables();
		assertNull(Registry.currencies.find(2, "EUR"));
		int[] result = { -2 };
		Task session = new Task() {
			@Override
			public void run(int phase) {
				result[0] = phase;
			}
		};
		assertTrue(new DefaultsLoader(Registry.program, null).confirmSave(session));
		Currency euro = (Currency)Registry.currencies.find(2, "EUR");
		assertNotNull(euro);
		assertEquals("Euro", euro.name);
		assertEquals(18, Registry.currencies.size());
		assertNotNull(Registry.categories.find(1, (Object) null));
		assertEquals(1, Registry.categories.size());
	}
}
