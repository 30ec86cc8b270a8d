package dralarel.geld;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import dralarel.basics.Callback;
import dralarel.basics.ColumnLayout;
import dralarel.basics.Diagnostics;
import dralarel.basics.Formats;
import dralarel.general.KeyValueStore;
import dralarel.general.PanelFormatter;

/**
 * Scroll panel showing either the balance summary or the settlement figures for the current
 * account, and holding the register menu.
 */
public class TransactionInfoPanel2 extends JScrollPane implements
        KeyValueStore {
    /**
     * Diagnostic setup.
     */
    private Diagnostics header = new Diagnostics("Transaction Info Panel");

    /**
     * The owning window.
     */
    LedgerMenu ledger;

    /**
     * Data model.
     */

    private FilterDialog model;

    /**
     * Callback handed on to the menu and the panel formatters.
     */
    Callback callback;

    /**
     * Current transaction register view.
     */
    TransactionTablePanel ledgerRef;

    /**
     * The rendering sub-panel.
     */
    private JPanel panel;

    /**
     * The account that was current when the panel was last built.
     */
    Account selected = null;

    /**
     * Internal display control.
     */
    private JTextField balanceField, summaryField, periodField, remainingField;

    MainMenuBar menu;

    /**
     * Menu definitions.
     */
    String[] registerLabels = { MessageBundle.get(MessageBundle.newBooking), MessageBundle.get(MessageBundle.newBookingCopy), MessageBundle.get(MessageBundle.editButton),
            MessageBundle.get(MessageBundle.deleteButton), MessageBundle.get(MessageBundle.clearNotificationButton),
            MessageBundle.get(MessageBundle.search), MessageBundle.get(MessageBundle.filter), MessageBundle.get(MessageBundle.exportLedger) };
    /**
     * Command codes, matched by position with registerLabels.
     */
    int[] registerCodes = { 51, 52, 54, 53, 56, 62, 57, 133 };

    String[] altLabels = { MessageBundle.get(MessageBundle.newBooking), MessageBundle.get(MessageBundle.newBookingCopy), MessageBundle.get(MessageBundle.editButton),
            MessageBundle.get(MessageBundle.deleteButton), MessageBundle.get(MessageBundle.clearNotificationButton),
            MessageBundle.get(MessageBundle.search), MessageBundle.get(MessageBundle.filter),
            MessageBundle.get(MessageBundle.reconcileAccount), MessageBundle.get(MessageBundle.exportLedger) };
    /**
     * Same as registerCodes but adds reconcile code 66, used when the account type index is 0.
     */
    int[] altCodes = { 51, 52, 54, 53, 56, 62, 57, 66, 133 };

    String[] ledgerLabels = { MessageBundle.get(MessageBundle.newBooking), MessageBundle.get(MessageBundle.newBookingCopy), MessageBundle.get(MessageBundle.editButton),
            MessageBundle.get(MessageBundle.deleteButton), MessageBundle.get(MessageBundle.clearNotificationButton),
            MessageBundle.get(MessageBundle.search), MessageBundle.get(MessageBundle.filter),
            MessageBundle.get(MessageBundle.reconcileAccount), MessageBundle.get(MessageBundle.exportLedger) };
    /**
     * Reconcile here uses code 65, for account type indexes 1 and 2.
     */
    int[] ledgerCodes = { 51, 52, 54, 53, 56, 62, 57, 65, 133 };

    String[] scheduleLabels = { MessageBundle.get(MessageBundle.newBooking), MessageBundle.get(MessageBundle.editButton),
            MessageBundle.get(MessageBundle.deleteButton), MessageBundle.get(MessageBundle.saveAndFinish),
            MessageBundle.get(MessageBundle.cancelReconcile) };
    /**
     * Settlement codes for resetCount 1; any other nonzero count uses scheduleSaveCodes (82, 83).
     */
    int[] scheduleCodes = { 51, 54, 53, 72, 73 };
    int[] scheduleSaveCodes = { 51, 54, 53, 82, 83 };

    /**
     * Creates a new account summary panel.
     *
     * @param frame Back reference to the controller window
     * @param diff  The transaction register view
     * @param model Data model
     * @param c     Callback for the menu and panel actions
     */

    TransactionInfoPanel2(LedgerMenu frame, TransactionTablePanel diff,
            FilterDialog model, Callback c) {
        this.ledger = frame;
        this.ledgerRef = diff;
        this.model = model;
        this.callback = c;

        this.panel = new JPanel();
        panel.setBackground(PanelFormatter.backgroundColor);
        panel.setForeground(PanelFormatter.textColor);
        panel.setFont(PanelFormatter.labelFont);

        // A nonzero resetCount means the account is in settlement and gets the period panel.
        selected = this.model.loadFilters();
        if (selected != null && selected.resetCount != 0) {
            // Account in settlement mode
            buildPeriodPanel(selected);
        } else {
            buildBalancePanel(selected);
        }

        this.setViewportView(panel);
    }

    /**
     * Return the size.
     *
     */

    @Override
    public int getWindowIndex() {
        // Fixed size; get and keys are not backed by data.
        return 4;
    }

    /**
     * Not implemented, always returns 0.
     *
     * @param key The selection argument
     */

    @Override
    public int get(int key) {
        // Not implemented
        return 0;
    }

    /**
     * Not implemented, always returns null.
     *
     */

    @Override
    public int[] keys() {
        // Not implemented
        return null;
    }

    /**
     * Show the panel in a frame.
     *
     * @param frame The frame to insert the panel.
     */

    void showInFrame(JFrame frame) {
        // Build the menu
        menu = new MainMenuBar(ledger, callback);
        // The menu must exist before setModel runs, because setModel rebuilds it through
        // configureColumns.
        configureColumns(menu, true);
        menu.addSecurityMenu();
        menu.addHelpMenuWithOption(frame, false);
    }

    /**
     * Build or rebuild the register menu. The menu options depend on the
     * current account.
     *
     * @param menu   The menu bar
     * @param insert Flag which tells if we need to create a new menu
     */

    private void configureColumns(MainMenuBar menu, boolean insert) {
        String[] labels;
        int[] codes;
        Account current = model.loadFilters();
        if (current != null) {
            // Each label array must be as long as its code array; the menu pairs them by position.
            if (current.resetCount != 0) {
                labels = scheduleLabels;
                if (current.resetCount == 1)
                    codes = scheduleCodes;
                else
                    codes = scheduleSaveCodes;
            } else {
                if (model.loadFilters().typeIndex == 1
                        || current.typeIndex == 2) {
                    labels = ledgerLabels;
                    codes = ledgerCodes;
                } else {
                    if (current.typeIndex == 0) {
                        labels = altLabels;
                        codes = altCodes;
                    } else {
                        labels = registerLabels;
                        codes = registerCodes;
                    }
                }
            }
        } else {
            labels = registerLabels;
            codes = registerCodes;
        }

        if (insert)
            menu.addMenu(MessageBundle.localize("Ledger", "Register"), labels, codes,
                    new ActionDispatcher(this));
        else
            menu.rebuildMenu(0, labels, codes);
    }

    /**
     * Build the balance panel. It shows the sum of the selected transactions
     * in the reference currency and, for a given account, its balance.
     *
     * @param current The current account. If null, the reference currency is used
     *                for display.
     */

    private void buildBalancePanel(Account current) {
        // Column offsets in pixels for the ColumnLayout; a wider third column leaves room for the
        // button panel at column 3.
        int[] columns = { 40, 150, 650, 750, 900 };
        ColumnLayout layout = new ColumnLayout(columns, -1);
        PanelFormatter formatter = new PanelFormatter(layout, null, ledger, callback);

        layout.nextRow(10);

        // Heading line (use 1 cell to the right)

        if (current != null) {
            formatter.addHeading(MessageBundle.get(MessageBundle.account), 0);
            formatter.addHeading(current.name + " in "
                    + current.currency.name + " (" + current.currency.symbol + ")", 1);
        } else {
            String symbol = Registry.currencies.getDefaultCurrency().name + " ("
                    + Registry.currencies.getDefaultCurrency().symbol + ")";
            formatter.addLabel(MessageBundle.get(MessageBundle.multipleAccountsCurrency, symbol), 0);
        }
        // The link panel sits in column 3 of the heading row.
        layout.add(new RegisterButtonPanel(this, current), 3);

        layout.nextRow(0);

        // 'Selection' field in reference currency
        formatter.addLabel(MessageBundle.get(MessageBundle.sumDisplay), 0);
        // Leading spaces pad the text; later updates in put replace it without them and align
        // right instead.
        balanceField = formatter.addLabel("          "
                + Registry.currencies.getDefaultCurrency().symbol + " "
                + Formats.formatAmount(model.clearFilters(),
                Registry.currencies.getDefaultCurrency().decimals), 1);

        layout.nextRow(0);

        // Balance line in the account currency
        if (current != null) {
            formatter.addLabel(MessageBundle.get(MessageBundle.accountBalance), 0);
            summaryField = formatter.addLabel("          "
                    + current.currency.symbol + " "
                    + Formats.formatAmount(current.runningTotal, current.currency.decimals), 1);
            layout.nextRow(0);
        }

        // Filter link
        formatter.addLink("Filter", 57, "filt", 0);
        // The filter text spans two columns and is shown only when a filter is set.
        if (model.describe() != null)
            formatter.addWrappedText(model.describe(), 1, 2);

        layout.applyTo(panel);
    }

    /**
     * Build panel for an account in settlement mode.
     *
     * @param current The current account
     */

    private void buildPeriodPanel(Account current) {
        int[] columns = { 40, 150, 250, 750, 900 };
        ColumnLayout layout = new ColumnLayout(columns, -1);
        PanelFormatter formatter = new PanelFormatter(layout, null, ledger, callback);

        layout.nextRow(10);
        Account account = model.loadFilters();
        // Amount still to match = final bank balance - starting balance - matched, e.g. 1000 - 600
        // - 300 = 100.
        int diff = account.flagCount - account.settledAmount
                - account.unsettledAmount;
        String label = (current.resetCount == 1) ? MessageBundle.get(MessageBundle.paperReconciliation)
                : MessageBundle.get(MessageBundle.downloadReconciliation);
        label += " - " + account.name + " in " + account.currency.name + " ("
                + account.currency.symbol + ")";
        formatter.addHeading(label, 0);
        layout.add(new ConfirmButtonPanel(this, account), 3);
        layout.nextRow(0);

        formatter.addLabel(MessageBundle.get(MessageBundle.startingBalance), 0);
        formatter.addRightField(account.currency.symbol + " "
                + Formats.formatAmount(account.settledAmount, account.currency.decimals), 1);
        layout.nextRow(0);
        formatter.addLabel(MessageBundle.get(MessageBundle.finalBankBalance), 0);
        formatter.addRightField(account.currency.symbol + " "
                + Formats.formatAmount(account.flagCount, account.currency.decimals), 1);

        layout.nextRow(0);
        formatter.addLabel(MessageBundle.get(MessageBundle.matchedTransactions), 0);
        periodField = formatter.addRightField("          "
                + account.currency.symbol + " "
                        + Formats.formatAmount(account.unsettledAmount, account.currency.decimals),
                1);
        layout.nextRow(0);

        formatter.addLabel(MessageBundle.get(MessageBundle.stillToMatch), 0);
        remainingField = formatter.addRightField("          "
                + account.currency.symbol + " "
                + Formats.formatAmount(diff, account.currency.decimals), 1);

        layout.applyTo(panel);
    }

    /**
     * Set a new model.
     *
     * @param model The new table model
     */

    void setModel(FilterDialog model) {
        // Passing null keeps the current model and only rebuilds the view.
        if (model != null)
            this.model = model;
        // Old widgets are removed so the rebuilt layout does not stack on top of them.
        this.panel.removeAll();

        selected = this.model.loadFilters();
        if (selected != null && selected.resetCount != 0) {
            // Account in settlement mode
            buildPeriodPanel(selected);
        } else {
            buildBalancePanel(selected);
        }

        // Needs the menu from showInFrame; it is still null before that.
        configureColumns(menu, false);
        panel.revalidate();
        panel.repaint();
    }

    /**
     * Update panel due to data change in list.
     *
     * @param key The operation code
     * @param val The new parameter value
     */

    @Override
    public void put(int key, Object val) {
        switch (key) {

            case 0 :
                setModel(null);
                break;

            case 2 :
                setModel(null);
                break;

            case 36 :
                setModel(null);
                break;

            case 16 :
                ;
            case 17 :
                setModel(null);
                break;

            case 41 :
            case 42 :
            case 52 :
                // Current category or row has changed
                setModel(null);
                break;

            // The new model is assigned first, because setModel(null) keeps whatever model is set.
            case 30 :
            case 31 :
                // New model has arrived
                model = (FilterDialog) val;
                setModel(null);
                break;

            case 21 :
                ;
            case 24 :
                ;
            // Updates the figures in place without a rebuild. This assumes the panel type already
            // matches the account: the period fields exist only in settlement mode, the balance
            // fields only otherwise.
            case 23 :
                // Notification of an internal table change
                Account current = model.loadFilters();
                if (current != null && current.resetCount != 0) {

                    // Settlement amounts
                    String display = current.currency.symbol + " "
                            + Formats.formatAmount(current.unsettledAmount, current.currency.decimals);
                    periodField.setText(display);
                    periodField.setHorizontalAlignment(SwingConstants.RIGHT);
                    int diff = current.flagCount - current.settledAmount
                            - current.unsettledAmount;
                    display = current.currency.symbol + " "
                            + Formats.formatAmount(diff, current.currency.decimals);
                    remainingField.setText(display);
                    remainingField.setHorizontalAlignment(SwingConstants.RIGHT);
                } else {
                    // Selection sum in reference currency
                    String display = Registry.currencies.getDefaultCurrency().symbol
                            + " " + Formats.formatAmount(model.clearFilters(),
                                            Registry.currencies.getDefaultCurrency().decimals);
                    balanceField.setText(display);
                    balanceField.setHorizontalAlignment(SwingConstants.RIGHT);

                    // Account balance
                    if (current != null) {
                        display = current.currency.symbol + " "
                                + Formats.formatAmount(current.runningTotal, current.currency.decimals);
                        summaryField.setText(display);
                        summaryField.setHorizontalAlignment(SwingConstants.RIGHT);
                    }
                }
                break;

            default :
        }
    }
}
