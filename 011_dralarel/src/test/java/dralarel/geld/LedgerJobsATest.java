package dralarel.geld;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
 * Issue 22, ledger jobs 1 to 7, run through LedgerMenu as IKgeldStart joins it: the program's load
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
		System.setProperty("user.home", home.toString());
		onEdt(() -> {
			// First start: the settings and a data file with the preset currencies.
			Registry.groups = new HelpTexts();
			Registry.defaultTable = new MoneyManagerProgram(false);
			Registry.defaultTable.featureFlags = new boolean[20];
			Registry.defaultTable.writeFile();
			new DefaultsLoader(Registry.defaultTable, null).afterLoad();
			// Next start, as IKgeldStart.run does it.
			session = new LedgerMenu(null);
			Registry.defaultTable = new MoneyManagerProgram(false);
			Registry.factory = new LicenceManager(Registry.defaultTable, session, session.defaultDialog);
			Registry.groups = new HelpTexts();
			Registry.initTables();
			assertTrue(new DefaultsLoader(Registry.defaultTable, session.defaultDialog).confirmSave(new StartActionHandler(null, session, session.defaultDialog)));
			DefaultsLoader.dataLoaded = true;
			session.initialise();
			Registry.defaultTable.flagsEnabled = false;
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
		throw new AssertionError("no dialog " + title);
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
		onEdt(() -> find(d, button).doClick());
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

	@Test
	@Order(1)
	void options() throws Exception {
		dispatch(28, null);
		JDialog d = dialog("Options");
		((JCheckBox) field(d, 6)).setSelected(true);
		choose(d, 10, 1);
		press(d, "OK");
		assertTrue(Registry.defaultTable.trackDevices);
		assertEquals(1, dralarel.basics.Messages.getLanguage());
		dralarel.basics.Messages.setLanguage(0);
	}
}
