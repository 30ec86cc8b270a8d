package dralarel.geld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import dralarel.general.LicenceManager;

/**
 * Ledger jobs 1 to 7, run through LedgerMenu as IKgeldStart joins it: the program's load
 * path on a data folder of its own, then each job dispatched as its menu does, its dialogs filled
 * in and confirmed, and its result read from the ledger's tables.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LedgerJobsATest {
	@TempDir
	static Path home;
	static LedgerMenu session;

	@BeforeAll
	static void start() throws Exception {
		onEdt(() -> {
			// First start: the settings and a data file with the preset currencies.
			LedgerLoadTest.firstStart(home);
			// Next start, as IKgeldStart.run does it.
			session = new LedgerMenu(null);
			Registry.program = new MoneyManagerProgram(false);
			Registry.factory = new LicenceManager(Registry.program, session, session.defaultDialog);
			Registry.helpTexts = new HelpTexts();
			Registry.initTables();
			assertTrue(new DefaultsLoader(Registry.program, session.defaultDialog).confirmSave(new StartActionHandler(null, session, session.defaultDialog)));
			DefaultsLoader.dataLoaded = true;
			session.initialise();
			Registry.program.flagsEnabled = false;
		});
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void dispatch(int request, Object payload) throws Exception {
		onEdt(() -> session.dispatch(request, null, payload, null));
	}

	/** The open dialog with this title. */
	static JDialog dialog(String title) {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
				return (JDialog) w;
		String open = "";
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				open += " | " + ((JDialog) w).getTitle() + ": " + texts(w);
		throw new AssertionError("no dialog " + title + open);
	}

	/** The field in the given row of a dialog's form. */
	@SuppressWarnings("unchecked")
	static <T extends Component> T field(JDialog d, int row) {
		Container form = (Container) ((Container) d.getContentPane()).getComponent(1);
		GridBagLayout layout = (GridBagLayout) form.getLayout();
		for (Component c : form.getComponents())
			if (layout.getConstraints(c).gridy == row && layout.getConstraints(c).gridx == 1)
				return (T) c;
		throw new AssertionError("no field in row " + row);
	}

	static void type(JDialog d, int row, String text) {
		((JTextField) field(d, row)).setText(text);
	}

	static void choose(JDialog d, int row, int index) {
		((JComboBox<?>) field(d, row)).setSelectedIndex(index);
	}

	static void press(JDialog d, String button) throws Exception {
		AbstractButton b = find(d, button);
		assertNotNull(b, button + " in " + d.getTitle() + ": " + texts(d));
		onEdt(() -> b.doClick());
	}

	static AbstractButton find(Container c, String text) {
		for (Component x : c.getComponents()) {
			if (x instanceof AbstractButton && !(x instanceof JCheckBox) && text.equals(((AbstractButton) x).getText()))
				return (AbstractButton) x;
			if (x instanceof Container) {
				AbstractButton b = find((Container) x, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Selects the row of a window's table whose first column reads the text. */
	static void select(Container c, String text) throws Exception {
		onEdt(() -> {
			JTable table = LedgerJobsBTest.parts(c, JTable.class, new java.util.ArrayList<>()).get(0);
			for (int row = 0; row < table.getRowCount(); row++)
				if (text.equals(((dralarel.basics.TableCell) table.getValueAt(row, 0)).text))
					table.setRowSelectionInterval(row, row);
		});
	}

	static String texts(Container c) {
		String s = "";
		for (Component x : c.getComponents())
			s += x instanceof javax.swing.text.JTextComponent ? "[" + ((javax.swing.text.JTextComponent) x).getText() + "]"
					: x instanceof javax.swing.JLabel ? "<" + ((javax.swing.JLabel) x).getText() + ">" : x instanceof Container ? texts((Container) x) : "";
		return s;
	}

	@Test
	@Order(1)
	void options() throws Exception {
		dispatch(28, null);
		JDialog d = dialog("Options");
		((JCheckBox) field(d, 6)).setSelected(true);
		choose(d, 8, 2);
		choose(d, 10, 1);
		press(d, "OK");
		assertTrue(Registry.program.trackDevices);
		assertFalse(Registry.program.flagsEnabled);
		assertEquals(1, dralarel.basics.Messages.getLanguage());
		dralarel.basics.Messages.setLanguage(0);
	}

	@Test
	@Order(2)
	void currencies() throws Exception {
		dispatch(30, null);
		CurrencyFrame frame = session.controller.getCurrencyPanel();
		assertTrue(frame.isShowing());
		dispatch(33, null);
		JDialog d = dialog("New currency");
		type(d, 0, "Test dollar");
		type(d, 1, "T$");
		type(d, 2, "TSD");
		type(d, 4, "2.5");
		press(d, "OK");
		Currency tsd = (Currency) Registry.currencies.find(2, "TSD");
		assertEquals(2.5f, tsd.rate, 0.0001f);

		select(frame, "Test dollar");
		dispatch(35, null);
		d = dialog("New currency");
		type(d, 4, "2.0");
		press(d, "OK");
		assertEquals(2.0f, tsd.rate, 0.0001f);

		// The default: every rate is divided by the new default's rate.
		float pound = ((Currency) Registry.currencies.find(2, "GBP")).rate;
		dispatch(32, null);
		assertEquals("TSD", Registry.currencies.getDefaultCurrency().identifier);
		assertEquals(1.0f, tsd.rate, 0.0001f);
		assertEquals(pound / 2, ((Currency) Registry.currencies.find(2, "GBP")).rate, 0.0001f);
		select(frame, "Euro");
		dispatch(32, null);
		assertEquals("EUR", Registry.currencies.getDefaultCurrency().identifier);

		select(frame, "Test dollar");
		dispatch(34, null);
		press(dialog("Manage currencies"), "OK");
		assertEquals(null, Registry.currencies.find(2, "TSD"));

		// The ECB's daily rates, through the stand-in.
		stubs.dralarel.Hosts hosts = stubs.dralarel.Hosts.start(home.resolve("hosts"), 0);
		String proxyHost = System.getProperty("https.proxyHost"), proxyPort = System.getProperty("https.proxyPort");
		try {
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", Integer.toString(hosts.proxyPort()));
			// The stand-in's certificate, trusted as the README's settings do.
			Path trust = home.resolve("hosts.p12");
			java.nio.file.Files.copy(stubs.dralarel.Hosts.class.getResourceAsStream("/hosts.p12"), trust);
			System.setProperty("javax.net.ssl.trustStore", trust.toString());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			dispatch(36, null);
		} finally {
			hosts.stop();
			// Other tests in this JVM see the proxy settings they had.
			if (proxyHost == null) System.clearProperty("https.proxyHost"); else System.setProperty("https.proxyHost", proxyHost);
			if (proxyPort == null) System.clearProperty("https.proxyPort"); else System.setProperty("https.proxyPort", proxyPort);
		}
		assertEquals(1.1f, ((Currency) Registry.currencies.find(2, "USD")).rate, 0.0001f);
		assertEquals(160f, ((Currency) Registry.currencies.find(2, "JPY")).rate, 0.0001f);
		assertEquals("EUR", Registry.currencies.getDefaultCurrency().identifier);
	}

	@Test
	@Order(3)
	void accounts() throws Exception {
		dispatch(42, null);
		JDialog d = dialog("New account");
		type(d, 0, "Giro");
		choose(d, 1, 1);
		type(d, 3, "100.50");
		type(d, 5, "Main account");
		press(d, "OK");
		Account giro = (Account) Registry.accounts.find(1, "Giro");
		assertEquals(10050, giro.principal);
		assertEquals("EUR", giro.currency.identifier);
		assertEquals("Main account", giro.code);

		dispatch(40, giro);
		dispatch(41, giro);
		assertEquals(giro.key, Registry.program.description);

		dispatch(43, giro);
		d = dialog("Edit Account");
		type(d, 0, "Current");
		type(d, 2, "200.00");
		press(d, "OK");
		assertEquals(giro, Registry.accounts.find(1, "Current"));
		assertEquals(20000, giro.principal);

		dispatch(44, giro);
		d = dialog("Edit Account");
		((JComboBox<?>) field(d, 0)).setSelectedItem(Registry.currencies.find(2, "USD").toString());
		press(d, "OK");
		assertEquals("USD", giro.currency.identifier);

		dispatch(45, giro);
		d = dialog("Edit Account");
		type(d, 0, "bank.example/login");
		type(d, 1, "jdoe");
		type(d, 2, "pw1");
		press(d, "OK");
		assertEquals("bank.example/login", giro.notes);
		assertEquals("jdoe", giro.reference);
		assertEquals("pw1", giro.owner);

		onEdt(() -> session.dispatch(48, giro.reference, giro, null));
		assertEquals("jdoe", java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getData(java.awt.datatransfer.DataFlavor.stringFlavor));
		dispatch(49, null);
		press(dialog("Hint"), "OK");
	}

	@Test
	@Order(4)
	void depreciation() throws Exception {
		Account car = new Account();
		car.name = "Car";
		car.typeIndex = 4;
		car.currency = Registry.currencies.getDefaultCurrency();
		car.openingDate = new dralarel.basics.DateValue();
		car.openingDate.add(java.util.Calendar.MONTH, -4);
		car.principal = 100000;
		Registry.accounts.add(car);
		// Its start balance and its purchase: the amount that the depreciation takes its rate of.
		Transaction purchase = new Transaction();
		purchase.date = new dralarel.basics.DateValue(car.openingDate);
		purchase.account = car;
		purchase.splits = new Split[] { purchase.newSplit(0) };
		purchase.splits[0].amount = 100000;
		purchase.splits[0].target = Registry.categories.find(1, (Object) null);
		purchase.splits[0].targetIndex = -1;
		Registry.transactions.add(purchase);
		dispatch(50, car);
		JDialog d = dialog("Edit Account");
		type(d, 0, "10");
		choose(d, 1, 1);
		press(d, "OK");
		assertEquals(10, car.extension);
		assertEquals(5, car.extraInfo.getPeriod());
		assertEquals("Depreciation", ((Payee) Registry.payees.find(0, car.title)).name);
		purchase.reference = car.title;

		// The schedule starts next month; here it started two months before this one, and the
		// next start posts what is due.
		dralarel.basics.DateValue begin = new dralarel.basics.DateValue(car.extraInfo.getStartDate());
		begin.add(java.util.Calendar.MONTH, -3);
		car.extraInfo.setStart(begin);
		Registry.program.administrator = true;
		onEdt(() -> new LedgerMenu(null).initialise());
		int posted = 0;
		dralarel.basics.SearchCursor cursor = new dralarel.basics.SearchCursor();
		for (Transaction t = (Transaction) Registry.transactions.startScan(0, cursor); t != null; t = (Transaction) Registry.transactions.next(cursor))
			if (t.account == car && t != purchase) {
				assertEquals(-20000, t.splits[0].amount);
				posted++;
			}
		assertEquals(3, posted);
		car.recalculate(Registry.transactions);
		assertEquals(140000, car.balanceAtCutoff);
	}

	/** Every entry of an account. */
	static java.util.List<Transaction> entries(Account a) {
		java.util.List<Transaction> list = new java.util.ArrayList<>();
		dralarel.basics.SearchCursor cursor = new dralarel.basics.SearchCursor();
		for (Transaction t = (Transaction) Registry.transactions.startScan(0, cursor); t != null; t = (Transaction) Registry.transactions.next(cursor))
			if (t.account == a)
				list.add(t);
		return list;
	}

	@Test
	@Order(5)
	void entries() throws Exception {
		Account current = (Account) Registry.accounts.find(1, "Current");
		Account savings = new Account();
		savings.name = "Savings";
		savings.typeIndex = 1;
		savings.currency = current.currency;
		savings.openingDate = new dralarel.basics.DateValue();
		Registry.accounts.add(savings);
		Category food = new Category();
		food.categoryName = "Food";
		food.name = ((Category) Registry.categories.find(1, (Object) null)).key;
		Registry.categories.add(food);
		dispatch(41, current);

		// Add: the entry window, a payee, a category for the split and its amount, saved.
		bookNew("Grocer", food, "25.00");
		assertEquals(1, entries(current).size());
		Transaction tx = entries(current).get(0);
		assertEquals(-2500, tx.getTotal());
		assertEquals("Grocer", ((Payee) Registry.payees.find(0, tx.reference)).name);
		assertEquals(food, tx.splits[0].target);

		// Edit: the amount, and the split made a transfer to the savings account.
		dispatch(54, tx);
		TransactionPanel edit = session.controller.getReportPanel().panel;
		onEdt(() -> {
			edit.splits.get(0).leftLabel.setText("30.00");
			edit.splits.get(0).leftLabel.postActionEvent();
			edit.dispatch(9, null, edit.splits.get(0), null);
			session.dispatch(40, null, savings, null);
			edit.triggerAction(1);
		});
		assertEquals(-3000, tx.getTotal());
		assertEquals(1, entries(savings).size());
		assertEquals(3000, entries(savings).get(0).getTotal());

		// From split: the savings ledger with the other side of the transfer.
		dispatch(61, tx);
		assertEquals(savings.key, Registry.program.description);
		dispatch(41, current);

		// Blank entry: a copy of the entry, saved as a new one.
		dispatch(52, tx);
		onEdt(() -> session.controller.getReportPanel().panel.triggerAction(0));
		assertEquals(2, entries(current).size());

		// Reset variance.
		tx.stateDetail = 3;
		dispatch(56, tx);
		assertEquals(0, tx.stateDetail);

		// Delete the copy.
		Transaction copy = entries(current).get(0) == tx ? entries(current).get(1) : entries(current).get(0);
		dispatch(53, copy);
		assertEquals(1, entries(current).size());

		// Rename a payee, then merge it into another.
		dispatch(63, null);
		JDialog d = dialog("Rename payee");
		((JComboBox<?>) field(d, 0)).setSelectedItem("Grocer");
		press(d, "OK");
		d = dialog("Rename payee");
		type(d, 1, "Grocer Ltd");
		press(d, "OK");
		assertEquals("Grocer Ltd", ((Payee) Registry.payees.find(0, tx.reference)).name);
		dispatch(63, null);
		d = dialog("Rename payee");
		((JComboBox<?>) field(d, 0)).setSelectedItem("Grocer Ltd");
		press(d, "OK");
		d = dialog("Rename payee");
		type(d, 1, "Depreciation");
		press(d, "OK");
		press(dialog("Rename payee"), "Yes");
		assertEquals("Depreciation", ((Payee) Registry.payees.find(0, tx.reference)).name);
	}

	/** A new entry (51) with the payee, one split to the category (93) and its amount, saved. */
	static void bookNew(String payee, Object category, String amount) throws Exception {
		dispatch(51, null);
		TransactionPanel panel = session.controller.getReportPanel().panel;
		onEdt(() -> {
			panel.payeeField.input.setText(payee);
			panel.dispatch(9, null, panel.splits.get(0), null);
			session.dispatch(93, null, category, null);
			panel.splits.get(0).leftLabel.setText(amount);
			panel.splits.get(0).leftLabel.postActionEvent();
			panel.triggerAction(0);
		});
	}

	@Test
	@Order(6)
	void filterAndSearch() throws Exception {
		Account current = (Account) Registry.accounts.find(1, "Current");
		Transaction tx = entries(current).get(0);
		dispatch(41, current);
		assertTrue(session.ledger.describeRules().contains(tx));

		// A date range filter set to this month shows the entry, edited to last month leaves it
		// out, and cleared shows it again.
		for (int operation = 0; operation < 3; operation++) {
			dispatch(57, null);
			JDialog d = dialog("Filter ledger");
			choose(d, 1, operation);
			press(d, "OK");
			d = dialog("Filters");
			((JComboBox<?>) field(d, 1)).setSelectedItem("Date range");
			press(d, "OK");
			if (operation < 2) {
				d = dialog("Select Transactions");
				choose(d, 0, operation == 0 ? 0 : 2);
				press(d, "Continue");
			}
			assertEquals(operation != 1, session.ledger.describeRules().contains(tx));
		}
		assertEquals(current.key, Registry.program.description);

		// Search the shown entries for a payee's text.
		dispatch(62, null);
		JDialog d = dialog("Ledger search");
		type(d, 0, "DEPREC");
		press(d, "OK");
		assertEquals(tx, session.controller.getDetailPane().getSelected());
		press(dialog("Ledger search"), "Cancel");
		dispatch(62, null);
		d = dialog("Ledger search");
		type(d, 0, "nothing like it");
		press(d, "OK");
		assertTrue(texts(dialog("Ledger search")).contains("Not found"));
		press(dialog("Ledger search"), "OK");
	}

	/** Opens the bank CSV setup window of the selected account on the file, as request 123 does. */
	static CsvImportFrame openImport(java.io.File file) throws Exception {
		dispatch(123, null);
		JDialog d = dialog("Import parameters");
		choose(d, 1, 0);
		LedgerJobsBTest.chooseFile(file);
		press(d, "OK");
		// The chooser's answer opens the window in an event of its own.
		onEdt(() -> { });
		return session.controller.getTransactionPanel();
	}

	@Test
	@Order(7)
	void bankFileSetup() throws Exception {
		Account current = (Account) Registry.accounts.find(1, "Current");
		dispatch(41, current);
		java.io.File file = home.resolve("bank.csv").toFile();
		java.nio.file.Files.writeString(file.toPath(), "Note;Date;Amount;Payee\nx;01/12/2026;-12,50;Grocer\ny;02/12/2026;100,00;Employer\n");

		// Cancel leaves the account's settings as they were.
		assertNotNull(openImport(file));
		dispatch(130, null);
		assertEquals(null, session.controller.getTransactionPanel());
		assertEquals(null, current.indexes);

		CsvImportFrame frame = openImport(file);
		assertEquals(1, frame.lines.size());
		dispatch(126, null);
		JDialog d = dialog("Global import parameters");
		choose(d, 0, 1);
		choose(d, 4, 1);
		press(d, "OK");
		assertEquals(4, frame.lines.size());
		// The first line again, then the next one, which becomes the start line.
		dispatch(125, null);
		dispatch(124, null);
		assertEquals("x", frame.lines.get(0).text);
		dispatch(127, null);
		int[] meaning = { 5, 1, 3, 4 };
		for (int field = 0; field < 4; field++) {
			dispatch(128, Integer.valueOf(field));
			d = dialog("Field meaning");
			choose(d, 0, meaning[field]);
			press(d, "OK");
		}
		dispatch(129, null);
		assertEquals(null, session.controller.getTransactionPanel());
		assertEquals(";", current.listSeparator);
		assertTrue(current.active);
		assertEquals(1, current.decimals);
		assertEquals(java.util.Arrays.toString(meaning), java.util.Arrays.toString(current.indexes));
		assertEquals(1, current.sortKey);
	}

	@Test
	@Order(8)
	void manualReconciliation() throws Exception {
		Account current = (Account) Registry.accounts.find(1, "Current");
		Transaction tx = entries(current).get(0);
		assertEquals(0, tx.state);
		dispatch(41, current);

		// Statement balance 150.00 against 200.00 less 30.00: the finish finds 20.00 open; the
		// reconciliation is kept open, then cancelled.
		dispatch(65, null);
		JDialog d = dialog("Account reconciliation");
		choose(d, 1, 0);
		press(d, "OK");
		d = dialog("Account reconciliation");
		type(d, 2, "150.00");
		press(d, "OK");
		assertEquals(1, current.resetCount);
		assertEquals(15000, current.flagCount);
		// The header's five links, each in a place of its own.
		onEdt(() -> {
			java.util.List<Component> links = new java.util.ArrayList<>();
			for (dralarel.basics.ChoiceButton b : LedgerJobsBTest.parts(session.controller, dralarel.basics.ChoiceButton.class, new java.util.ArrayList<>()))
				if (b.getParent() instanceof ConfirmButtonPanel)
					links.add(b);
			assertEquals(5, links.size());
			for (Component a : links)
				for (Component b : links)
					assertTrue(a == b || !a.getBounds().intersects(b.getBounds()), a + " on " + b);
		});
		dispatch(71, tx);
		assertEquals(1, tx.state);
		dispatch(72, current);
		d = dialog("Account reconciliation");
		choose(d, 1, 1);
		press(d, "OK");
		assertEquals(1, current.resetCount);
		dispatch(73, current);
		press(dialog("Account reconciliation"), "Yes");
		assertEquals(0, current.resetCount);
		assertEquals(0, tx.state);

		// Started from the account with the right balance: the toggled entry is reconciled.
		dispatch(69, current);
		d = dialog("Account reconciliation");
		type(d, 2, "170.00");
		press(d, "OK");
		dispatch(71, tx);
		dispatch(72, current);
		assertEquals(2, tx.state);
		assertEquals(0, current.resetCount);

		// A cash account's balance check posts the difference as an adjustment.
		Account cash = new Account();
		cash.name = "Wallet";
		cash.typeIndex = 0;
		cash.currency = current.currency;
		cash.openingDate = new dralarel.basics.DateValue();
		Registry.accounts.add(cash);
		dispatch(69, cash);
		d = dialog("Account reconciliation");
		type(d, 1, "50.00");
		press(d, "OK");
		d = dialog("Account reconciliation");
		choose(d, 1, 1);
		press(d, "OK");
		assertEquals(1, entries(cash).size());
		assertEquals(5000, entries(cash).get(0).getTotal());
		cash.recalculate(Registry.transactions);
		assertEquals(5000, cash.balanceAtCutoff);
	}

	@Test
	@Order(9)
	void entryPastTheLimitNotKept() throws Exception {
		Account current = (Account) Registry.accounts.find(1, "Current");
		while (Registry.transactions.size() < 50) {
			Transaction t = new Transaction();
			t.date = new dralarel.basics.DateValue();
			t.account = current;
			t.reference = entries(current).get(0).reference;
			t.splits = new Split[] { t.newSplit(0) };
			t.splits[0].target = Registry.categories.find(1, (Object) null);
			t.splits[0].targetIndex = -1;
			Registry.transactions.add(t);
		}
		// Unlicensed, a new entry at 50 is refused and taken out again.
		dispatch(41, current);
		bookNew("Grocer", Registry.categories.searchFirst(2, new dralarel.basics.SearchCursor(), "Food"), "1.00");
		JDialog d = dialog(dralarel.general.Localizer.get(dralarel.general.Localizer.INFO_TITLE));
		assertTrue(texts(d).contains("maximum permissable"));
		press(d, "OK");
		assertEquals(50, Registry.transactions.size());
	}

	@Test
	@Order(10)
	void sumsAndQifExportAfterReload() throws Exception {
		// US Dollar (the ECB's 1.10) as reference, then saved and read back as at the next start.
		dispatch(30, null);
		select(session.controller.getCurrencyPanel(), "US Dollar");
		dispatch(32, null);
		dispatch(4, null);
		press(dialog(dralarel.general.Localizer.get(dralarel.general.Localizer.FILE_TITLE)), "Continue");
		dispatch(5, null);
		assertEquals(50, Registry.transactions.size());
		assertEquals(1 / 1.1f, ((Currency) Registry.currencies.find(2, "EUR")).rate, 1e-6f);
		// The sum of all accounts' entries: the car's EUR 400.00 at 1.10 and $50.00.
		onEdt(() -> {
			session.ledger.setFilter(null);
			session.ledger.describeRules();
		});
		assertEquals(49000, session.ledger.clearFilters());
		// The database as QIF: each account with its start balance and its entries, down to the
		// wallet's.
		java.io.File qif = home.resolve("all.qif").toFile();
		String title = MessageBundle.get(MessageBundle.exportLedger);
		dispatch(132, null);
		JDialog d = LedgerJobsBTest.dialog(title);
		LedgerJobsBTest.choose(d, 0, 0);
		LedgerJobsBTest.chooseFile(qif);
		press(d, "OK");
		press(LedgerJobsBTest.dialog(title), "OK");
		press(LedgerJobsBTest.dialog(title), "OK");
		String text = java.nio.file.Files.readString(qif.toPath());
		assertEquals(Registry.accounts.size(), text.split("Start Balance").length - 1, text);
		assertTrue(text.contains("T50.00\nCX\nPBalance adjustment"), text);
	}

	static String buttons(JDialog d) {
		return LedgerJobsBTest.parts(d, javax.swing.JButton.class, new java.util.ArrayList<>()).stream().map(AbstractButton::getText).filter(t -> !t.isEmpty()).toList().toString();
	}

	/** Each box's buttons say what they do: a refused entry, the cleared status question, the filters by status and payee, no field to add. */
	@Test
	@Order(11)
	void buttonsSayWhatTheyDo() throws Exception {
		dispatch(41, Registry.accounts.find(1, "Current"));
		dispatch(51, null);
		TransactionPanel panel = session.controller.getReportPanel().panel;
		onEdt(() -> panel.triggerAction(0));
		JDialog d = dialog("Invalid input");
		assertEquals("[OK]", buttons(d));
		press(d, "OK");
		onEdt(() -> panel.dispatch(14, "clear", null, null));
		d = dialog("Transaction edit");
		assertEquals("[OK, Cancel]", buttons(d));
		press(d, "Cancel");
		for (String filter : new String[] { "Cleared status", "Payee" }) {
			dispatch(57, null);
			d = dialog("Filter ledger");
			choose(d, 1, 0);
			press(d, "OK");
			d = dialog("Filters");
			((JComboBox<?>) field(d, 1)).setSelectedItem(filter);
			press(d, "OK");
			d = dialog("Select Transactions");
			assertEquals("[OK, Cancel]", buttons(d));
			press(d, "Cancel");
		}
		onEdt(() -> panel.triggerAction(3));
		// No attribute to add (none for accounts yet): the text under its title, with OK.
		onEdt(() -> new dralarel.general.CustomFieldList().editFields(Account.attributeList, null, session.defaultDialog));
		d = dialog("Information");
		assertEquals("[OK]", buttons(d));
		assertTrue(texts(d).contains("There are no fields to add"));
		press(d, "OK");
	}

	/** With a password set, a year's archive is encrypted and restored with the current password settings. */
	@Test
	@Order(12)
	void yearArchivedWithPassword() throws Exception {
		Account current = (Account) Registry.accounts.find(1, "Current");
		Transaction old = new Transaction();
		old.date = new dralarel.basics.DateValue(2020, 2, 1);
		old.account = current;
		old.reference = entries(current).get(0).reference;
		old.state = 2;
		old.splits = new Split[] { old.newSplit(0) };
		old.splits[0].amount = -700;
		old.splits[0].target = Registry.categories.find(1, (Object) null);
		old.splits[0].targetIndex = -1;
		Registry.transactions.add(old);
		int before = Registry.transactions.size();
		Registry.program.administrator = true;
		Registry.program.password = "archive-pass-1";
		String title = MessageBundle.get(MessageBundle.archiveRestore);
		dispatch(145, null);
		JDialog d = dialog(title);
		type(d, 1, "2020");
		press(d, "OK");
		d = dialog(title);
		assertTrue(texts(d).contains("protected with the current database password"), texts(d));
		press(d, "OK");
		assertEquals(before - 1, Registry.transactions.size());
		java.io.File[] archives = new java.io.File(Registry.program.dataFolder).listFiles((dir, name) -> name.startsWith("IKGeld_tarch_2020"));
		assertFalse(new String(java.nio.file.Files.readAllBytes(archives[0].toPath()), "ISO-8859-1").contains("_Tarch"));
		dispatch(146, null);
		JDialog list = dialog(title);
		onEdt(() -> LedgerJobsBTest.parts(list, javax.swing.JList.class, new java.util.ArrayList<>()).get(0).setSelectionInterval(0, 0));
		press(list, "OK");
		// The password dialog: the current password settings.
		press(dialog(title), "OK");
		assertEquals(before, Registry.transactions.size());
	}

	/** The full QIF import (131): an "Oth A" block is read, and each transfer is linked to the entry that names its account. */
	@Test
	@Order(13)
	void qifImportOfAssetsAndTransfers() throws Exception {
		java.io.File qif = home.resolve("transfers.qif").toFile();
		// Home and Gold each pay 1.00 to Joint on the same day, each booked on both sides.
		java.nio.file.Files.writeString(qif.toPath(), String.join("\n", "!Account", "NJoint", "TBank", "^", "NGold", "TOth A", "^",
				"!Account", "NHome", "TBank", "^", "!Type:Bank",
				"D03/04/2025", "T-1.00", "PX", "L[Joint]", "^", "!Account", "NJoint", "TBank", "^", "!Type:Bank",
				"D03/04/2025", "T1.00", "PX", "L[Gold]", "^", "D03/04/2025", "T1.00", "PX", "MFrom Home", "L[Home]", "^",
				"!Account", "NGold", "TOth A", "^", "!Type:Oth A", "D03/04/2025", "T-1.00", "PX", "L[Joint]", "^", ""));
		String backup = MessageBundle.get(MessageBundle.TITLE_BACKUP);
		dispatch(131, null);
		press(LedgerJobsBTest.dialog(backup), MessageBundle.get(MessageBundle.BUTTON_NO));
		LedgerJobsBTest.chooseFile(qif);
		press(LedgerJobsBTest.dialog(backup), "OK");
		press(LedgerJobsBTest.dialog(MessageBundle.localize("Global import parameters", "Allgemeine Formatparameter")), "OK");
		// Home's payment is linked to Joint's entry from Home, not to the first one booked on Joint.
		assertEquals(1, entries((Account) Registry.accounts.find(1, "Gold")).size());
		Transaction paid = entries((Account) Registry.accounts.find(1, "Home")).get(0);
		assertEquals("From Home", ((Split) paid.splits[0].target).getOwner().description);
	}

	/** A credit card's QIF download (75): its entries made from the records (77) go again when the reconciliation is cancelled with them (83). */
	@Test
	@Order(14)
	void creditCardEntriesRemovedOnCancel() throws Exception {
		Account card = new Account();
		card.name = "Visa";
		card.typeIndex = 2;
		card.currency = Registry.currencies.getDefaultCurrency();
		card.openingDate = new dralarel.basics.DateValue();
		card.decimals = 2;
		card.dateFormat = "dd/MM/yyyy";
		Registry.accounts.add(card);
		ReplacementRule rule = new ReplacementRule();
		rule.searchText = "Hotel";
		rule.scope = 0;
		rule.categoryKey = entries((Account) Registry.accounts.find(1, "Current")).get(0).reference;
		rule.targetKey = Registry.categories.find(1, (Object) null).key;
		rule.replaceText = dralarel.basics.IdFormat.build("", 99);
		Registry.replacementRules.add(rule);
		java.io.File qif = home.resolve("card.qif").toFile();
		java.nio.file.Files.writeString(qif.toPath(), "!Type:CCard\nD15/08/2025\nT-99.00\nPHotel\n^\n");
		dispatch(41, card);
		LedgerJobsBTest.chooseFile(qif);
		dispatch(75, null);
		assertEquals(1, Registry.bankTransactions.size());
		dispatch(77, null);
		press(LedgerJobsBTest.dialog(MessageBundle.get(MessageBundle.accountReconciliation)), "OK");
		assertEquals(1, entries(card).size());
		dispatch(83, card);
		JDialog d = LedgerJobsBTest.dialog(MessageBundle.get(MessageBundle.accountReconciliation));
		LedgerJobsBTest.choose(d, 0, 0);
		press(d, "OK");
		assertEquals(0, entries(card).size());
	}

	/** An uncleared entry is shown in the neutral colour, and in the negative one while it carries a warning. */
	@Test
	@Order(15)
	void entryWarningShownInNegativeColour() throws Exception {
		Transaction tx = new Transaction(entries((Account) Registry.accounts.find(1, "Current")).get(0));
		tx.state = 0;
		java.util.List<java.awt.Color> colours = new java.util.ArrayList<>();
		for (int detail = 0; detail < 2; detail++) {
			tx.stateDetail = detail;
			onEdt(() -> colours.add(new EntryRowPanel(session.controller.getDetailPane(), tx).getComponent(0).getForeground()));
		}
		assertEquals(java.util.List.of(TransactionTablePanel.neutralColor, TransactionTablePanel.negativeColor), colours);
	}

	/** A selection set on the currency model reaches the combo box and its listeners. */
	@Test
	@Order(16)
	void currencySelectionShownByComboBox() throws Exception {
		CurrencyComboModel model = new CurrencyComboModel(Registry.currencies);
		java.util.List<Object> selected = new java.util.ArrayList<>();
		onEdt(() -> {
			dralarel.basics.ObjectComboBox box = new dralarel.basics.ObjectComboBox(model);
			box.addActionListener(e -> selected.add(box.getSelectedItem()));
			model.setSelectedItem(model.getElementAt(1));
		});
		assertEquals(java.util.List.of(model.getElementAt(1)), selected);
	}
}
