/*
 * Drives a Swing form that edits one ledger transaction or one scheduled transaction and writes
 * the edits back into the shared Registry lists. A constructor or one of the load methods first
 * copies a record into the panel's fields and a vector of RegisterRow splits. layoutForm then
 * builds the widgets from those fields, and rebuildForm replaces them whenever the split or
 * attribute list changes. Button clicks reach onInputDone through dispatch with state 0. Dialogs
 * opened from there call back into onInputDone with the same command and state 1 or 2. On save,
 * readFields pulls widget values back, validateForm checks them, and buildTransaction or
 * buildSchedule writes the record before the window frame is notified.
 */
package dralarel.geld;


import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import dralarel.basics.ActionTarget;
import dralarel.basics.Formats;
import dralarel.basics.Callback;
import javax.swing.JComboBox;
import dralarel.basics.DateValue;
import dralarel.basics.Dialog;
import dralarel.basics.ColumnLayout;
import dralarel.basics.MessageDialog;
import dralarel.basics.TextEntry;
import dralarel.basics.TextUtils;
import dralarel.general.CustomFieldList;
import dralarel.general.InputListener;
import dralarel.general.PanelFormatter;
import dralarel.general.Posting;
import dralarel.general.Repeater;
import dralarel.general.UserInput;

/**
 * Takes button events through dispatch (ActionTarget) and dialog replies through onInputDone
 * (InputListener), so one switch in onInputDone handles both the first click and the follow-up
 * answer of every action.
 */
class TransactionPanel
extends JPanel
implements ActionTarget, InputListener
{
    /**
     * Each code is both a case label in onInputDone and the command put into the UserInput that a
     * dialog hands back, which is how a dialog reply finds the handler that opened it.
     */
    private final int ACTION_NEW_TRANSACTION = 0;
    private final int ACTION_EDIT_TRANSACTION = 1;
    private final int ACTION_APPLY_TRANSACTION = 2;
    private final int ACTION_CANCEL = 3;
    private final int ACTION_NEW_SCHEDULE = 5;
    private final int ACTION_EDIT_SCHEDULE = 6;
    private final int ACTION_ADD_SPLIT = 7;
    private final int ACTION_DELETE_SPLIT = 8;
    private final int ACTION_SELECT_SPLIT = 9;
    private final int ACTION_DESELECT_SPLIT = 10;
    private final int ACTION_ADD_ATTRIBUTE = 11;
    private final int ACTION_UPDATE_ATTRIBUTE = 12;
    private final int ACTION_REMOVE_ATTRIBUTE = 13;
    private final int ACTION_STATUS_CHANGE = 14;
    private final int ACTION_REPEATER = 15;
    private final int ACTION_CURRENCY = 16;
    private final int ACTION_SCHEDULER_CURRENCY = 17;
    /**
     * Shares the value 10 with ACTION_DESELECT_SPLIT, so a click on the account field runs the
     * deselect case, which highlights the account field and waits for applyAccount.
     */
    private final int ACTION_CLEAR_SELECTION = 10;

    private final int LAYOUT_GAP = 5;
    /**
     * Column offsets handed to ColumnLayout; builder column arguments index into this array, and
     * field widths come from differences, e.g. the account field spans 320 - 100 - 2 = 218.
     */
    private int[] columnWidths =
        { 10, 100, 220, 320, 460, 580, 590, 630, 720 };

    /**
     * Ledger record being edited; null means a new or copied transaction, which makes the save
     * link use ACTION_NEW_TRANSACTION and enables the payee list loader.
     */
    private Transaction transaction;
    /**
     * Scheduled record being edited in schedule mode; null means buildSchedule creates and adds a
     * new one.
     */
    ScheduledTransaction schedule;
    /**
     * Set by every edit handler and by readFields, cleared after a save or a fresh load;
     * isModified also sets it when widget text differs from the loaded values.
     */
    boolean modified = false;
    boolean dirty = false;
    /**
     * Read-only sum fields, recreated by each layoutForm; updateTotals writes into whichever
     * instances exist at that time.
     */
    private TextEntry debitTotal;
    private TextEntry creditTotal;

    /**
     * Widget references replaced on every rebuild, so values typed into them must be captured by
     * readFields before rebuildForm runs.
     */
    SelectionField accountField;
    ObjectPickerField dateField;
    PayeeSelectPanel payeeField = null;
    ScrollTextArea memoField;
    SelectionField statusButton;
    JComboBox<String> occurrencesField;
    JComboBox<String> frequencyField;
    JCheckBox optionCheckBox;

    /**
     * At most one of these is active: selectedSplit waits for a category or account for that row,
     * cellSelected waits for an account for the account field.
     */
    private RegisterRow selectedSplit = null;
    private boolean cellSelected = false;

    /**
     * Working copy of the record's values; loaders fill them, readFields refreshes them from
     * widgets, and the build methods write them into the record.
     */
    private Account account = null;
    DateValue startDate = null;
    private DateValue seriesStart = null;
    private DateValue endDate = null;
    private int status = 0;
    String memo = null;
    /**
     * Shown only when the loaded record's stateDetail qualifies (see loadTransactionRows); when
     * ticked, buildTransaction sets stateDetail to 0.
     */
    private boolean hasOptionCheckBox = false;
    private boolean optionChecked = false;
    String payee = null;
    /**
     * One row per split; rowIndex links a row back to the record's split array and is -1 for rows
     * with no original split.
     */
    Vector<RegisterRow> splits;
    CustomFieldList attributes;

    /**
     * Selected indexes of the two schedule choice boxes; frequency is mapped to and from the
     * stored dayOffset.
     */
    private int occurrences;
    private int frequency;
    private boolean isSchedule = false;

    /**
     * Recurrence rule of a schedule; null or a period of 0 is treated as a one-time entry by
     * buildSchedule.
     */
    private Repeater repeater;

    private String headerText;

    /**
     * SOURCE_OCCURRENCE and SOURCE_SERIES mark a form opened from a MatchEntry, which adds the
     * bank total check and the apply save action.
     */
    private final int SOURCE_NONE = 0;
    private final int SOURCE_OCCURRENCE = 1;
    private final int SOURCE_SERIES = 2;
    private int source = SOURCE_NONE;
    /**
     * Matched entry whose balance the split total must equal when source is not SOURCE_NONE.
     */
    private MatchEntry sourceItem = null;

    /**
     * Filled by dispatch just before triggerAction so the handlers can read the clicked row index,
     * split or attribute pair.
     */
    private Object eventData;
    private String eventName;

    boolean busy = false;
    /**
     * Save kind passed with the save notification; buildTransaction sets "one", "all", "part" or
     * "new", and a reinserted record gets "new".
     */
    private String saveMode;

    final TransactionDetailWindow frame;

    /**
     * With asCopy set, the given transaction is loaded only as a template: the header says new,
     * and the copy is detached so saving creates another record.
     */
    public TransactionPanel(TransactionDetailWindow frame,
                            Transaction transaction,
                            boolean asCopy)
    {
        super();
        this.frame = frame;
        isSchedule = false;
        source = SOURCE_NONE;
        sourceItem = null;
        // Editing an existing record shows the edit header; a null record or a copy shows the new
        // header.
        if (transaction != null && !asCopy)
            headerText = MessageBundle.get(MessageBundle.editTransaction);
        else
            headerText = MessageBundle.get(MessageBundle.newTransaction);
        loadTransactionRows(transaction);
        // Clearing transaction, the value date and status, and dating the copy today makes the
        // save path treat it as a brand new record.
        if (asCopy && transaction != null)
        {
            endDate = null;
            this.transaction = null;
            startDate = new DateValue();
            status = 0;
            // rowIndex -1 keeps validateForm from comparing the copied rows with the original's
            // reconciled transfer splits.
            for (RegisterRow row: splits)
                row.rowIndex = -1;
        }
        buildUi();
    }

    /**
     * Opens the transaction behind a matched entry; a reconciled entry is treated as a series and
     * saved as a new record, an unreconciled one as an occurrence edited in place.
     */
    public TransactionPanel(TransactionDetailWindow frame,
                            MatchEntry transaction)
    {
        super();
        this.frame = frame;
        isSchedule = false;
        source = transaction.isReconciled()
                ? SOURCE_SERIES
                : SOURCE_OCCURRENCE;
        headerText = transaction.isReconciled()
                ? MessageBundle.get(MessageBundle.newTransaction)
                : MessageBundle.get(MessageBundle.editTransaction);
        this.sourceItem = transaction;
        loadTransactionRows(transaction.getRecord());
        buildUi();
    }

    /**
     * Schedule mode; a null schedule loads a blank one-split form with default account and
     * category.
     */
    public TransactionPanel(TransactionDetailWindow frame,
                            ScheduledTransaction scheduledTransaction)
    {
        super();
        this.frame = frame;
        isSchedule = true;
        headerText = MessageBundle.get(MessageBundle.planTransaction);
        loadScheduleRows(scheduledTransaction);
        buildUi();
    }

    /**
     * First build only: the panel is still empty, so no removeAll is needed, and all change flags
     * are cleared after the widgets exist.
     */
    private void buildUi()
    {
        setBackground(PanelFormatter.backgroundColor);
        setForeground(PanelFormatter.textColor);
        setFont(PanelFormatter.labelFont);
        ColumnLayout layout = new ColumnLayout(columnWidths, 10);
        FormBuilder builder = new FormBuilder(
                layout, columnWidths,
                null, this, frame.listener);
        layoutForm(layout, builder);
        layout.applyTo(this);
        // Building the widgets may fire listeners, so the flags are reset after layout, not
        // before.
        modified = false;
        busy = false;
        dirty = false;
    }

    /**
     * Replaces the panel contents with another ledger record, or a blank form for null, and clears
     * the match source.
     */
    public void displayTransaction(Transaction transaction)
    {
        frame.setTitle(
                Registry.program.getTitle() + " " +
                Registry.program.getTitle() +
                MessageBundle.get(TransactionDetailWindow.titles));
        isSchedule = false;
        modified = false;
        dirty = false;
        source = SOURCE_NONE;
        sourceItem = null;
        loadTransactionRows(transaction);
        rebuildForm();
    }

    /**
     * Switches the panel into schedule mode and reloads it from the given schedule, or a blank one
     * for null.
     */
    public void loadSchedule(ScheduledTransaction scheduledTransaction)
    {
        frame.setTitle(Registry.program.getTitle() + " " +
                            Registry.program.getTitle() +
                            MessageBundle.get(TransactionDetailWindow.scheduleTitles));
        isSchedule = true;
        modified = false;
        dirty = false;
        source = SOURCE_NONE;
        sourceItem = null;
        loadScheduleRows(scheduledTransaction);
        rebuildForm();
    }

    /**
     * Loads the record as a template for a new one, the same way the asCopy constructor does, but
     * keeps the record's date instead of using today.
     */
    public void loadTransaction(Transaction transaction)
    {
        frame.setTitle(
                Registry.program.getTitle() + " " +
                Registry.program.getTitle() +
                MessageBundle.get(TransactionDetailWindow.titles));
        isSchedule = false;
        modified = false;
        dirty = false;
        source = SOURCE_NONE;
        sourceItem = null;
        loadTransactionRows(transaction);
        // Status, value date, the record link and every rowIndex are cleared after loading so the
        // save creates a separate record.
        status = 0;
        endDate = null;
        this.transaction = null;
        for (RegisterRow row: splits)
            row.rowIndex = -1;
        rebuildForm();
    }

    /**
     * Reloads the panel from a matched entry with the same source and header rules as the
     * MatchEntry constructor.
     */
    public void showSourceItem(MatchEntry transaction)
    {
        frame.setTitle(Registry.program.getTitle() + " " +
                        Registry.program.getTitle() +
                        MessageBundle.get(TransactionDetailWindow.titles));
        isSchedule = false;
        modified = false;
        dirty = false;
        source = transaction.isReconciled()
                ? SOURCE_SERIES
                : SOURCE_OCCURRENCE;
        headerText = transaction.isReconciled()
                ? MessageBundle.get(MessageBundle.newTransaction)
                : MessageBundle.get(MessageBundle.editTransaction);
        this.sourceItem = transaction;
        loadTransactionRows(transaction.getRecord());
        rebuildForm();
    }

    /**
     * Copies a record into the working fields and builds one RegisterRow per split; a null record
     * yields a single default split on the default account.
     */
    void loadTransactionRows(Transaction record)
    {
        RegisterRow row = null;
        int i = 0;
        if (record != null)
        {
            transaction = record;
            account = record.account;
            startDate = new DateValue(record.date);
            endDate = record.valueDate == null
                    ? null
                    : new DateValue(record.valueDate);
            status = record.state;
            // The record stores only a payee key; the name is looked up so it can be shown and
            // compared with the typed text later.
            payee = record.reference == null
                    ? null
                    : ((Payee)Registry.payees.findRequired(
                                    0, record.reference)).name;
            memo = record.description;
            hasOptionCheckBox = false;
            // The checkbox appears when stateDetail is non-zero, except that a stateDetail of 2
            // also needs a date of today or later; e.g. stateDetail 2 dated yesterday shows no
            // checkbox.
            if (record.stateDetail != 0 &&
                (record.stateDetail != 2 ||
                 record.date.compareTo(new DateValue()) >= 0))
            {
                hasOptionCheckBox = true;
                optionChecked = false;
            }
            splits = new Vector<RegisterRow>(5);
            for (i = 0; i < record.splits.length; ++i)
            {
                row = new RegisterRow(frame);
                // A non-negative targetIndex marks a transfer: the target is the opposite Split,
                // and its owner's account becomes the row's transfer account.
                if (record.splits[i].targetIndex >= 0)
                {
                    row.transferAccount = ((Split)record.splits[i].target).getOwner().account;
                    row.split = (Split)record.splits[i].target;
                    row.targetCategory = null;
                }
                else
                {
                    row.targetCategory = (Category)record.splits[i].target;
                    row.split = null;
                    row.transferAccount = null;
                }
                // A split with a currency reference keeps that currency in note and the foreign
                // amount in flags; ACTION_CURRENCY reads flags back as the amount typed in that
                // currency.
                row.note = record.splits[i].tagRef == null
                        ? null
                        : (Currency)Registry.currencies.find(
                                        0,
                                        record.splits[i].tagRef);
                row.flags = record.splits[i].tagValue;
                row.rowIndex = i;
                row.amount = record.splits[i].amount;
                splits.add(row);
            }
            // Attributes are wrapped in a new list, so edits stay in the panel until
            // buildTransaction stores the list.
            attributes = record.settings == null
                    ? new CustomFieldList()
                    : new CustomFieldList(record.settings);
        }
        else
        {
            transaction = null;
            // New records start on the account looked up with Registry.program.description as its
            // key.
            account = (Account)Registry.accounts.findRequired(
                                0,
                                Registry.program.description);
            startDate = new DateValue();
            endDate = null;
            status = 0;
            payee = null;
            memo = null;
            hasOptionCheckBox = false;
            splits = new Vector<RegisterRow>(5);
            row = new RegisterRow(frame);
            // Every new row gets the same default category, found with findRequired(1, null).
            row.targetCategory = (Category)Registry.categories.findRequired(
                                1, null);
            splits.add(row);
            attributes = new CustomFieldList();
        }
        // Any pending selection belongs to widgets about to be rebuilt, so it is dropped.
        selectedSplit = null;
        cellSelected = false;
    }

    /**
     * Same job as loadTransactionRows for schedules, which store account, payee and split targets
     * as keys, and also load the repeater and reminder settings.
     */
    void loadScheduleRows(ScheduledTransaction record)
    {
        RegisterRow row = null;
        int i = 0;
        if (record != null)
        {
            schedule = record;
            account = (Account)Registry.accounts.find(
                                0,
                                record.account);
            // An account key no longer present is replaced in the record itself by the default
            // account key, so the record is changed by merely loading it.
            if (account == null)
            {
                record.account = Registry.program.description;
                account = (Account)Registry.accounts.findRequired(
                                        0,
                                        record.account);
            }
            repeater = record.recurrence == null
                    ? null
                    : new Repeater(record.recurrence);
            // With a repeater the form's start date is the series start; nextDate is kept
            // separately as seriesStart, the next due date.
            startDate = repeater == null
                    ? record.nextDate
                    : repeater.getStartDate();
            seriesStart = record.nextDate;
            endDate = null;
            status = 0;
            payee = ((Payee)Registry.payees.findRequired(
                                0,
                                record.payee)).name;
            memo = record.note;
            splits = new Vector<RegisterRow>(5);
            for (i = 0; i < record.entries.length; ++i)
            {
                row = new RegisterRow(frame);
                if (!record.entries[i].isCategory)
                {
                    row.transferAccount = (Account)Registry.accounts.find(
                                                0,
                                                record.entries[i].target);
                    row.targetCategory = null;
                }
                else
                {
                    row.targetCategory = (Category)Registry.categories.find(
                                                0,
                                                record.entries[i].target);
                    row.transferAccount = null;
                }
                // Entries whose stored account or category no longer exists fall back to the
                // default category so every row has a target.
                if (row.transferAccount == null && row.targetCategory == null)
                    row.targetCategory = (Category)Registry.categories.findRequired(
                                                1, null);
                row.rowIndex = i;
                row.amount = record.entries[i].amount;
                row.note = record.entries[i].currency == null
                        ? null
                        : (Currency)Registry.currencies.find(
                                        0,
                                        record.entries[i].currency);
                splits.add(row);
            }
            attributes = record.settings == null
                    ? new CustomFieldList()
                    : new CustomFieldList(record.settings);
            // Notification flag is used as the choice index directly; the following mapping turns
            // dayOffset -2, -1 and 0 into indexes 0, 1 and 3, and any other offset, e.g. 7, into
            // 2, which buildSchedule saves back as 5.
            occurrences = record.dayFlag;
            // map the stored reminder offset to its choice index
            frequency = record.dayOffset == -1
                    ? 1
                    : record.dayOffset == -2
                            ? 0
                            : record.dayOffset == 0
                                    ? 3
                                    : 2;
        }
        else
        {
            schedule = null;
            account = (Account)Registry.accounts.findRequired(
                                0,
                                Registry.program.description);
            startDate = new DateValue();
            endDate = null;
            status = 0;
            payee = null;
            memo = null;
            repeater = null;
            seriesStart = null;
            splits = new Vector<RegisterRow>(5);
            row = new RegisterRow(frame);
            row.targetCategory = (Category)Registry.categories.findRequired(
                                1, null);
            splits.add(row);
            attributes = new CustomFieldList();
            occurrences = 0;
            // Index 3 maps to a stored dayOffset of 0 when the schedule is saved.
            frequency = 3;
        }
        selectedSplit = null;
        cellSelected = false;
    }

    /**
     * Builds the new layout first and only then removes the old widgets, replacing the whole form;
     * the modified flag is left as it is.
     */
    final void rebuildForm()
    {
        ColumnLayout layout = new ColumnLayout(columnWidths, 10);
        FormBuilder builder = new FormBuilder(
                layout, columnWidths,
                null, this, frame.listener);
        layoutForm(layout, builder);
        removeAll();
        layout.applyTo(this);
        revalidate();
        repaint();
    }

    /**
     * Adds every widget row in order: header, account and notes, date, status, payee, the split
     * table with totals, attributes, schedule or checkbox options, and the save and cancel links;
     * it also reassigns the widget fields that readFields reads.
     */
    private void layoutForm(ColumnLayout layout, FormBuilder builder)
    {
        // Number of decimals of the account currency, used by every amount field and the bank
        // total.
        int decimals = account.currency.decimals;

        layout.nextRow(10);
        builder.addTitle(headerText, 0);

        layout.nextRow(10);
        builder.addLabel(MessageBundle.get(MessageBundle.account), 0);
        // The account field sends ACTION_CLEAR_SELECTION on click and holds the Account as its
        // value, which readFields and applyAccount use.
        accountField = builder.createTextField(
                            account.name, ACTION_CLEAR_SELECTION,
                            account.key, account, 1,
                            PanelFormatter.labelFont,
                            columnWidths[3] - columnWidths[1] - 2);
        builder.addLabel(MessageBundle.get(MessageBundle.notesLabel), 3);
        layout.nextRow(0);

        if (isSchedule)
        {
            builder.addLabel(MessageBundle.get(MessageBundle.nextDue), 0);
            // Next due shows seriesStart; without it, a form with no repeater says not defined and
            // one with a repeater says the series has expired.
            if (seriesStart != null)
                builder.addLabel(seriesStart.format(), 1);
            else if (repeater == null)
                builder.addLabel(MessageBundle.get(MessageBundle.notDefinedLabel), 1);
            else
                builder.addLabel(MessageBundle.get(MessageBundle.expired), 1);
            memoField = builder.createTextArea(
                                    memo, 3, 7, 40);
        }
        else
        {
            builder.addLabel(MessageBundle.get(MessageBundle.entered), 0);
            dateField = builder.createLabel(
                            startDate, 1);
            memoField = builder.createTextArea(
                            memo, 3, 7, 100);
        }
        layout.nextRow(0);

        if (!isSchedule)
        {
            builder.addLabel(MessageBundle.get(MessageBundle.status), 0);
            // A form opened from a matched entry shows only a fixed clearing label, so
            // statusButton is created, and can be toggled, only for plain edits.
            if (source != SOURCE_NONE)
                builder.addLabel(MessageBundle.get(MessageBundle.clearing), 1);
            else
                statusButton = builder.createTextField(
                            status == 2
                            ? MessageBundle.get(MessageBundle.clearedFlag)
                            : MessageBundle.get(MessageBundle.notCleared), ACTION_STATUS_CHANGE,
                            "clear", null, 1);
            layout.nextRow(0);

            builder.addLabel(MessageBundle.get(MessageBundle.booked), 0);
            // The value date is shown only when it exists and the status is non-zero.
            builder.addLabel((endDate == null || status == 0)
                        ? MessageBundle.get(MessageBundle.notAvailable) : endDate.format(), 1);
            layout.nextRow(0);
        }

        builder.addLabel(MessageBundle.get(MessageBundle.payeeLabel), 0);
        // Only new transactions get a list loader for the payee selector.
        EntryListLoader payeeLoader = transaction == null
            ? new EntryListLoader(this)
            : null;
        payeeField = builder.createSelector(
                new NameCompleter(this),
                1, payee, payeeLoader);
        layout.nextRow(0);

        builder.addBoldField(MessageBundle.get(MessageBundle.components) + "  ", 2);
        builder.addBoldField(MessageBundle.get(MessageBundle.debitLabel), 3);
        builder.addBoldField(MessageBundle.get(MessageBundle.creditLabel), 4);
        builder.createTextField(
                MessageBundle.get(MessageBundle.add), ACTION_ADD_SPLIT, "newsp",
                null, 7);
        layout.nextRow(5);

        // row is the zero-based split index given to the amount editors, currency buttons and
        // remove buttons, which send it back as eventData.
        int row = 0;
        int splitCount = splits.size();
        int total = 0;
        for (RegisterRow r: splits)
        {
            // Categories show their full path; transfers show a direction chosen from the amount
            // sign, e.g. -200 reads as transfer to, and 200 as transfer from.
            SelectionField target =
                builder.createTextField(
                        r.transferAccount == null
                            ? r.targetCategory.fullPath(Registry.categories)
                            : MessageBundle.get(r.amount < 0
                                    ? MessageBundle.transferTo
                                    : MessageBundle.transferFrom)
                                + r.transferAccount.name,
                        ACTION_SELECT_SPLIT,
                        null, r, 0,
                        PanelFormatter.labelFont,
                        columnWidths[3] - columnWidths[0] - 5);
            r.node = target;
            target.setHorizontalAlignment(SwingConstants.RIGHT);
            int amount = r.amount;
            total += amount;
            int credit = 0;
            int debit = 0;
            // Positive amounts are credits and the rest debits, e.g. -250 puts 250 in the debit
            // column and blanks the credit column; a zero amount leaves both blank.
            if (amount > 0)
                credit = amount;
            else
                debit = Math.abs(amount);
            r.leftLabel = new TextEntry(
                            debit,
                            decimals);
            r.leftLabel.setFieldWidth(6);
            if (debit == 0)
                r.leftLabel.setText("");
            builder.styleCell(r.leftLabel, 3);
            r.rightLabel = new TextEntry(
                            credit,
                            decimals);
            r.rightLabel.setFieldWidth(6);
            if (credit == 0)
                r.rightLabel.setText("");
            builder.styleCell(r.rightLabel, 4);
            // Both editors get the same pair of fields and the row index; the boolean says which
            // side of the pair this editor edits.
            r.leftLabel.setEditor(new AmountEditor(
                            this, row, r.leftLabel,
                            r.rightLabel, true));
            r.rightLabel.setEditor(new AmountEditor(
                            this, row, r.leftLabel,
                            r.rightLabel, false));
            // Schedules show the split's currency symbol, while ledger rows show a fixed marker
            // with an asterisk when a foreign currency is set.
            if (isSchedule)
            {
                String val = r.note != null
                    ? r.note.symbol
                    : account.currency.symbol;
                r.parentNode = builder.createTextField(
                            val, ACTION_SCHEDULER_CURRENCY,
                            "cur", row, 6);
            }
            else
                r.parentNode = builder.createTextField(
                                r.note == null ? "Cur" : "Cur*",
                                ACTION_CURRENCY, "cur", row, 6);
            // The remove button appears only while there are at least two splits, so the form
            // cannot remove its last split.
            if (splitCount > 1)
                builder.createTextField(
                    MessageBundle.get(MessageBundle.remove), ACTION_DELETE_SPLIT,
                    "delsp", row, 7);
            layout.nextRow(5);
            ++row;
        }
        // end split list
        builder.addBoldField(MessageBundle.get(MessageBundle.total) + "  ", 2);
        debitTotal = new TextEntry(0, decimals);
        debitTotal.setFieldWidth(6);
        creditTotal = new TextEntry(0, decimals);
        creditTotal.setFieldWidth(6);
        debitTotal.setEditable(false);
        creditTotal.setEditable(false);
        builder.styleCell(debitTotal, 3);
        builder.styleCell(creditTotal, 4);
        // Must run after both total fields exist, because it writes into them.
        updateTotals();
        if (isSchedule)
            builder.addLabel(account.currency.symbol, 6);

        // Forms opened from a matched entry show the bank amount that the split total must equal.
        if (source != SOURCE_NONE)
        {
            layout.nextRow();
            builder.addBoldField(MessageBundle.get(MessageBundle.totalFromBank)
                        + "  " + Formats.formatAmount(sourceItem.getBalance(), decimals),
                        3);
        }

        layout.nextRow();
        builder.createTextField(
                            MessageBundle.get(MessageBundle.newAttribute), ACTION_ADD_ATTRIBUTE,
                            "attr", null, 1);
        builder.addFieldList(
                            attributes,
                            1, 2, ACTION_UPDATE_ATTRIBUTE,
                            ACTION_REMOVE_ATTRIBUTE, false);

        // Schedule options: notification and ledger choices, a start date that opens the repeater
        // editor, and a description of the current recurrence.
        if (isSchedule)
        {
            layout.nextRow();
            builder.addLabel(
                MessageBundle.get(MessageBundle.notification), 0);
            occurrencesField = builder.createChoice(
                    MessageBundle.get(MessageBundle.notificationOptions), occurrences, 1);
            builder.addLabel(
                    MessageBundle.get(MessageBundle.addToLedger), 3);
            frequencyField = builder.createChoice(
                    MessageBundle.get(MessageBundle.reminderOptions), frequency, 4);

            layout.nextRow();
            builder.addLabel(
                    MessageBundle.get(MessageBundle.startsOn), 0);
            // Clicking the start date also sends ACTION_REPEATER; a missing start date falls back
            // to today.
            if (repeater == null)
                dateField = builder.createLabel(
                        startDate == null
                            ? new DateValue()
                            : startDate,
                        ACTION_REPEATER, this, 1);
            else
                dateField = builder.createLabel(
                                repeater.getStartDate(),
                                ACTION_REPEATER, this, 1);
            layout.nextRow();
            builder.createTextField(
                    MessageBundle.get(MessageBundle.repeat),
                    ACTION_REPEATER, "rep", null, 0);
            builder.addLabel(
                    repeater == null
                        ? MessageBundle.get(MessageBundle.noRepeat)
                        : repeater.getDescription(),
                    1);
        }
        else if (hasOptionCheckBox)
        {
            // The checkbox spans columns 1 to 4 and its state is read back by readFields.
            layout.nextRow();
            optionCheckBox = builder.createCheckBox(
                                MessageBundle.get(MessageBundle.clearWarning), optionChecked, 1, 4);
            
            layout.nextRow();
        }

        layout.nextRow();
        // The save link's action depends on the mode: new or edit schedule, or new, edit or apply
        // transaction, the last one when the form came from a matched entry.
        if (isSchedule)
        {
            if (schedule == null)
                builder.addLink(
                        MessageBundle.get(MessageBundle.savePlan), ACTION_NEW_SCHEDULE,
                        "add", 1);
            else
                builder.addLink(
                        MessageBundle.get(MessageBundle.savePlan), ACTION_EDIT_SCHEDULE,
                        "update", 1);
        }
        else // isSchedule is false
        {
            if (transaction == null)
                builder.addLink(
                        MessageBundle.get(MessageBundle.save), ACTION_NEW_TRANSACTION,
                        "add", 1);
            else if (source == SOURCE_NONE)
                builder.addLink(
                        MessageBundle.get(MessageBundle.save), ACTION_EDIT_TRANSACTION,
                        "update", 1);
            else
                builder.addLink(
                        MessageBundle.get(MessageBundle.save), ACTION_APPLY_TRANSACTION,
                        "abgl", 1);
        }
        builder.addLink(
                MessageBundle.get(MessageBundle.BUTTON_CANCEL), ACTION_CANCEL,
                "cancel", 4);
    }

    /**
     * Sums the split amounts and shows the net in one column only, e.g. -500 and +200 give -300,
     * shown as 300 debit with the credit cell blank.
     */
    final void updateTotals()
    {
        int total = 0;
        int amount = 0;
        for (RegisterRow r: splits)
        {
            // scheduled amounts in another currency are converted to the account currency
            if (isSchedule && r.note != null)
                amount = (int)(r.amount *
                        (account.currency.rate / r.note.rate));
            else
                amount = r.amount;
            total += amount;
        }
        // A zero total lands in the debit branch and is shown there.
        if (total <= 0)
        {
            amount = Math.abs(total);
            debitTotal.setAmount(amount);
            creditTotal.setText("");
        }
        else
        {
            creditTotal.setAmount(total);
            debitTotal.setText("");
        }
    }

    /**
     * Stores the event payload and the button id in fields first, because the handler reached
     * through triggerAction reads them from there.
     */
    @Override
    public void dispatch(
            int eventCode, String buttonId,
            Object eventData, Callback callback)
    {
        this.eventData = eventData;
        this.eventName = buttonId;
        triggerAction(eventCode);
    }

    /**
     * A button click always starts its action at state 0 with no dialog data.
     */
    public void triggerAction(int command)
    {
        onInputDone(command, 0, null);
    }

    /**
     * State 0 is the first click; state 1 or 2 is a dialog reply carrying data, where a result of
     * -1 means the user declined and the handler changes nothing except where noted.
     */
    @Override
    public void onInputDone(int command, int state, UserInput data)
    {
        Transaction result = null;
        ScheduledTransaction scheduleResult = null;
        RegisterRow r = null;
        int i = 0, amount = 0;
        Dialog dlg = null;

        switch (command)
        {
            // After the record is built and added, the form is cleared to a blank new transaction
            // before the window frame is notified with the save mode.
            case ACTION_NEW_TRANSACTION:
                readFields();
                if (!validateForm())
                    return;
                result = buildTransaction(null);
                // transaction should be null here because this action is only offered for new
                // records; otherwise the mismatch is only logged.
                if (transaction == null)
                    displayTransaction(null);
                else
                    frame.detailTitle.log(
                            "Inconsistent transaction on new record create");
                modified = false;
                frame.frame.dispatch(
                        55,
                        saveMode, result, frame.listener);
                break;
            // Changes are written into the existing record before the registry check, so a
            // declined reinsertion still leaves them on the record object.
            case ACTION_EDIT_TRANSACTION:
                switch (state)
                {
                case 0:
                        readFields();
                        if (!validateForm())
                            return;
                        buildTransaction(transaction);
                        // The edited record is missing from the registry, so the user is asked
                        // whether to reinsert it; the reply comes back as state 1.
                        if (Registry.transactions.find(
                                0, transaction.key) == null)
                            new MessageDialog(
                                MessageBundle.get(MessageBundle.comma), MessageBundle.get(MessageBundle.BUTTON_NO),
                                MessageBundle.get(MessageBundle.transactionEdit),
                                MessageBundle.get(MessageBundle.recordDeletedReinsert),
                                new UserInput(
                                    ACTION_EDIT_TRANSACTION, 1, null,
                                    frame.listener, this),
                                frame.listener);
                        else
                        {
                            modified = false;
                            frame.frame.dispatch(
                                    55,
                                    saveMode, transaction,
                                    frame.listener);
                        }
                        break;
                case 1:
                    // A confirmed reinsertion adds the record again and reports it as a new save;
                    // a refusal asks the window to close.
                    if (data.result != -1)
                    {
                        Registry.transactions.add(transaction);
                        modified = false;
                        saveMode = "new";
                        frame.frame.dispatch(
                                55,
                                saveMode, transaction, frame.listener);
                    }
                    else
                        frame.confirmClose(false);
                    break;
                default:
                    frame.detailTitle.log(
                        "Invalid state " + state +
                        " on update transaction");
                }
                break;
            // Saves the transaction behind a matched entry and notifies the frame with the entry
            // itself rather than the record.
            case ACTION_APPLY_TRANSACTION:
                readFields();
                if (!validateForm())
                    return;
                buildTransaction(transaction);
                modified = false;
                frame.frame.dispatch(85,
                        saveMode, sourceItem, frame.listener);
                break;
            case ACTION_CANCEL:
                frame.confirmClose(false);
                break;
            // After saving, the form is reset to a blank schedule so another one can be entered.
            case ACTION_NEW_SCHEDULE:
                readFields();
                if (!validateForm())
                    return;
                scheduleResult = buildSchedule(null);
                loadSchedule(null);
                modified = false;
                frame.frame.dispatch(
                        111,
                        saveMode, scheduleResult, frame.listener);
                break;
            // Same flow as editing a transaction, against Registry.schedules; declining the
            // reinsertion also drops the schedule reference before closing.
            case ACTION_EDIT_SCHEDULE:
                switch (state)
                {
                case 0:
                    readFields();
                    if (!validateForm())
                        return;
                    buildSchedule(schedule);
                    // Schedules are stored in Registry.schedules; a schedule that is no longer there is
                    // offered for reinsertion like a transaction.
                    if (Registry.schedules.find(0, schedule.key) == null)
                        new MessageDialog(
                                MessageBundle.get(MessageBundle.comma), MessageBundle.get(MessageBundle.BUTTON_NO),
                                MessageBundle.get(MessageBundle.transactionEdit),
                                MessageBundle.get(MessageBundle.recordDeletedReinsert),
                                new UserInput(
                                    ACTION_EDIT_SCHEDULE, 1, null,
                                    frame.listener, this),
                                frame.listener);
                    else
                    {
                        modified = false;
                        frame.frame.dispatch(
                                111,
                                saveMode, schedule, frame.listener);
                    }
                    break;
                case 1:
                    if (data.result != -1)
                    {
                        Registry.schedules.add(schedule);
                        modified = false;
                        frame.frame.dispatch(
                                111,
                                saveMode, schedule, frame.listener);
                    }
                    else
                    {
                        schedule = null;
                        frame.confirmClose(false);
                    }
                    break;
                default:
                    frame.detailTitle.log(
                        "Invalid state " + state +
                        " on update schedule");
                }
                break;
            // Captures typed values first because rebuildForm replaces the widgets; the new row
            // uses the default category.
            case ACTION_ADD_SPLIT:
                readFields();
                r = new RegisterRow(frame);
                r.targetCategory = (Category)Registry.categories.findRequired(
                                1, null);
                splits.add(r);
                modified = true;
                rebuildForm();
                break;
            // eventData is the zero-based row index set by the remove button; rebuilding
            // afterwards renumbers the remaining rows.
            case ACTION_DELETE_SPLIT:
                i = ((Integer)eventData).intValue();
                readFields();
                splits.remove(i);
                modified = true;
                rebuildForm();
                break;
            // eventData is the RegisterRow itself; its target cell stays highlighted until
            // setSplitCategory or applyAccount fills it.
            case ACTION_SELECT_SPLIT:
                cellSelected = false;
                // The selected row is highlighted until an account or category choice arrives
                // through applyAccount or setSplitCategory.
                selectedSplit = (RegisterRow)eventData;
                selectedSplit.node.setBackground(PanelFormatter.highlightColor);
                selectedSplit.node.revalidate();
                frame.frame.dispatch(
                        59,
                        eventName, selectedSplit.targetCategory,
                        frame.listener);
                break;
            // Sets cellSelected so the next applyAccount changes the account field instead of a
            // split.
            case ACTION_DESELECT_SPLIT:
                selectedSplit = null;
                cellSelected = true;
                accountField.setBackground(PanelFormatter.highlightColor);
                accountField.revalidate();
                break;
            // Opens the attribute editor on state 0; a confirmed reply rebuilds the form so the
            // new attribute appears.
            case ACTION_ADD_ATTRIBUTE:
                switch (state)
                {
                case 0:
                    attributes.editFields(Transaction.option,
                            new UserInput(
                                ACTION_ADD_ATTRIBUTE, 1, null,
                                frame.listener, this),
                            frame.listener);
                    break;
                case 1:
                    if (data.result != -1)
                    {
                        readFields();
                        rebuildForm();
                        modified = true;
                    }
                    break;
                default:
                    frame.detailTitle.log(
                        "Invalid state " + state +
                        " on add attribute");
                    break;
                    
                }
                break;
            // eventData is an array whose element 1 is the Posting; the same array is passed on so
            // state 1 finds the same attribute.
            case ACTION_UPDATE_ATTRIBUTE:
                switch (state)
                {
                case 0:
                    ((Posting)((Object[])eventData)[1]).edit(
                        new UserInput(
                            ACTION_UPDATE_ATTRIBUTE, 1, eventData, 
                            frame.listener, this),
                        frame.listener);
                    break;
                case 1:
                    if (data.result != -1)
                    {
                        Posting p = (Posting)((Object[])eventData)[1];
                        // A result of 1 from the posting editor removes the attribute; other
                        // non-cancel results keep it and only redraw.
                        if (data.result == 1)
                        {
                            attributes.remove(p);
                        }
                        readFields();
                        rebuildForm();
                        modified = true;   
                    }
                    break;
                default:
                    frame.detailTitle.log(
                        "Invalid state " + state +
                        " on update attribute");
                }
                break;
            // Removes the attribute without asking for confirmation.
            case ACTION_REMOVE_ATTRIBUTE:
                Posting p = (Posting)((Object[])eventData)[1];
                attributes.remove(p);
                readFields();
                rebuildForm();
                modified = true;
                break;
            // After confirmation the status toggles: 2 becomes 0, and any other value becomes 2.
            case ACTION_STATUS_CHANGE:
                switch (state)
                {
                case 0:
                    new MessageDialog(
                        MessageBundle.get(MessageBundle.BUTTON_OK),
                        MessageBundle.get(MessageBundle.BUTTON_CANCEL),
                        MessageBundle.get(MessageBundle.transactionEdit),
                        MessageBundle.get(MessageBundle.confirmStatusChange),
                        new UserInput(
                            ACTION_STATUS_CHANGE, 1, eventData, 
                            frame.listener, this),
                        frame.listener);
                    break;
                case 1:
                    if (data.result != -1)
                    {
                        if (status == 2)
                        {
                            status = 0;
                            statusButton.setText(MessageBundle.get(MessageBundle.notCleared));
                        }
                        else
                        {
                            status = 2;
                            statusButton.setText(MessageBundle.get(MessageBundle.clearedFlag));
                        }
                        modified = true;
                    }
                    break;
                default:
                    frame.detailTitle.log(
                        "Invalid state " + state +
                        " on status change");
                }
                break;
            // State 0 opens the recurrence editor, state 1 handles its result, and state 2 handles
            // the follow-up question about a start date in the past.
            case ACTION_REPEATER:
            {
                switch (state)
                {
                case 0:
                    readFields();
                    // The repeater is created from, or moved to, the current start date so the
                    // editor opens on the date shown in the form.
                    if (repeater == null)
                        repeater = new Repeater(startDate);
                    else if (startDate.compareTo(repeater.getStartDate()) != 0)
                        repeater.setStart(startDate);
                    repeater.edit(
                        new UserInput(
                            ACTION_REPEATER, 1, repeater, 
                            frame.listener, this),
                        frame.listener);
                    break;
                case 1:
                    if (data.result != -1)
                    {
                        readFields();
                        repeater = (Repeater)data.getChoice();
                        DateValue today = new DateValue();
                        // A start date before today needs a choice between catching up from the
                        // series start or starting from today; the answer arrives as state 2.
                        if (startDate.compareTo(today) < 0)
                        {
                            String message = "The specified start of the series is before the current date. "
                                           + "Do you want to insert due transactions from the start of the series or only from the current date";
                            String[] options = {"From start of series", "From current date"};
                            String[] actions = {null, null};
                            dlg = new Dialog(
                                actions,
                                MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL),
                                null,
                                MessageBundle.get(MessageBundle.transactionEdit),
                                 null,
                                new UserInput(
                                        ACTION_REPEATER, 2, repeater, 
                                        frame.listener, this),
                                 frame.listener);
                             dlg.setText(0, message, 1);
                             dlg.setChoices(1, options, 0, null);
                            dlg.show();
                        }
                        else
                        {
                            // A period of 0 means a single date, so the start date itself is next
                            // due; otherwise the next occurrence after today is used.
                            if (repeater.getPeriod() == 0)
                                seriesStart = startDate;
                            else
                                seriesStart = repeater.nextAfter(today);
                            rebuildForm();
                            modified = true;
                        }
                    }
                    break;
                // Choice 0 in the dialog's second field keeps the series start as next due; choice
                // 1 moves it to the next occurrence after today, or to none for a one-time entry.
                case 2: // use start or today as start points
                    if (data.result != -1)
                    {
                        if (data.getTextInput().getInt(1) == 0)
                            seriesStart = startDate;
                        else
                        {
                            repeater = (Repeater)data.getChoice();
                            if (repeater.getPeriod() == 0)
                                seriesStart = null;
                            else
                                seriesStart = repeater.nextAfter(
                                        new DateValue());
                        }
                        rebuildForm();
                        modified = true;
                    }
                    break;
                default:
                    frame.detailTitle.log(
                        "Invalid state " + state +
                        " on repeater");
                }
            }
            break;
            // Ledger currency editing: state 0 opens a dialog with currency, amount and
            // debit/credit choice, and state 1 converts the entered amount into the account
            // currency.
            case ACTION_CURRENCY:
                switch (state)
                {
                case 0:
                {
                    String[] actions =
                            { MessageBundle.get(MessageBundle.currency),
                              MessageBundle.get(MessageBundle.amount),
                              "" };
                    String[] types =
                            { MessageBundle.get(MessageBundle.debit),
                              MessageBundle.get(MessageBundle.credit) };
                    i = ((Integer)eventData).intValue();
                    r = (RegisterRow)splits.get(i);
                    Currency curr;
                    // A foreign-currency row is prefilled with its stored foreign amount from
                    // flags; otherwise the account amount and currency are shown.
                    if (splits.get(i).note != null)
                    {
                        amount = r.flags;
                        curr = r.note;
                    }
                    else
                    {
                        amount = r.amount;
                        curr = account.currency;
                    }
                    dlg = new Dialog(
                        actions, MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL),
                        null,
                        MessageBundle.get(MessageBundle.currencyConversion),
                        null,
                        new UserInput(
                            ACTION_CURRENCY, 1, eventData, 
                                frame.listener, this),
                        frame.listener);
                    dlg.setObjects(0, Registry.currencies, 1, curr);
                    dlg.setAmount(1, Math.abs(amount), 2);
                    // Amounts of zero or below preselect debit, positive ones credit.
                    dlg.setChoices(2, types,
                            r.amount <= 0 ? 0 : 1, null);
                    dlg.show();
                }
                break;
                // The entered amount is kept in flags in its own currency, then converted; e.g.
                // 1000 with account rate 4 and currency rate 2 gives 2000, and choosing debit
                // makes it -2000.
                case 1:
                    if (data.result != -1)
                    {
                        i = ((Integer)eventData).intValue();
                        r = (RegisterRow)splits.get(i);
                        dlg = data.getTextInput();
                        amount = dlg.getAmount(1, 2);
                        r.flags = amount;
                        Currency curr =
                            (Currency)dlg.getObject(0);
                        amount = (int)(amount * (account.currency.rate / curr.rate));
                        amount = dlg.getInt(2) == 0 ? -amount : amount;
                        r.amount = amount;
                        // Choosing the account's own currency clears the foreign currency, so the
                        // row goes back to a plain amount.
                        if (account.currency.key.equals(curr.key))
                        {
                            r.note = null;
                            r.parentNode.setText("Cur");
                        }
                        else
                        {
                            r.note = curr;
                            r.parentNode.setText("Cur*");
                        }
                        if (amount <= 0)
                        {
                            r.leftLabel.setAmount(-amount);
                            r.rightLabel.setText("");
                        }
                        else
                        {
                            r.leftLabel.setText("");
                            r.rightLabel.setAmount(amount);
                        }
                        updateTotals();
                        modified = true;
                    }
                    break;
                default:
                    frame.detailTitle.log(
                        "Invalid state " + state +
                        " on currency set");
                }
                break;
            // Schedule rows keep amounts in the chosen currency; only the currency is changed
            // here, and updateTotals converts for the total.
            case ACTION_SCHEDULER_CURRENCY:
                switch (state)
                {
                case 0:
                {
                    String[] actions =
                            { MessageBundle.get(MessageBundle.currency) };
                    i = ((Integer)eventData).intValue();
                    r = (RegisterRow)splits.get(i);
                    Currency curr = r.note == null
                        ? account.currency
                        : r.note;
                    dlg = new Dialog(
                            actions,
                            MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL),
                            null,
                            MessageBundle.get(MessageBundle.currencyConversion),
                            null,
                            new UserInput(
                                ACTION_SCHEDULER_CURRENCY, 1, eventData, 
                                    frame.listener, this),
                            frame.listener);
                    dlg.setObjects(0, Registry.currencies, 1, curr);
                    dlg.show();
                }
                break;
                case 1:
                    if (data.result != -1)
                    {
                        i = ((Integer)eventData).intValue();
                        r = (RegisterRow)splits.get(i);
                        dlg = data.getTextInput();
                        Currency curr =
                            (Currency)dlg.getObject(0);
                        // Choosing the account currency stores no foreign currency, but the button
                        // still shows that currency's symbol.
                        if (account.currency.key.equals(curr.key))
                            r.note = null;
                        else
                            r.note = curr;
                        r.parentNode.setText(curr.symbol);
                        updateTotals();
                        modified = true;
                    }
                    break;
                default:
                    frame.detailTitle.log(
                        "Invalid state " + state +
                        " on currency set for scheduler");
                }
                break;
            default:
                frame.detailTitle.log(
                    "Invalid local button code " + command);
        }
    }

    /**
     * Copies widget values into the working fields and marks the form modified; every handler that
     * rebuilds or saves calls it first because rebuilding discards the widgets.
     */
    private void readFields()
    {
        selectedSplit = null;
        account = (Account)accountField.getValue();
        startDate = dateField.getData();
        payee = payeeField.getText();
        memo = memoField.getText();
        if (isSchedule)
        {
            occurrences = occurrencesField.getSelectedIndex();
            frequency = frequencyField.getSelectedIndex();
        }
        else
        {
            if(hasOptionCheckBox)
                optionChecked = optionCheckBox.isSelected();
        }
        modified = true;
    }

    /**
     * Writes the working fields into the given record or a new one, registers or saves it, and
     * sets saveMode to tell the frame how much changed.
     */
    private Transaction buildTransaction(Transaction record)
    {
        boolean isNew = false;
        int previousStatus = 0,
            previousAmount = 0;
        Payee p = null;

        saveMode = "one";
        if (record == null)
        {
            record = new Transaction();
            isNew = true;
        }
        else
        {
            // Called on the unchanged record, before any field is overwritten.
            record.save();
            previousStatus = record.state;
            // The old total is kept only when the status is unchanged; otherwise the later
            // comparison is made against 0.
            if (previousStatus == status)
                previousAmount = record.getTotal();
            // A changed date or account invalidates the transaction list and asks for a full
            // refresh with "all".
            if (record.date.compareDate(startDate) != 0)
            {
                Registry.transactions.invalidate();
                saveMode = "all";
            }
            if (!record.account.key.equals(account.key))
            {
                saveMode = "all";
                Registry.transactions.invalidate();
            }
        }

        record.account = account;
        record.date = new DateValue(startDate);
        record.valueDate = endDate;
        record.state = status;
        record.description = memo;
        payee = payeeField.getText();
        // A ticked option checkbox clears stateDetail on save.
        if (hasOptionCheckBox && optionChecked)
            record.stateDetail = 0;
        // The payee is looked up by the typed text; text with no match creates and registers a new
        // Payee with that name.
        p = (Payee)Registry.payees.find(1, payee);
        if (p == null)
        {
            p = new Payee();
            p.name = payee;
            p.memo = null;
            Registry.payees.add(p);
        }
        record.reference = p.key;
        // The payee keeps the key of the record it was last used on.
        p.category = record.key;
        record.updateSplits(splits,
            Registry.transactions);
        record.settings = attributes;
        // A matched series entry is always added as a new record; other existing records are saved
        // in place.
        if (!isNew && source != SOURCE_SERIES)
        {
            // Only a "one" save becomes "part" when the total changed, e.g. an old total of 500
            // now 600; "all" stays "all".
            if (saveMode.equals("one"))
                if (record.getTotal() != previousAmount)
                    saveMode = "part";
            record.save();
        }
        else
        {
            Registry.transactions.add(record);
            saveMode = "new";
        }
        modified = false;
        return record;
    }
    
    /**
     * Writes the working fields into a schedule, derives how many occurrences remain, and
     * registers a new schedule or saves an existing one.
     */
    private ScheduledTransaction buildSchedule(ScheduledTransaction record)
    {
        boolean isNew = false;
        Payee p = null;

        if (record == null)
        {
            record = new ScheduledTransaction();
            isNew = true;
        }
        else
        {
            record.save();
            Registry.schedules.invalidate();
        }
        record.account = account.key;
        record.nextDate = seriesStart;
        record.note = memo;
        payee = payeeField.getText();
        p = (Payee)Registry.payees.find(1, payee);
        if (p == null)
        {
            p = new Payee();
            p.name = payee;
            p.memo = null;
            Registry.payees.add(p);
        }
        record.payee = p.key;
        record.setEntries(splits);
        record.settings = attributes;
        // A missing repeater or one with period 0 gives one remaining entry when a next due date
        // exists, or none.
        if (repeater == null
            || repeater.getPeriod() == 0)
        {
            record.recurrence = null;
            record.remaining = seriesStart == null ? 0 : 1;
        }
        else
        {
            record.recurrence = repeater;
            // A new series counts from its own start; an existing one counts from the next due
            // date, and one with no next due date has none left.
            if (isNew)
                record.remaining = repeater.countFrom(null);
            else if (seriesStart == null)
                record.remaining = 0;
            else
                record.remaining =
                    repeater.countFrom(seriesStart);
        }
        // Choice indexes 0, 1, 2 and 3 of frequency are stored as dayOffset -2, -1, 5 and 0.
        record.dayFlag = occurrences;
        // map the choice index back to the stored reminder offset
        record.dayOffset =
            new int[] { -2, -1, 5, 0 }[frequency];
        if (isNew)
            Registry.schedules.add(record);
        else
            record.save();
        modified = false;
        return record;
    }

    /**
     * Runs every check before deciding, so one dialog lists all problems; row numbers in messages
     * start at 1.
     */
    private boolean validateForm()
    {
        boolean result = true;
        int t = 0;
        String msg = null;

        if (payee == null)
        {
            result = false;
            msg = appendError(msg, MessageBundle.payeeMissing, -1);
        }

        // t collects the raw split amounts for the total checks below.
        int row = 1;
        for (RegisterRow r: splits)
        {
            t += r.amount;
            if (r.amount == 0)
            {
                result = false;
                msg = appendError(msg, MessageBundle.splitZeroValueError, row);
            }
            // A category row fails when its category is gone from the registry or has no name.
            if (r.targetCategory != null)
            {
                if (Registry.categories.find(
                                    0,
                                    r.targetCategory.key) == null)
                {
                    result = false;
                    msg = appendError(msg,
                            MessageBundle.unknownEntry, row);
                }
                else if (r.targetCategory.name == null)
                {
                    result = false;
                    msg = appendError(msg,
                            MessageBundle.categoryIncomplete, row);
                }
            }
            else
            {
                // A transfer whose opposite transaction has state 2 must keep its amount and
                // account: an opposite split of 300 requires this row to be -300 and to point at
                // the same account.
                if (transaction != null
                    && r.rowIndex >= 0
                    && transaction.splits[r.rowIndex].targetIndex >= 0
                    && (((Split)transaction.splits[r.rowIndex].target).getOwner().
                        state == 2))
                {
                    if (r.amount != -r.split.amount)
                    {
                        result = false;
                        msg = appendError(msg, MessageBundle.reconciledAmountChanged, row);
                    }
                    if (r.transferAccount == null
                        || !r.transferAccount.key.equals(
                            ((Split)transaction.splits[r.rowIndex].target).getOwner().
                                account.key))
                    {
                         result = false;
                         msg = appendError(msg, MessageBundle.reconciledAccountChanged, row);
                    }
                }
                // A transfer to the panel's own account is rejected.
                if (r.transferAccount != null
                    && r.transferAccount.key.equals(account.key))
                {
                    result = false;
                    msg = appendError(msg,
                            MessageBundle.transferSameAccountError, row);
                }                    
            }

            // A foreign currency that no longer exists in the registry is rejected.
            if (r.note != null)
                if (Registry.currencies.find(
                        0, r.note.key) == null)
                {
                    msg = appendError(
                            msg, MessageBundle.unknownEntry, row);
                    result = false;
                }
            ++row;
        }

        // A record that is and stays at status 2 must keep its total; only when that case does not
        // apply must a form from a matched entry match the bank balance.
        if (transaction != null
                && transaction.state == 2
                && status == 2)
        {
            if (transaction.getTotal() != t)
            {
                msg = appendError(
                        msg, MessageBundle.reconciledTotalChanged, -1);
                result = false;
            }
        }
        else if (source != SOURCE_NONE
                && t != sourceItem.getBalance())
        {
            msg = appendError(
                    msg, MessageBundle.totalMismatch, -1);
            result = false;
        }
        // The error dialog has no callback, so the save simply stops and the form stays open.
        if (!result)
            new MessageDialog(
                    MessageBundle.get(MessageBundle.BUTTON_OK),
                    null,
                    MessageBundle.get(MessageBundle.invalidInput),
                    msg, null, frame.listener);
        return result;
    }

    /**
     * Appends one localized message per line; a negative item formats the message without a row
     * number.
     */
    private String appendError(String current, String[] format, int item)
    {
        String item2 = item < 0
                ? MessageBundle.get(format)
                : MessageBundle.get(format, Integer.toString(item));
        String result = (current == null)
            ? item2
            : current + "\n" + item2;
        return result;
    }
    
    /**
     * Ignored unless a split is waiting; fills the split with the category, drops any transfer
     * account, and removes the highlight.
     */
    void setSplitCategory (Category category)
    {
        if (selectedSplit != null)
        {
            selectedSplit.node.setText(category.fullPath(Registry.categories));
            selectedSplit.targetCategory = category;
            selectedSplit.transferAccount = null;
            selectedSplit.node.setBackground(PanelFormatter.backgroundColor);
            selectedSplit.node.revalidate();
            selectedSplit = null;
            modified = true;
        }
    }

    /**
     * Compares by key so a category replaced by a new object still matches; the form is rebuilt
     * only when at least one row was changed.
     */
    void replaceAccount(Category oldAccount, Category newAccount)
    {
        boolean modified = false;

        for (RegisterRow r: splits)
            if (r.targetCategory != null && r.targetCategory.key.equals(oldAccount.key))
            {
                r.targetCategory = newAccount;
                modified = true;
            }
        if (modified)
            rebuildForm();
    }

    /**
     * Expects a pending selection from hasSelection: with cellSelected the account field gets the
     * account, otherwise the selected split becomes a transfer to or from it.
     */
    void applyAccount(Account account)
    {
        if (cellSelected)
        {
            cellSelected = false;
            accountField.setValue(account);
            accountField.setText(account.name);
            accountField.setBackground(PanelFormatter.backgroundColor);
            accountField.revalidate();
            modified = true;
        }
        else
        {
            Account current = (Account)accountField.getValue();
            // Choosing the panel's own account for a split is refused with a message and the split
            // keeps its old target.
            if (account.key.equals(current.key))
            {
                selectedSplit.node.setBackground(PanelFormatter.backgroundColor);
                selectedSplit.node.revalidate();
                new MessageDialog(
                        MessageBundle.get(MessageBundle.BUTTON_OK), null,
                        MessageBundle.get(MessageBundle.invalidInput),
                        MessageBundle.get(MessageBundle.selfTransferError),
                        null,
                        frame.listener);
            }
            else
            {
                // The direction follows the amount sign, e.g. -100 gives a transfer to the chosen
                // account.
                selectedSplit.node.setText("Transfer " +
                        (selectedSplit.amount < 0 ? "to " : "from ") + account.name);
                selectedSplit.transferAccount = account;
                selectedSplit.targetCategory = null;
                selectedSplit.node.setBackground(PanelFormatter.backgroundColor);
                selectedSplit.node.revalidate();
                modified = true;
            }
            selectedSplit = null;
        }
    }

    /**
     * Tells callers whether a category or account choice is awaited.
     */
    final boolean hasSelection()
    {
        return selectedSplit != null || cellSelected;
    }

    /**
     * Also compares the start date, payee and memo with the live widgets, catching edits that no
     * handler reported; once set, modified stays true.
     */
    boolean isModified()
    {
        if (startDate != null && startDate.compareTo(dateField.getData()) != 0)
            modified = true;
        if (!TextUtils.textEquals(payee, payeeField.getText()))
            modified = true;
        if (!TextUtils.textEquals(memo, memoField.getText()))
            modified = true;
        return modified;
    }
}
