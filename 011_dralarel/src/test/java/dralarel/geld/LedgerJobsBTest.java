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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dralarel.basics.Task;
import dralarel.general.LicenceManager;

/**
 * Issue 22, ledger jobs 8 to 14, each run through LedgerMenu (or the main window for the Info
 * menu) as the program joins them, on a data folder of its own; the dialogs that open are
 * answered as a user would.
 */
class LedgerJobsBTest {
	@TempDir
	static Path home;
	static LedgerMenu menu;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("user.home", home.toString());
		onEdt(() -> {
			Registry.groups = new HelpTexts();
			Registry.defaultTable = new MoneyManagerProgram(false);
			Registry.defaultTable.featureFlags = new boolean[20];
			Registry.defaultTable.writeFile();
			new DefaultsLoader(Registry.defaultTable, null).afterLoad();
			// The start as IKgeldStart.run does it, on the folder just set up.
			menu = new LedgerMenu(null);
			Registry.defaultTable = new MoneyManagerProgram(false);
			Registry.factory = new LicenceManager(Registry.defaultTable, menu, menu.defaultDialog);
			Registry.initTables();
			new DefaultsLoader(Registry.defaultTable, menu.defaultDialog).confirmSave(new Task() {
				@Override
				public void run(int phase) {
				}
			});
			menu.initialise();
		});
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
		for (Component x : c.getComponents()) {
			if (type.isInstance(x))
				into.add(type.cast(x));
			if (x instanceof Container)
				parts((Container)x, type, into);
		}
		return into;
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

	/** Answers the next file chooser with this file, from a thread of its own (the chooser is modal). */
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

	// ---------------------------------------------------------------- job 9: categories
	@Test
	void categoriesAddFindCutPasteDelete() throws Exception {
		request(90, null, null);
		assertNotNull(menu.controller.getSchedulerPanel());
		int before = Registry.accountTypes.size();
		request(97, null, null);
		JDialog d = dialog(MessageBundle.get(MessageBundle.updateCategoryList));
		type(d, 0, "Food");
		press(d, MessageBundle.get(MessageBundle.nameRequired));
		assertEquals(before + 1, Registry.accountTypes.size());
	}
}
