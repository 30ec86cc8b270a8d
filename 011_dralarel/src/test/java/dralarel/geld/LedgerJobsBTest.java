package dralarel.geld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dralarel.basics.DateValue;
import dralarel.basics.IdFormat;
import dralarel.basics.SearchCursor;
import dralarel.basics.Task;
import dralarel.general.Repeater;
import dralarel.general.LicenceManager;
import dralarel.general.Localizer;
import stubs.dralarel.Hosts;

/**
 * Ledger jobs 8 to 14, each run through LedgerMenu (or the main window for the Info
 * menu) as the program joins them, on a data folder of its own; the dialogs that open are
 * answered as a user would.
 */
class LedgerJobsBTest {
	@TempDir
	static Path home;
	static LedgerMenu menu;

	@BeforeAll
	static void start() throws Exception {
		onEdt(() -> {
			LedgerLoadTest.firstStart(home);
			// The start as IKgeldStart.run does it, on the folder just set up.
			menu = new LedgerMenu(null);
			Registry.program = new MoneyManagerProgram(false);
			Registry.factory = new LicenceManager(Registry.program, menu, menu.defaultDialog);
			Registry.initTables();
			new DefaultsLoader(Registry.program, menu.defaultDialog).confirmSave(new Task() {
				@Override
				public void run(int phase) {
				}
			});
			menu.initialise();
		});
		// An account for the jobs, made through the menu (42) and shown in the ledger (41).
		giro = account("Giro");
		request(41, null, giro);
	}

	static Account giro;

	static Account account(String name) throws Exception {
		request(42, null, null);
		JDialog d = dialog(MessageBundle.get(MessageBundle.newAccount));
		type(d, 0, name);
		press(d, MessageBundle.get(MessageBundle.BUTTON_OK));
		return (Account)Registry.accounts.find(1, name);
	}

	static String payee(String name) {
		Payee p = (Payee)Registry.payees.find(1, name);
		if (p == null) {
			p = new Payee();
			p.name = name;
			Registry.payees.add(p);
		}
		return p.key;
	}

	static Transaction entry(DateValue date, int amount, String payee) {
		return entry(giro, date, amount, payee);
	}

	static Transaction entry(Account account, DateValue date, int amount, String payee) {
		Transaction tx = new Transaction();
		tx.account = account;
		tx.date = date;
		tx.reference = payee(payee);
		tx.splits = new Split[] { tx.newSplit(0) };
		tx.splits[0].target = Registry.categories.find(1, (Object) null);
		tx.splits[0].targetIndex = -1;
		tx.splits[0].amount = amount;
		Registry.transactions.add(tx);
		return tx;
	}

	// ---------------------------------------------------------------- helpers: a user at the screen
	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void request(int request, String argument, Object payload) throws Exception {
		onEdt(() -> menu.dispatch(request, argument, payload, null));
	}

	/** The newest showing dialog with this title. */
	static JDialog dialog(String title) throws Exception {
		for (int i = 0; i < 50; i++) {
			JDialog[] found = { null };
			onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle()))
						found[0] = (JDialog)w;
			});
			if (found[0] != null)
				return found[0];
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	static <T extends Component> List<T> parts(Container c, Class<T> type, List<T> into) {
		for (Component x : c instanceof javax.swing.JMenu ? ((javax.swing.JMenu)c).getMenuComponents() : c.getComponents()) {
			if (type.isInstance(x))
				into.add(type.cast(x));
			if (x instanceof Container)
				parts((Container)x, type, into);
		}
		return into;
	}

	static JDialog dialogNow() {
		JDialog found = null;
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				found = (JDialog)w;
		return found;
	}

	static void type(JDialog d, int field, String text) throws Exception {
		onEdt(() -> parts(d, JTextField.class, new ArrayList<>()).get(field).setText(text));
	}

	static void choose(JDialog d, int box, int item) throws Exception {
		onEdt(() -> parts(d, JComboBox.class, new ArrayList<>()).get(box).setSelectedIndex(item));
	}

	static void press(JDialog d, String button) throws Exception {
		onEdt(() -> {
			for (AbstractButton b : parts(d, AbstractButton.class, new ArrayList<>()))
				if (button.equals(b.getText())) {
					b.doClick();
					return;
				}
			throw new AssertionError("no button " + button);
		});
	}

	/** Presses a button of a modal dialog (the print dialog) from a thread of its own. */
	static void pressLater(String button) {
		Thread t = new Thread(() -> {
			try {
				for (int i = 0; i < 100; i++) {
					Thread.sleep(100);
					JDialog d = null;
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && !parts((JDialog)w, AbstractButton.class, new ArrayList<>()).stream()
								.filter(b -> button.equals(b.getText())).findAny().isEmpty())
							d = (JDialog)w;
					if (d != null) {
						press(d, button);
						return;
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Answers the next file chooser with this file (null: Cancel), from a thread of its own (the chooser is modal). */
	static void chooseFile(File file) {
		Thread t = new Thread(() -> {
			try {
				for (int i = 0; i < 100; i++) {
					JFileChooser[] found = { null };
					onEdt(() -> {
						for (Window w : Window.getWindows())
							if (w.isShowing() && w instanceof JDialog) {
								List<JFileChooser> c = parts((JDialog)w, JFileChooser.class, new ArrayList<>());
								if (!c.isEmpty())
									found[0] = c.get(0);
							}
					});
					if (found[0] != null) {
						onEdt(() -> {
							if (file == null) {
								found[0].cancelSelection();
								return;
							}
							found[0].setSelectedFile(file);
							found[0].approveSelection();
						});
						return;
					}
					Thread.sleep(100);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	// ---------------------------------------------------------------- job 8: reconciliation from a bank download
	@Test
	void bankCsvSetUpImportedAndReconciled() throws Exception {
		Transaction market = entry(new DateValue(2025, 6, 2), -1575, "Market");
		File csv = home.resolve("bank.csv").toFile();
		java.nio.file.Files.writeString(csv.toPath(), "Date;Payee;Amount;Text\n02.07.2025;Market;-15,75;Weekly shop\n"
				+ "03.07.2025;Bakery;-3,20;Bread\n");
		// Import setup (123): CSV, the file, then the options and the meaning of each column.
		request(123, null, null);
		JDialog d = dialog("Import parameters");
		chooseFile(csv);
		press(d, "OK");
		String global = MessageBundle.localize("Global import parameters", "Allgemeine Formatparameter");
		request(126, null, null);
		d = dialog(global);
		choose(d, 0, 1);
		choose(d, 2, 1);
		choose(d, 3, 1);
		type(d, 0, "1");
		choose(d, 4, 1);
		press(d, "OK");
		int[] meaning = { 1, 4, 3, 5 };
		for (int column = 0; column < meaning.length; column++) {
			request(128, null, column);
			d = dialog(MessageBundle.localize("Field meaning", "Bedeutung des Feldes"));
			choose(d, 0, meaning[column]);
			press(d, "OK");
		}
		request(129, null, null);
		assertEquals(1, giro.decimals);
		// A replacement rule gives the bakery record its payee and category.
		ReplacementRule rule = new ReplacementRule();
		rule.searchText = "Bakery";
		rule.scope = 0;
		rule.categoryKey = payee("Bakery");
		rule.targetKey = Registry.categories.find(1, (Object) null).key;
		rule.replaceText = IdFormat.build("", 99);
		Registry.replacementRules.add(rule);
		// Reconcile from the download (75): the file is read and the reconcile window opens.
		request(41, null, giro);
		chooseFile(csv);
		request(75, null, null);
		assertNotNull(menu.controller.getCategoryTreePanel());
		assertBeside(menu.controller, MessageBundle.get(MessageBundle.matchedTransactions));
		assertEquals(2, Registry.bankTransactions.size());
		// Insert all unmatched (77) right after loading: the bakery record, complete through the
		// rule, becomes an entry.
		request(77, null, null);
		press(dialog(MessageBundle.get(MessageBundle.accountReconciliation)), "OK");
		Transaction bakery = null;
		SearchCursor c = new SearchCursor();
		for (Transaction t = (Transaction)Registry.transactions.startScan(0, c); t != null; t = (Transaction)Registry.transactions.next(c))
			if (t.getTotal() == -320)
				bakery = t;
		assertEquals(rule.categoryKey, bakery.reference);
		assertEquals(1, bakery.state);
		Registry.replacementRules.delete(rule);
		// Match (76): the market record finds its ledger entry, which is now reconciled.
		request(76, null, null);
		assertEquals(1, market.state);
		// Finish (82, from the Ledger menu, rebuilt for the reconcile): all records are processed.
		onEdt(() -> {
			for (javax.swing.JMenuItem item : parts(menu.controller.getJMenuBar(), javax.swing.JMenuItem.class, new ArrayList<>()))
				if (MessageBundle.get(MessageBundle.saveAndFinish).equals(item.getText()))
					item.doClick();
		});
		assertEquals(null, Registry.bankTransactions);
		assertEquals(0, giro.limit.compareDate(new DateValue(2025, 6, 3)));
	}

	@Test
	void bankQifSetUpImportedThenCancelled() throws Exception {
		Account card = account("Card");
		request(41, null, card);
		Transaction tx = entry(card, new DateValue(2025, 7, 15), -9900, "Hotel");
		File qif = home.resolve("card.qif").toFile();
		java.nio.file.Files.writeString(qif.toPath(), "!Type:Bank\nD15/08/2025\nT-99.00\nPHotel\n^\nD16/08/2025\nT-12.50\nPTaxi\n^\n");
		// Import setup (123) for QIF: the options only.
		request(123, null, null);
		JDialog d = dialog("Import parameters");
		choose(d, 0, 1);
		press(d, "OK");
		d = dialog(MessageBundle.localize("Global import parameters", "Allgemeine Formatparameter"));
		onEdt(() -> parts(dialogNow(), JCheckBox.class, new ArrayList<>()).get(0).setSelected(false));
		press(d, "OK");
		assertEquals(2, card.decimals);
		chooseFile(qif);
		request(75, null, null);
		assertEquals(2, Registry.bankTransactions.size());
		request(76, null, null);
		assertEquals(1, tx.state);
		// Cancel (83) and discard the import.
		request(83, null, card);
		d = dialog(MessageBundle.get(MessageBundle.accountReconciliation));
		choose(d, 0, 1);
		press(d, "OK");
		assertEquals(null, Registry.bankTransactions);
		assertEquals(null, menu.controller.getCategoryTreePanel());
	}

	// ---------------------------------------------------------------- job 9: categories
	@Test
	void categoriesAddFindCutPasteDelete() throws Exception {
		request(90, null, null);
		assertNotNull(menu.controller.getSchedulerPanel());
		int before = Registry.categories.size();
		// New, from the right-click menu on the tree's first row.
		javax.swing.JTree tree = parts(menu.controller.getSchedulerPanel(), javax.swing.JTree.class, new ArrayList<>()).get(0);
		onEdt(() -> {
			java.awt.Rectangle row = tree.getRowBounds(0);
			tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, row.x + 2, row.y + 2, 1, true, 3));
			for (java.awt.event.MouseListener l : tree.getMouseListeners())
				if (l instanceof TreeMouseListener)
					for (javax.swing.JMenuItem item : parts(((TreeMouseListener)l).menu, javax.swing.JMenuItem.class, new ArrayList<>()))
						if (item.getText().equals("New"))
							item.doClick();
		});
		JDialog d = dialog(MessageBundle.get(MessageBundle.updateCategoryList));
		type(d, 0, "Food");
		press(d, MessageBundle.get(MessageBundle.BUTTON_OK));
		assertEquals(before + 1, Registry.categories.size());
		Category food = (Category)Registry.categories.searchFirst(2, new SearchCursor(), "Food");
		assertEquals(food, menu.controller.getSchedulerPanel().getSelectedCategory());
		request(97, null, null);
		d = dialog(MessageBundle.get(MessageBundle.updateCategoryList));
		type(d, 0, "Bread");
		press(d, MessageBundle.get(MessageBundle.BUTTON_OK));
		Category bread = (Category)Registry.categories.searchFirst(2, new SearchCursor(), "Bread");
		assertEquals(food.key, bread.name);
		// Find by prefix, not exact.
		request(100, null, null);
		request(101, null, null);
		d = dialog(MessageBundle.get(MessageBundle.findCategory));
		type(d, 0, "bre");
		onEdt(() -> parts(dialogNow(), JCheckBox.class, new ArrayList<>()).get(0).setSelected(false));
		press(d, MessageBundle.get(MessageBundle.BUTTON_OK));
		assertEquals(bread, menu.controller.getSchedulerPanel().getSelectedCategory());
		press(dialog(MessageBundle.get(MessageBundle.findCategory)), MessageBundle.get(MessageBundle.BUTTON_CANCEL));
		// Cut Bread, paste under the root.
		request(95, null, null);
		request(100, null, null);
		request(96, null, null);
		assertEquals(null, ((Category)Registry.categories.find(0, bread.name)).name);
		// Delete Food: an entry booked to it moves to the root.
		menu.controller.getSchedulerPanel().selectCategory(food);
		Transaction tx = entry(new DateValue(), -100, "Baker");
		tx.splits[0].target = food;
		request(94, null, null);
		press(dialog(MessageBundle.get(MessageBundle.deleteCategoryTitle)), MessageBundle.get(MessageBundle.BUTTON_OK));
		assertEquals(null, Registry.categories.find(0, food.key));
		assertEquals(null, ((Category)tx.splits[0].target).name);
		Registry.transactions.delete(tx);
	}

	// ---------------------------------------------------------------- job 10: scheduler
	@Test
	void duePlannedPaymentsArePosted() throws Exception {
		ScheduledTransaction rent = new ScheduledTransaction();
		rent.account = giro.key;
		rent.note = "Rent";
		rent.payee = payee("Landlord");
		DateValue start = new DateValue();
		start.add(java.util.Calendar.MONTH, -2);
		rent.nextDate = start;
		rent.recurrence = new Repeater(start, 5);
		rent.remaining = -1;
		ScheduledEntry split = new ScheduledEntry();
		split.isCategory = true;
		split.amount = -50000;
		rent.entries = new ScheduledEntry[] { split };
		Registry.schedules.add(rent);
		request(109, null, null);
		assertNotNull(menu.controller.getRulePanel());
		int before = Registry.transactions.size();
		request(106, null, null);
		press(dialog(MessageBundle.get(MessageBundle.planTransactions)), MessageBundle.get(MessageBundle.BUTTON_YES));
		// Two months back, monthly: three entries up to today, the next one in a month.
		assertEquals(before + 3, Registry.transactions.size());
		assertTrue(rent.nextDate.compareDate(new DateValue()) > 0);
		// At start (initialise), with the scheduler on, the due ones are posted without asking, by
		// the day: a payment and a depreciation due today at a later time of day.
		DateValue late = new DateValue();
		late.set(late.get(DateValue.YEAR), late.get(DateValue.MONTH), late.get(DateValue.DAY_OF_MONTH), 23, 59, 59);
		rent.nextDate = new DateValue(late);
		Account van = account("Van");
		van.typeIndex = 4;
		van.extension = 10;
		van.extraInfo = new Repeater(late, 5);
		van.title = payee("Depreciation");
		request(41, null, giro);
		Registry.program.administrator = true;
		onEdt(() -> menu.initialise());
		assertEquals(before + 5, Registry.transactions.size());
	}

	// ---------------------------------------------------------------- job 11: replacement rules
	@Test
	void replacementRuleAddCutPasteDelete() throws Exception {
		request(115, null, null);
		ReplacementManagerFrame frame = menu.controller.getBankImportPanel();
		assertNotNull(frame);
		request(116, null, null);
		JDialog d = dialog("Search/Replace");
		type(d, 0, "AMAZON EU");
		type(d, 1, "Amazon");
		press(d, "OK");
		assertEquals(1, Registry.replacementRules.size());
		ReplacementRule rule = (ReplacementRule)Registry.replacementRules.startScan(0, new SearchCursor());
		assertEquals("AMAZON EU", rule.searchText);
		assertEquals("Amazon", ((Payee)Registry.payees.find(0, rule.categoryKey)).name);
		// A second rule whose category is picked in the category window (93).
		request(116, null, null);
		d = dialog("Search/Replace");
		type(d, 0, "REWE");
		press(d, "Set cat");
		Category root = (Category)Registry.categories.find(1, (Object) null);
		request(93, null, root);
		press(dialog("Search/Replace"), "OK");
		assertEquals(2, Registry.replacementRules.size());
		ReplacementRule rewe = (ReplacementRule)Registry.replacementRules.find(1, IdFormat.build("", 1));
		assertEquals(root.key, rewe.targetKey);
		// Edit the first rule.
		select(frame, rule);
		request(117, null, null);
		d = dialog("Search/Replace");
		type(d, 0, "AMAZON");
		press(d, "OK");
		assertEquals("AMAZON", rule.searchText);
		// Cut the second rule and paste it above the first: it takes priority 0.
		select(frame, rewe);
		request(118, null, null);
		select(frame, rule);
		request(119, null, null);
		assertEquals(IdFormat.build("", 0), rewe.replaceText);
		assertEquals(IdFormat.build("", 1), rule.replaceText);
		// Delete the selected rule.
		select(frame, rule);
		request(120, null, null);
		assertEquals(1, Registry.replacementRules.size());
	}

	static void select(Container frame, ReplacementRule rule) throws Exception {
		onEdt(() -> {
			JTable table = parts(frame, JTable.class, new ArrayList<>()).get(0);
			for (int i = 0; i < table.getRowCount(); i++) {
				table.setRowSelectionInterval(i, i);
				if (menu.controller.getBankImportPanel().getSelectedRecord() == rule)
					return;
			}
			throw new AssertionError("rule not shown");
		});
	}

	// ---------------------------------------------------------------- job 12: export, backup, archive
	@Test
	void ledgerExportedAsCsvAndQif() throws Exception {
		entry(new DateValue(2025, 4, 1), -1999, "Bookshop");
		String title = MessageBundle.get(MessageBundle.exportLedger);
		account("House").typeIndex = 4;
		request(41, null, giro);
		// The displayed ledger (133) as CSV: semicolons, comma decimals.
		File csv = home.resolve("ledger.csv").toFile();
		request(133, null, null);
		JDialog d = dialog(title);
		chooseFile(csv);
		press(d, "OK");
		press(dialog(title), "OK");
		press(dialog(title), "OK");
		String text = java.nio.file.Files.readString(csv.toPath());
		assertTrue(text.contains("Bookshop") && text.contains("-19,99"), text);
		// All entries (132 without a ledger) as QIF, with the account and category lists.
		File qif = home.resolve("all.qif").toFile();
		request(132, null, null);
		d = dialog(title);
		choose(d, 0, 0);
		chooseFile(qif);
		press(d, "OK");
		press(dialog(title), "OK");
		press(dialog(title), "OK");
		text = java.nio.file.Files.readString(qif.toPath(), java.nio.charset.StandardCharsets.UTF_8);
		assertTrue(text.contains("!Account") && text.contains("PBookshop") && text.contains("T-19.99"), text);
		assertTrue(text.contains("TOth A\n^\n!Type:Oth A\n"), text);
	}

	// ---------------------------------------------------------------- an account's balances
	@Test
	void balanceLabelsAndSumInReferenceCurrency() throws Exception {
		// Euro as reference: the default currency is cached across the test classes.
		Currency euro = (Currency)Registry.currencies.find(2, "EUR"), dollar = (Currency)Registry.currencies.find(2, "USD");
		Registry.currencies.setDefault(euro);
		Account travel = account("Travel");
		entry(travel, new DateValue(2025, 0, 10), 145750, "Hotel");
		try {
			request(41, null, travel);
			assertBeside(menu.controller, MessageBundle.get(MessageBundle.clearedShort));
			// US Dollar as reference at the rates server's 1.10: this euro account's sum in dollars.
			dollar.rate = 1.1f;
			Registry.currencies.setDefault(dollar);
			request(41, null, travel);
			String header = LedgerJobsATest.texts(menu.controller.getLedgerView());
			assertTrue(header.contains("$ 1,603.25]"), header);
		} finally {
			Registry.currencies.setDefault(euro);
			request(41, null, giro);
		}
	}

	@Test
	void backupThenFullQifImport() throws Exception {
		File qif = home.resolve("setup.qif").toFile();
		java.nio.file.Files.writeString(qif.toPath(), String.join("\n", "!Type:Cat", "NTravel", "DTrain and bus", "E", "^", "NSalary", "I", "^",
				"!Account", "NSavings", "TBank", "^", "!Type:Bank", "D15/03/2025", "T-120.00", "PTrain Co", "LTravel", "^",
				"D20/03/2025", "T1,500.00", "PEmployer", "LSalary", "^", ""));
		String backup = MessageBundle.get(MessageBundle.TITLE_BACKUP);
		String options = MessageBundle.localize("Global import parameters", "Allgemeine Formatparameter");
		File saved = new File(Registry.program.getDirectory(null), "IKGeld_syncsav.txt");
		// A folder in the backup's place: the backup is reported as not made; a cancelled import asks nothing more.
		assertTrue(saved.mkdir());
		request(131, null, null);
		press(dialog(backup), MessageBundle.get(MessageBundle.BUTTON_YES));
		assertEquals(MessageBundle.get(MessageBundle.MSG_BACKUP_CANCELLED), parts(dialog(backup), JTextArea.class, new ArrayList<>()).get(0).getText());
		assertTrue(saved.delete());
		chooseFile(null);
		press(dialog(backup), "OK");
		onEdt(() -> assertTrue(dialogNow() == null || !options.equals(dialogNow().getTitle())));
		request(131, null, null);
		press(dialog(backup), MessageBundle.get(MessageBundle.BUTTON_YES));
		assertTrue(saved.length() > 0, saved.toString());
		chooseFile(qif);
		press(dialog(backup), "OK");
		JDialog d = dialog(options);
		press(d, "OK");
		Account savings = (Account)Registry.accounts.find(1, "Savings");
		assertNotNull(savings);
		Category travel = (Category)Registry.categories.searchFirst(2, new SearchCursor(), "Travel");
		assertNotNull(travel);
		int found = 0;
		SearchCursor c = new SearchCursor();
		for (Transaction t = (Transaction)Registry.transactions.startScan(0, c); t != null; t = (Transaction)Registry.transactions.next(c))
			if (t.account == savings) {
				found++;
				if (t.getTotal() == -12000)
					assertEquals(travel, t.splits[0].target);
				else
					assertEquals(150000, t.getTotal());
			}
		assertEquals(2, found);
	}

	@Test
	void yearArchivedAndRestored() throws Exception {
		Registry.program.administrator = true;
		Transaction old1 = entry(new DateValue(2024, 5, 1), -3000, "Garage");
		Transaction old2 = entry(new DateValue(2024, 6, 1), -4000, "Garage");
		old1.state = 2;
		old2.state = 2;
		int before = Registry.transactions.size();
		String title = MessageBundle.get(MessageBundle.archiveRestore);
		request(145, null, null);
		JDialog d = dialog(title);
		type(d, 0, "2024");
		press(d, "OK");
		press(dialog(title), "OK");
		assertEquals(before - 2, Registry.transactions.size());
		String[] archives = new File(Registry.program.getDirectory(null)).list((dir, name) -> name.startsWith("IKGeld_tarch_2024"));
		assertEquals(1, archives.length);
		// Restore: pick the archive in the list.
		request(146, null, null);
		d = dialog(title);
		JDialog list = d;
		onEdt(() -> {
			javax.swing.JList<?> l = parts(list, javax.swing.JList.class, new ArrayList<>()).get(0);
			l.setSelectionInterval(0, l.getModel().getSize() - 1);
		});
		press(d, "OK");
		// The password dialog (the data is password protected): the archive's own settings.
		press(dialog(title), "OK");
		assertEquals(before, Registry.transactions.size());
	}

	// ---------------------------------------------------------------- job 13: reports
	@Test
	void reportsShownPrintedAndSavedAsPdf() throws Exception {
		entry(new DateValue(2025, 2, 3), -4250, "Grocer");
		entry(new DateValue(2025, 2, 9), 250000, "Employer");
		int reports = Registry.program.accounts.size();
		String manager = MessageBundle.get(MessageBundle.reportManager);
		String[] rename = MessageBundle.get(MessageBundle.renameReportOptions);
		// A new transaction (collated) report, then a new asset (summary) report.
		for (int kind = 1; kind >= 0; kind--) {
			request(135, null, null);
			JDialog d = dialog(manager);
			choose(d, 0, kind);
			press(d, "OK");
			d = dialog(manager);
			type(d, 0, kind == 1 ? "Spending" : "Assets");
			press(d, rename[kind]);
		}
		assertEquals(reports + 2, Registry.program.accounts.size());
		ReportFrame collated = report(CollatedReport.class);
		assertEquals("Spending", collated.definition.name);
		assertBeside(collated, "Credit");
		assertNotNull(report(SummaryReport.class));
		// Save as PDF (139), into a file chosen in the file chooser.
		File pdf = home.resolve("spending.pdf").toFile();
		chooseFile(pdf);
		onEdt(() -> collated.dispatch(139, null, null, null));
		press(dialog(manager), "OK");
		try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
			String text = new org.apache.pdfbox.text.PDFTextStripper().getText(doc);
			assertTrue(text.contains("Grocer"), text);
		}
		// Print (138) through the print dialog to the CUPS queue PDF (cups-pdf writes ~/PDF of root).
		File printed = new File("/root/PDF");
		int before = printed.list() == null ? 0 : printed.list().length;
		pressLater("Print");
		onEdt(() -> collated.dispatch(138, null, null, null));
		for (int i = 0; i < 200 && (printed.list() == null || printed.list().length == before); i++)
			Thread.sleep(100);
		assertEquals(before + 1, printed.list().length);
		// Delete (142) drops the definition and closes its window.
		ReportDefinition rd = collated.definition;
		onEdt(() -> collated.dispatch(142, null, null, null));
		assertTrue(!Registry.program.accounts.contains(rd));
	}

	/** The field showing this text ends before the component placed after it. */
	static void assertBeside(Container c, String text) {
		JTextField f = parts(c, JTextField.class, new ArrayList<>()).stream().filter(x -> text.equals(x.getText())).findFirst().get();
		Component next = f.getParent().getComponent(f.getParent().getComponentZOrder(f) + 1);
		assertTrue(f.getX() + f.getWidth() <= next.getX(), f.getBounds() + " " + next.getBounds());
	}

	static ReportFrame report(Class<? extends ReportFrame> kind) throws Exception {
		ReportFrame[] found = { null };
		onEdt(() -> {
			for (Window w : Window.getWindows())
				if (kind.isInstance(w) && w.isShowing())
					found[0] = (ReportFrame)w;
		});
		return found[0];
	}

	// ---------------------------------------------------------------- job 14: help, about, licence
	@Test
	void helpAboutAndRefusedLicence() throws Exception {
		onEdt(() -> menu.controller.dispatch(0, null, null, null));
		onEdt(() -> menu.controller.dispatch(5, null, null, null));
		assertTrue(menu.controller.focusWindow(16));
		assertTrue(menu.controller.focusWindow(14));
		// The licence server (the stand-in) refuses: the refusal shows and the program stays
		// unlicensed, so the 50-entry limit of checkEntryLimit stays in force.
		Hosts hosts = Hosts.start(home.resolve("hosts"), 0);
		System.setProperty("dralarel.sync.url", "http://127.0.0.1:" + hosts.plainPort() + "/scripts");
		try {
			Registry.program.altName = "KEY-1";
			onEdt(() -> menu.controller.dispatch(6, null, null, null));
			dialog(Localizer.get(Localizer.INFO_TITLE));
			assertTrue(!Registry.program.resetRequired);
		} finally {
			hosts.stop();
			System.clearProperty("dralarel.sync.url");
		}
	}
}
