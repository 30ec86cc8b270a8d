/*
 * Lists the planned payments in a read-only table and passes user actions to the ledger menu as
 * numbered requests. The constructor places the window, builds the menu and table, then fills the
 * table through refresh. The schedules shown are kept in rows, in the same order as the table
 * rows. The double-click handler and getSelectedSchedules turn a table row back into its schedule
 * through that order. When the owner reports a schedule was posted, changed or deleted, put
 * reloads the table.
 */
package dralarel.geld;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import dralarel.basics.Callback;
import dralarel.basics.Formats;
import dralarel.basics.SearchCursor;
import dralarel.general.KeyValueStore;
import dralarel.general.WindowBounds;

/**
 * The scheduler window: the planned payments with their next due date. A double click edits one;
 * the menu adds, posts and deletes them.
 */
public class SchedulerFrame extends JFrame implements KeyValueStore
{
	final LedgerMenu owner;
	final Callback callback;
	/**
	 * Entry i is the schedule shown in table row i; refresh clears and fills both together, so a
	 * row index can be looked up here directly.
	 */
	private Vector<ScheduledTransaction> rows = new Vector<ScheduledTransaction>();
	/**
	 * No cell is editable; changes go through request 107, sent on a double click.
	 */
	private DefaultTableModel model = new DefaultTableModel(0, 5) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private JTable table = new JTable(model);

	public SchedulerFrame(LedgerMenu owner, Callback session) {
		super();
		this.owner = owner;
		callback = new Callback(this);
		// Uses the bounds stored at window index 10 when x is not negative, otherwise the same
		// defaults that keys() returns.
		WindowBounds b = Registry.program.entries[getWindowIndex()];
		if (b.x < 0)
			setBounds(250, 150, 700, 400);
		else
			setBounds(b.x, b.y, b.width, b.height);
		// Closing does not dispose the frame; it sends request 15 "clwin" to the owner.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				SchedulerFrame.this.owner.dispatch(15, "clwin", SchedulerFrame.this, callback);
			}
		});
		setTitle(Registry.program.getTitle() + " - " + MessageBundle.get(MessageBundle.planTransactions));
		MainMenuBar menuBar = new MainMenuBar(owner, callback);
		menuBar.addMenuWithoutTarget(MessageBundle.get(MessageBundle.planTransactions), MessageBundle.get(MessageBundle.schedulerMenuItems),
				new int[] { 108, 105, 106, 112 });
		menuBar.addHelpMenu(this);
		model.setColumnIdentifiers(MessageBundle.get(MessageBundle.schedulerColumns));
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				// rowAtPoint gives -1 below the last row, so a double click there is ignored.
				if (e.getClickCount() == 2 && row >= 0)
					SchedulerFrame.this.owner.dispatch(107, null, rows.elementAt(row), callback);
			}
		});
		getContentPane().add(new JScrollPane(table));
		refresh();
		setVisible(true);
	}

	/**
	 * Reloads the table from the schedule list.
	 */
	void refresh() {
		rows.clear();
		model.setRowCount(0);
		SearchCursor cursor = new SearchCursor();
		for (ScheduledTransaction x = (ScheduledTransaction)Registry.schedules.startScan(0, cursor); x != null; x = (ScheduledTransaction)Registry.schedules.next(cursor)) {
			Account account = (Account)Registry.accounts.find(0, x.account);
			Payee payee = (Payee)Registry.payees.find(0, x.payee);
			int amount = 0;
			// The amount shown is the sum of the splits: splits of 1250 and -250 show 1000. It
			// uses the account currency's decimals, or 2 when the account is not found.
			for (ScheduledEntry e : x.entries)
				amount += e.amount;
			rows.add(x);
			// "-" appears when no occurrence is left or the series has ended; the remaining count
			// is blank when negative, meaning no limit.
			model.addRow(new Object[] { x.getDueDate() == null ? "-" : x.getDueDate().format(),
				payee == null ? "" : payee.name, account == null ? "" : account.name,
				Formats.formatAmount(amount, account == null ? 2 : account.currency.decimals),
				x.remaining < 0 ? "" : Integer.toString(x.remaining) });
		}
	}

	/**
	 * The schedules selected in the table, or null when none is.
	 */
	ScheduledTransaction[] getSelectedSchedules() {
		int[] selected = table.getSelectedRows();
		// Returns null rather than an empty array, so callers must check for null.
		if (selected.length == 0)
			return null;
		ScheduledTransaction[] result = new ScheduledTransaction[selected.length];
		for (int i = 0; i < selected.length; i++)
			result[i] = rows.elementAt(selected[i]);
		return result;
	}

	@Override
	public int getWindowIndex() {
		return 10;
	}

	/**
	 * The scheduler states 45, 46 and 49 (posted, changed, deleted) reload the table.
	 */
	@Override
	public void put(int key, Object value) {
		if (key == 45 || key == 46 || key == 49)
			refresh();
	}

	@Override
	public int get(int key) {
		return 0;
	}

	@Override
	public int[] keys() {
		return new int[] { 250, 150, 700, 400 };
	}
}
