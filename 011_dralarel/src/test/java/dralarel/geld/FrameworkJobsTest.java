package dralarel.geld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dralarel.basics.FileChooserDialog;
import dralarel.basics.SortedIndexList;
import dralarel.general.LicenceManager;
import dralarel.general.ListContentManager;

/**
 * The framework's jobs (DialogDispatcher, requests 1 to 29) of the ledger, each sent to the
 * LedgerMenu of a program loaded from a data folder of its own, its dialogs answered as a user
 * would.
 */
class FrameworkJobsTest {
	@TempDir
	Path home;
	LedgerMenu session;
	stubs.dralarel.Hosts hosts;

	@BeforeEach
	void start() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			LedgerLoadTest.firstStart(home);
			session = new LedgerMenu(null);
			Registry.factory = new LicenceManager(Registry.program, session, session.defaultDialog);
			session.initialise();
		});
		closeAll();
	}

	@AfterEach
	void stop() throws Exception {
		if (hosts != null) {
			hosts.stop();
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			System.clearProperty("dralarel.sync.url");
		}
		closeAll();
		SwingUtilities.invokeAndWait(() -> session.getController().dispose());
	}

	File dataFile() {
		return new File(Registry.program.getName() + ".txt");
	}

	/** Job 15: checkpoint (4) saves, reload (5) reads the file back, cancel session (3) answered No stays. */
	@Test
	void checkpointReloadAndCancel() throws Exception {
		Registry.currencies.delete(Registry.currencies.find(2, "JPY"));
		SortedIndexList.markChanged();
		send(4, null);
		click(dialog("Checkpoint established"), "Continue");
		assertFalse(Files.readString(dataFile().toPath()).contains("JPY"));
		Registry.currencies.delete(Registry.currencies.find(2, "CAD"));
		send(5, null);
		assertNotNull(Registry.currencies.find(2, "CAD"));
		assertNull(Registry.currencies.find(2, "JPY"));
		send(3, null);
		click(dialog("Cancel session"), "No");
		assertTrue(session.getController().isDisplayable());
	}

	/** Job 16: export a backup (6) with a password of its own, import it (7) as a .kbk. */
	@Test
	void exportAndImportBackup() throws Exception {
		Registry.program.passwordProtected = true;
		File folder = Files.createDirectories(home.resolve("backups")).toFile();
		send(6, null);
		chooseFile(folder);
		JDialog d = dialog("encrypt");
		choose(d, 0, 2);
		type(d, 0, "backup-pass-1");
		click(d, "OK");
		answer("Repeat", "backup-pass-1");
		click(dialog("export"), "OK");
		File[] made = folder.listFiles((dir, name) -> name.startsWith("IKGeld_data") && name.endsWith(".kbk"));
		assertEquals(1, made.length);
		File backup = made[0];
		assertFalse(Files.readString(backup.toPath()).contains("Euro"));
		Registry.currencies.delete(Registry.currencies.find(2, "CAD"));
		// A wrong password gives the password message; the right one imports.
		for (String password : new String[] { "wrong-pass-1", "backup-pass-1" }) {
			send(7, null);
			click(dialog("replaces all data"), "Continue");
			chooseFile(backup);
			d = dialog("How is the backup encrypted");
			choose(d, 0, 2);
			type(d, 0, password);
			click(d, "OK");
			click(dialog(password.startsWith("wrong") ? "could not be imported: Loading was cancelled at the password" : "import"), "Continue");
		}
		assertNotNull(Registry.currencies.find(2, "CAD"));
	}

	/**
	 * Job 17: synchronise (8) with Dropbox, the kind that Options (28) shows and sets, through its
	 * stand-in: authorised with the code of its page, the master copy is made; after a restart of the
	 * stand-in, another device's revision and a local change, the download is merged, checked
	 * (PostingProcessor's stages) and uploaded. With the web sync server (KnetClient)
	 * the licence server refuses and the sync stops; refresh (9) then does nothing unasked.
	 */
	@Test
	void synchronise() throws Exception {
		Path store = home.resolve("hosts");
		startHosts(store);
		MoneyManagerProgram p = Registry.program;
		syncKind(1, 1);
		send(8, null);
		JDialog d = dialog("Choose the sync action");
		choose(d, 0, 0);
		click(d, "Continue");
		d = dialog("Dropbox Authorisation");
		type(d, 0, dropboxCode(hosts.proxyPort()));
		click(d, "Authorise");
		click(dialog("master copy has been created"), "Close");
		File copy = store.resolve("dropbox/ikgeld_data.txt").toFile();
		assertTrue(Files.readString(copy.toPath()).contains("Euro"));
		assertNotNull(p.accountNo);
		String first = p.sequenceNo;
		// A new stand-in, as each run.sh starts, still takes the token stored at authorisation.
		hosts.stop();
		startHosts(store);

		p.sequenceNo = "another device's";
		Registry.currencies.delete(Registry.currencies.find(2, "CAD"));
		SortedIndexList.markChanged();
		SortedIndexList.setNotified(true);
		send(8, null);
		d = dialog("Choose the sync action");
		choose(d, 0, 0);
		click(d, "Continue");
		click(dialog("Upload complete"), "Close");
		assertNotEquals(first, p.sequenceNo);
		assertFalse(Files.readString(copy.toPath()).contains("CAD"));

		syncKind(1, 0);
		p.altName = "KEY-1";
		p.hashValue = "unregistered";
		p.checksum = "user";
		send(8, null);
		d = dialog("Choose the sync action");
		choose(d, 0, 0);
		click(d, "Continue");
		click(dialog("not registered"), "Close");
		assertFalse(p.resetRequired);
		send(9, null);
		assertEquals("", openTexts());
	}

	/** Starts the stand-in hosts with their state in store, reached as run.sh's settings do. */
	void startHosts(Path store) throws Exception {
		hosts = stubs.dralarel.Hosts.start(store, 0);
		Path trust = home.resolve("hosts.p12");
		if (!Files.exists(trust))
			Files.copy(getClass().getResourceAsStream("/hosts.p12"), trust);
		System.setProperty("javax.net.ssl.trustStore", trust.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(hosts.proxyPort()));
		System.setProperty("dralarel.sync.url", "http://127.0.0.1:" + hosts.plainPort() + "/scripts");
	}

	/** Options (28): the sync kind shown is the one that the sync uses (0 web, 1 Dropbox); the one chosen is set (hints kept off). */
	void syncKind(int shown, int chosen) throws Exception {
		send(28, null);
		JDialog d = dialog("Options");
		assertEquals(shown, find(d, JComboBox.class, new ArrayList<>()).get(0).getSelectedIndex());
		choose(d, 0, chosen);
		choose(d, 1, 2);
		click(d, "OK");
	}

	/** What the user's browser shows on the Dropbox authorisation page: the code to paste. */
	static String dropboxCode(int proxyPort) throws Exception {
		java.net.URL page = new java.net.URL(
				"https://www.dropbox.com/oauth2/authorize?client_id=YOUR_APP_KEY&response_type=code&token_access_type=offline");
		java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", proxyPort));
		javax.net.ssl.HttpsURLConnection browser = (javax.net.ssl.HttpsURLConnection) page.openConnection(proxy);
		// A context of its own reads the trust store now, whatever another test's earlier connection set up.
		javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
		tls.init(null, null, null);
		browser.setSSLSocketFactory(tls.getSocketFactory());
		try (var in = browser.getInputStream()) {
			String html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("<code id=\"code\">([^<]*)").matcher(html);
			assertTrue(m.find(), html);
			return m.group(1);
		}
	}

	/** Job 18: the debug trace (10) on and off; the data folder moved (11), then the file found there loaded. */
	@Test
	void debugTraceAndDataFolder() throws Exception {
		assertTrue(Registry.program.loadOrSetup(null));
		send(10, null);
		assertTrue(new dralarel.basics.Diagnostics().isDebugging());
		send(10, null);
		assertFalse(new dralarel.basics.Diagnostics().isDebugging());
		try (var files = Files.walk(home)) {
			assertTrue(files.anyMatch(f -> f.toString().endsWith("_Trace.txt") && read(f).contains("Debug Trace - resumed")));
		}
		String first = Registry.program.note;
		File moved = Files.createDirectories(home.resolve("moved")).toFile();
		send(11, null);
		chooseFile(moved);
		click(dialog("data folder has been moved"), "OK");
		assertEquals(moved.getPath(), Registry.program.note);
		assertTrue(new File(moved, "IKGeld_data.txt").exists());
		Registry.currencies.delete(Registry.currencies.find(2, "CAD"));
		send(11, null);
		chooseFile(new File(first));
		JDialog d = dialog("already holds a data file");
		choose(d, 0, 1);
		click(d, "OK");
		click(dialog("data of the folder has been loaded"), "OK");
		assertEquals(first, Registry.program.note);
		assertNotNull(Registry.currencies.find(2, "CAD"));
	}

	/** Job 19: a custom attribute added to the entries (12), then deleted (13). */
	@Test
	void customAttributes() throws Exception {
		send(12, null);
		JDialog d = dialog("Select an attribute");
		choose(d, 0, 0);
		click(d, "OK");
		d = dialog("Transaction attributes");
		type(d, 0, "Receipt");
		choose(d, 0, 0);
		click(d, "OK");
		assertNotNull(Transaction.option.find(1, "Receipt"));
		send(13, null);
		d = dialog("Select an attribute");
		choose(d, 0, 0);
		click(d, "OK");
		d = dialog("Transaction attributes");
		JComboBox<?> names = find(d, JComboBox.class, new ArrayList<>()).get(0);
		for (int i = 0; i < names.getItemCount(); i++)
			if ("Receipt".equals(names.getItemAt(i)))
				choose(d, 0, i);
		click(d, "Delete");
		d = dialog("Receipt");
		SwingUtilities.invokeAndWait(find(d, AbstractButton.class, new ArrayList<>()).get(0)::doClick);
		assertNull(Transaction.option.find(1, "Receipt"));
	}

	/**
	 * Job 19: a custom field (CustomFieldList) set on an entry survives a checkpoint (4) and reload (5);
	 * a ledger filter (57, ListContentManager) on its value keeps that entry, drops another, and is
	 * read back from the settings.
	 */
	@Test
	void customFieldsOnEntriesAndFilters() throws Exception {
		send(12, null);
		click(dialog("Select an attribute"), "OK");
		JDialog d = dialog("Transaction attributes");
		type(d, 0, "Receipt");
		click(d, "OK");
		Account giro = new Account();
		giro.name = "Giro";
		giro.currency = Registry.currencies.getDefaultCurrency();
		giro.openingDate = new dralarel.basics.DateValue();
		Registry.accounts.add(giro);
		Payee shop = new Payee();
		shop.name = "Shop";
		Registry.payees.add(shop);
		for (int amount : new int[] { -1250, -500 }) {
			Transaction tx = new Transaction();
			tx.date = new dralarel.basics.DateValue();
			tx.account = giro;
			tx.reference = shop.key;
			tx.splits = new Split[] { tx.newSplit(0) };
			tx.splits[0].amount = amount;
			tx.splits[0].target = Registry.categories.find(1, (Object) null);
			tx.splits[0].targetIndex = -1;
			Registry.transactions.add(tx);
			if (amount == -1250)
				SwingUtilities.invokeLater(() -> tx.settings.editFields(Transaction.option, new dralarel.basics.Task() {
					@Override
					public void run(int phase) {
					}
				}, session.defaultDialog));
		}
		pick(dialog("Field"), "Receipt");
		d = dialog("Any value");
		type(d, 0, "R-0042");
		click(d, "OK");
		send(4, null);
		click(dialog("Checkpoint established"), "Continue");
		send(5, null);
		Transaction tagged = null, other = null;
		for (Transaction tx : LedgerJobsATest.entries((Account) Registry.accounts.find(0, giro.key)))
			if (tx.settings.isEmpty())
				other = tx;
			else
				tagged = tx;
		assertEquals("R-0042", tagged.settings.get(0).getValue());
		send(57, null);
		d = dialog("Select operation required");
		choose(d, 0, 0);
		click(d, "OK");
		pick(dialog("Name of the new filter"), "Receipt");
		d = dialog("Any value");
		type(d, 0, "R-0042");
		click(d, "OK");
		FilterDialog stored = new FilterDialog(session.defaultDialog, (Account) null);
		for (ListContentManager filter : new ListContentManager[] { session.ledger, stored }) {
			assertTrue(filter.accepts(tagged));
			assertFalse(filter.accepts(other));
		}
	}

	/** Chooses the named item in the dialog's first list and confirms. */
	void pick(JDialog d, String item) throws Exception {
		JComboBox<?> box = find(d, JComboBox.class, new ArrayList<>()).get(0);
		for (int i = 0; i < box.getItemCount(); i++)
			if (item.equals(box.getItemAt(i)))
				choose(d, 0, i);
		click(d, "OK");
	}

	/** Job 20: a window opened (14), brought to the front (16) and closed (15); site name and web address (17); open it (18). */
	@Test
	void windowsAndWebAddress() throws Exception {
		send(14, null);
		dralarel.general.InfoWindow about = null;
		for (Window w : Window.getWindows())
			if (w instanceof dralarel.general.AboutDialog && w.isShowing())
				about = (dralarel.general.AboutDialog) w;
		assertNotNull(about);
		send(16, about);
		assertTrue(about.isShowing());
		SwingUtilities.invokeAndWait(about::requestClose);
		assertFalse(about.isDisplayable());
		assertEquals(about.getWidth(), Registry.program.entries[14].width);

		Object[] site = { "My bank", "bank.example/login" };
		send(17, site);
		JDialog d = dialog("Edit web address");
		type(d, 1, "http://bank.example/login?a=1");
		click(d, "OK");
		assertEquals("http://bank.example/login?a=1", site[1]);

		String record = System.getenv("BROWSER_RECORD");
		send(18, new String[] { "My bank", "http://bank.example/login?a=1" });
		if (record == null || !new File(record).exists())
			click(dialog("Cannot open URL http://bank.example/login?a=1"), "OK");
		else
			for (int i = 0; !Files.readString(Path.of(record)).contains("http://bank.example/login?a=1"); i++) {
				assertTrue(i < 100, "the browser was not given the address");
				Thread.sleep(100);
			}
	}

	/** Job 15: save and exit (1) and exit (2) end the program (in a program of their own) after saving the data. */
	@Test
	void saveAndExit() throws Exception {
		for (String request : new String[] { "1", "2" }) {
			Path folder = Files.createDirectories(home.resolve("exit" + request));
			Process exit = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
					System.getProperty("java.class.path"), ExitRun.class.getName(), folder.toString(), request)
					.inheritIO().start();
			assertTrue(exit.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
			assertEquals(0, exit.exitValue());
			try (var files = Files.walk(folder)) {
				assertTrue(files.anyMatch(f -> f.endsWith("IKGeld_data.txt") && !read(f).contains("JPY")));
			}
		}
	}

	/** The program of saveAndExit: deletes a currency, then sends the request and answers its dialogs. */
	static class ExitRun {
		public static void main(String[] args) throws Exception {
			FrameworkJobsTest run = new FrameworkJobsTest();
			run.home = Path.of(args[0]);
			run.start();
			Registry.currencies.delete(Registry.currencies.find(2, "JPY"));
			run.send(Integer.parseInt(args[1]), null);
			if (args[1].equals("2"))
				run.click(run.dialog("Do you really want to exit?"), "Exit");
			Thread.sleep(30000);
			System.exit(3);
		}
	}

	/** Job 21: show the password after the PIN (21), change the PIN (22), change and remove the password (23), purchase (29). */
	@Test
	void securityAndPurchase() throws Exception {
		MoneyManagerProgram p = Registry.program;
		p.passwordProtected = true;
		p.password = "secret123";
		p.pin = "123456";
		send(21, null);
		enter(dialog("Enter the PIN"), "123456");
		click(dialog("The password is: secret123"), "OK");
		send(22, null);
		enter(dialog("Enter the PIN"), "123456");
		answer("New PIN", "654321");
		answer("Repeat the PIN", "654321");
		click(dialog("PIN has been changed"), "OK");
		assertEquals("654321", p.pin);
		send(23, null);
		click(dialog("Change the password?"), "Yes");
		enter(dialog("Enter the PIN"), "654321");
		answer("New password", "short");
		click(dialog("8 to 40"), "OK");
		// Shown again after the error, its entry is drawn, not covered.
		JDialog d = dialog("New password");
		JTextField entry = find(d, JTextField.class, new ArrayList<>()).get(0);
		java.awt.Point at = SwingUtilities.convertPoint(entry, 1, 1, d.getContentPane());
		assertEquals(entry, SwingUtilities.getDeepestComponentAt(d.getContentPane(), at.x, at.y));
		type(d, 0, "changed-pass");
		click(d, "Continue");
		answer("Repeat the password", "changed-pass");
		click(dialog("password has been changed"), "OK");
		assertEquals("changed-pass", p.password);
		send(23, null);
		click(dialog("Change the password?"), "Yes");
		enter(dialog("Enter the PIN"), "654321");
		click(dialog("New password"), "Continue");
		click(dialog("Remove"), "Yes");
		closeAll();
		assertNull(p.password);
		assertNull(p.pin);
		send(29, null);
		click(dialog("Purchase a licence?"), "Yes");
		click(dialog("No licence found"), "OK");
		assertFalse(p.resetRequired);
		// Info > Licence management (6): the refusal, when closed, offers the purchase (29).
		SwingUtilities.invokeAndWait(() -> ((HelpWindow2) session.getController()).dispatch(6, null, null, session.defaultDialog));
		click(dialog("No licence found"), "OK");
		click(dialog("Purchase a licence?"), "No");
	}

	/**
	 * Job 21 and the start: a password and PIN set (23) and saved (4), with automatic rates on;
	 * the next start loads after the PIN and then fetches the ECB's rates.
	 */
	@Test
	void startWithPinFetchesRates() throws Exception {
		MoneyManagerProgram p = Registry.program;
		p.passwordProtected = p.administrator = p.trackDevices = true;
		send(23, null);
		click(dialog("Change the password?"), "Yes");
		answer("New password", "start-pass-1");
		answer("Repeat the password", "start-pass-1");
		click(dialog("needs a PIN"), "Continue");
		answer("New PIN", "123456");
		answer("Repeat the PIN", "123456");
		click(dialog("have been set"), "OK");
		send(4, null);
		click(dialog("Checkpoint established"), "Continue");
		startHosts(home.resolve("hosts"));
		int[] started = { -2 };
		SwingUtilities.invokeAndWait(() -> {
			Registry.program = new MoneyManagerProgram(false);
			Registry.initTables();
			assertFalse(new DefaultsLoader(Registry.program, session.defaultDialog).confirmSave(new dralarel.basics.Task() {
				@Override
				public void run(int phase) {
					started[0] = phase;
				}
			}));
		});
		enter(dialog("Enter the PIN"), "123456");
		for (int i = 0; started[0] == -2; i++) {
			assertTrue(i < 100, "the start did not go on");
			Thread.sleep(100);
		}
		assertEquals(1.1f, ((Currency) Registry.currencies.find(2, "USD")).rate, 0.0001f);
	}

	/** Types the text into the dialog with these words and continues. */
	void answer(String words, String text) throws Exception {
		JDialog d = dialog(words);
		type(d, 0, text);
		click(d, "Continue");
	}

	static String read(Path f) {
		try {
			return Files.readString(f);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** Sends a request as a menu item does, on the event thread. */
	void send(int request, Object payload) throws Exception {
		SwingUtilities.invokeLater(() -> session.dispatch(request, null, payload, session.defaultDialog));
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** The showing dialog whose texts hold the given words (ignoring case), waited for up to 10 s. */
	JDialog dialog(String words) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && texts(w).toLowerCase().contains(words.toLowerCase()))
					return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with \"" + words + "\"; open: " + openTexts());
	}

	String openTexts() {
		StringBuilder s = new StringBuilder();
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				s.append('[').append(texts(w)).append(']');
		return s.toString();
	}

	static String texts(Component c) {
		StringBuilder s = new StringBuilder();
		if (c instanceof JDialog)
			s.append(((JDialog) c).getTitle()).append(' ');
		if (c instanceof JTextArea)
			s.append(((JTextArea) c).getText()).append(' ');
		if (c instanceof javax.swing.JLabel)
			s.append(((javax.swing.JLabel) c).getText()).append(' ');
		if (c instanceof AbstractButton)
			s.append(((AbstractButton) c).getText()).append(' ');
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				s.append(texts(child));
		return s.toString();
	}

	static <T> List<T> find(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				find(child, type, found);
		return found;
	}

	void click(JDialog d, String button) throws Exception {
		for (AbstractButton b : find(d, AbstractButton.class, new ArrayList<>()))
			if (button.equals(b.getText())) {
				SwingUtilities.invokeLater(b::doClick);
				SwingUtilities.invokeAndWait(() -> { });
				return;
			}
		throw new AssertionError("no button " + button + " in " + texts(d));
	}

	/** Types into the n-th editable text entry. */
	void type(JDialog d, int n, String text) throws Exception {
		List<JTextField> fields = new ArrayList<>();
		for (JTextField f : find(d, JTextField.class, new ArrayList<>()))
			if (f.isEditable() && !(SwingUtilities.getAncestorOfClass(JComboBox.class, f) != null))
				fields.add(f);
		SwingUtilities.invokeAndWait(() -> fields.get(n).setText(text));
	}

	/** Types into the dialog's one text entry and presses Enter. */
	void enter(JDialog d, String text) throws Exception {
		JTextField field = find(d, JTextField.class, new ArrayList<>()).get(0);
		SwingUtilities.invokeLater(() -> {
			field.setText(text);
			field.postActionEvent();
		});
		SwingUtilities.invokeAndWait(() -> { });
	}

	void choose(JDialog d, int n, int index) throws Exception {
		JComboBox<?> box = find(d, JComboBox.class, new ArrayList<>()).get(n);
		SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(index));
	}

	/** Picks a file or folder in the open file chooser and approves it. */
	void chooseFile(File file) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing()) {
					List<JFileChooser> choosers = find(w, JFileChooser.class, new ArrayList<>());
					if (!choosers.isEmpty()) {
						JFileChooser chooser = choosers.get(0);
						SwingUtilities.invokeLater(() -> {
							chooser.setSelectedFile(file);
							chooser.approveSelection();
						});
						SwingUtilities.invokeAndWait(() -> { });
						return;
					}
				}
			Thread.sleep(50);
		}
		throw new AssertionError("no file chooser");
	}

	static void closeAll() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog)
					w.dispose();
		});
	}

	/** A file chooser in multiple selection mode hands the approved files to its callback. */
	@Test
	void chooseSeveralFiles() throws Exception {
		File a = Files.writeString(home.resolve("a.txt"), "a").toFile();
		File b = Files.writeString(home.resolve("b.txt"), "b").toFile();
		List<File> chosen = new ArrayList<>();
		SwingUtilities.invokeLater(() -> new FileChooserDialog("Files", home.toString(), false, 2,
				(result, chooser) -> chosen.addAll(List.of(chooser.getSelectedFiles())), session.defaultDialog).show());
		JFileChooser chooser = null;
		for (int i = 0; i < 200 && chooser == null; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w.isShowing() && !find(w, JFileChooser.class, new ArrayList<>()).isEmpty())
					chooser = find(w, JFileChooser.class, new ArrayList<>()).get(0);
		JFileChooser shown = chooser;
		SwingUtilities.invokeAndWait(() -> {
			shown.setSelectedFiles(new File[] { a, b });
			shown.approveSelection();
		});
		assertEquals(List.of(a, b), chosen);
	}
}
