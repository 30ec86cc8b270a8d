package dralarel.geld;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;
import dralarel.basics.ColumnLayout;
import dralarel.basics.Diagnostics;
import dralarel.general.KeyValueStore;
import dralarel.general.PanelFormatter;
import dralarel.general.WindowBounds;

/**
 * Window of one report: the screen form in grid and the printable form in reportView, both built
 * by buildContent of the report kind. The menu prints the report, saves it as PDF, edits its
 * definition and filter, or deletes it.
 */
public abstract class ReportFrame extends JFrame implements KeyValueStore, ActionTarget {
	Diagnostics panelKind = new Diagnostics("Report");
	final LedgerMenu owner;
	final ReportDefinition definition;
	final Callback callback;
	DocumentPrinter reportView;
	PanelFormatter grid;
	ColumnLayout layoutManager;
	private JPanel content = new JPanel();

	ReportFrame(LedgerMenu owner, ReportDefinition definition, Callback session) {
		super();
		this.owner = owner;
		this.definition = definition;
		callback = new Callback(this);
		WindowBounds b = Registry.program.entries[getWindowIndex()];
		if (b.x < 0)
			setBounds(200, 100, 700, 600);
		else
			setBounds(b.x, b.y, b.width, b.height);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				owner.dispatch(15, "clwin", ReportFrame.this, callback);
			}
		});
		setTitle(Registry.program.getTitle() + " - " + definition.name);
		MainMenuBar menuBar = new MainMenuBar(owner, callback);
		menuBar.addMenu(MessageBundle.localize("Report", "Bericht"), MessageBundle.get(MessageBundle.reportMenuItems),
				new int[] { 138, 139, 136, 137, 142 }, this);
		menuBar.addHelpMenu(this);
		content.setBackground(PanelFormatter.backgroundColor);
		getContentPane().add(new JScrollPane(content));
	}

	/**
	 * Builds the screen and print forms of the report.
	 */
	protected abstract void buildContent();

	/**
	 * (Re)builds the window content from the current definition and shows the window.
	 */
	void buildPanel() {
		layoutManager = new ColumnLayout(new int[] { 0, 10, 210, 310, 410 }, -1);
		grid = new PanelFormatter(layoutManager, null, this, callback);
		buildContent();
		content.removeAll();
		layoutManager.applyTo(content);
		content.revalidate();
		content.repaint();
		setVisible(true);
	}

	/**
	 * Converts an amount in the given currency to the reference currency, so amounts of accounts
	 * in different currencies can be summed.
	 */
	int scaleForFormat(int amount, Currency currency) {
		Currency reference = Registry.currencies.getDefaultCurrency();
		if (currency == null || reference == null || currency == reference)
			return amount;
		double value = amount * (double) reference.rate / currency.rate;
		return (int) Math.round(value * Math.pow(10, reference.decimals - currency.decimals));
	}

	/**
	 * Print (138) goes to the printer here; the other requests carry the report to the ledger menu.
	 */
	@Override
	public void dispatch(int request, String argument, Object payload, Callback context) {
		if (request == 138) {
			if (reportView != null)
				reportView.printDocument(callback);
		} else if (request == 139) {
			owner.dispatch(139, null, reportView, callback);
		} else if (request == 142) {
			owner.dispatch(142, null, definition, callback);
			owner.dispatch(15, "clwin", this, callback);
		} else
			owner.dispatch(request, argument, definition, callback);
	}

	/**
	 * Request 51 with this report's definition rebuilds it.
	 */
	@Override
	public void put(int key, Object value) {
		if (key == 51 && value == definition)
			buildPanel();
	}

	@Override
	public int get(int key) {
		return 0;
	}

	@Override
	public int[] keys() {
		return new int[] { 200, 100, 700, 600 };
	}
}
