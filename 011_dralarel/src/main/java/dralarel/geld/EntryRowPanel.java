/*
 * Builds a Swing row of read-only text fields for the transaction list, placed on the owner's
 * column starts through a ColumnLayout. The mode constructor creates empty cells that populate
 * later fills from a Transaction; the Transaction constructor either writes header labels (null
 * item) or lays out a full entry with its splits and postings over several grid rows. Each
 * constructor ends in layoutRow, which sizes the panel and records the cell count that highlight,
 * resetBackground and markSpecial use to recolour every cell. Amounts are multiplied by the
 * account currency's rate only when the owner's source has no filters loaded.
 */
package dralarel.geld;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Calendar;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import dralarel.basics.DateValue;
import dralarel.basics.Formats;
import dralarel.basics.ColumnLayout;
import dralarel.general.PanelFormatter;
import dralarel.general.Posting;
import dralarel.general.PostingType;

class EntryRowPanel extends JPanel {
    private ColumnLayout grid;
    private Color textColor = PanelFormatter.textColor;
    /**
     * Set by layoutRow and bounds the components recoloured in setRowBackground.
     */
    private int cellCount = 0;
    private Transaction item;
    private JTextField amountField;
    private JTextField counterpartyField;
    private JTextField accountField;
    private JTextField labelField;
    private JTextField categoryField;
    private JTextField creditField;
    private JTextField debitField;
    private JTextField balanceField;
    private JTextField dateField;
    private JTextField memoField;
    /**
     * A value of 0 means amounts are shown unscaled.
     */
    private float amountScale = 1.0f;
    final TransactionTablePanel owner;

    /**
     * Only this constructor assigns the fields that populate writes into, so populate must be
     * called on rows built here.
     */
    EntryRowPanel(TransactionTablePanel owner, int mode) {
        super();
        this.owner = owner;
        grid = new ColumnLayout(owner.columnStarts, 0);
        setBackground(PanelFormatter.backgroundColor);
        if (mode == 1) {
            counterpartyField = addTextField(" ", 1, 1);
            grid.skip(1);
        }

        // In populate accountField receives the entry date and labelField the payee name.
        accountField = addTextField(" ", 0, 1);
        labelField = addTextField(" ", 1, 1);

        categoryField = createTextField(" ", 2, 3, PanelFormatter.valueFont,
                SwingConstants.LEFT);

        // populate puts a non-negative total in debitField (column 6) and the magnitude of a
        // negative one in creditField (column 5).
        creditField = addAmountField(0, 5);
        debitField = addAmountField(0, 6);
        balanceField = addAmountField(0, 7);
        grid.skip(2);
        dateField = addTextField(" ", 0, 1);
        memoField = addTextField(" ", 1, 4);
        grid.skip(2);
        layoutRow();
    }

    EntryRowPanel(TransactionTablePanel owner, Transaction item) {
        super();
        this.owner = owner;
        this.item = item;
        grid = new ColumnLayout(owner.columnStarts, 0);
        // A null item yields the two-row header with localized column labels.
        if (this.item == null) {
            setBackground(PanelFormatter.backgroundColor);
            setForeground(PanelFormatter.defaultTextColor);
            textColor = PanelFormatter.defaultTextColor;
            setFont(PanelFormatter.labelFont);
            addTextField(MessageBundle.get(MessageBundle.entryDate), 0, 1);
            addTextField(MessageBundle.get(MessageBundle.payee), 1, 1);
            addTextField(MessageBundle.get(MessageBundle.category), 2, 2);
            createTextField(MessageBundle.get(MessageBundle.debit), 5, 1,
                    PanelFormatter.valueFont, SwingConstants.RIGHT);
            createTextField(MessageBundle.get(MessageBundle.credit), 6, 1,
                    PanelFormatter.valueFont, SwingConstants.RIGHT);
            createTextField(MessageBundle.get(MessageBundle.balance), 7, 1,
                    PanelFormatter.valueFont, SwingConstants.RIGHT);
            grid.nextRow();
            addTextField(MessageBundle.get(MessageBundle.booked), 0, 1);
            addTextField(MessageBundle.get(MessageBundle.transactionNotes), 1,
                    1);
            addTextField(MessageBundle.get(MessageBundle.attributes), 2, 2);
        } else {
            setBackground(PanelFormatter.backgroundColor);
            amountScale = (owner.source.loadFilters() == null)
                    ? this.item.account.currency.rate
                    : 0.0f;
            textColor = pickColor(this.item);
            // The account name column appears only when no filters are loaded, the same condition
            // that enables rate scaling.
            if (owner.source.loadFilters() == null) {
                addTextField(this.item.account.name, 1, 1);
                grid.skip(1);
            }
            addTextField(this.item.date.format(), 0, 1);
            // Something assigned to Transaction.reference must be an
            // "account"!!!
            Payee payee
                    = (Payee) (Registry.payees.findRequired(0, this.item.reference));

            addTextField(payee.name, 1, 1);
            // With one split the category spans columns 2 to 4; with more, each split gets columns
            // 2 and 3 plus its own amount in column 4, one split per grid row.
            if (this.item.splits.length == 1) {
                createTextField(describeTransfer(this.item.splits[0]), 2, 3,
                        PanelFormatter.valueFont, SwingConstants.LEFT);

            } else {
                createTextField(describeTransfer(this.item.splits[0]), 2, 2,
                        PanelFormatter.valueFont, SwingConstants.LEFT);
                addAmountField(this.item.splits[0].amount, 4);
            }

            // A total of -1500 is shown as 1500 in column 5; a total of 1500 goes to column 6.
            if ((this.item.getTotal() < 0)) {
                addAmountField(-this.item.getTotal(), 5);
            } else {
                addAmountField(this.item.getTotal(), 6);
            }
            // Column 7 shows item.sequence, the same value populate writes to balanceField.
            amountField = addAmountField(this.item.sequence, 7);
            grid.skip(2);
            if (this.item.valueDate != null) {
                addTextField(this.item.valueDate.format(), 0, 1);
            }
            addTextAreaDefault(this.item.description, 1, 1);
            if (this.item.splits.length > 1) {
                createTextField(describeTransfer(this.item.splits[1]), 2, 2,
                        PanelFormatter.valueFont, SwingConstants.LEFT);

                addAmountField(this.item.splits[1].amount, 4);
            } else {
                // With a single split the postings fill columns 2 and 3 beside the description
                // instead.
                addSplitRows(this.item, 2, 3);
            }
            grid.skip(2);
            if (this.item.splits.length > 1) {
                boolean more = true;
                // Starts at 2 because splits 0 and 1 are already placed; once the splits run out
                // the postings follow.
                int ix = 2;
                while (more) {
                    if (this.item.splits.length > ix) {
                        createTextField(describeTransfer(this.item.splits[ix]), 2, 2,
                                PanelFormatter.valueFont, SwingConstants.LEFT);

                        addAmountField(this.item.splits[ix].amount, 4);
                        ix++;
                    } else {
                        more = false;
                        addSplitRows(this.item, 2, 3);
                    }
                    grid.skip(2);
                }
            }
        }
        layoutRow();
    }

    /**
     * Must run after all cells are added, because cellCount is taken here and later background
     * changes reach only that many cells.
     */
    void layoutRow() {
        Dimension s = grid.preferredSize();
        setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0,
                TransactionTablePanel.defaultColor));
        int ix = owner.columnStarts.length;
        // Width runs to the last column start; the extra 2 pixels of height hold the 2-pixel
        // bottom matte border.
        setPreferredSize(new Dimension(owner.columnStarts[ix - 1], s.height + 2));
        setMaximumSize(new Dimension(2000, 2000));
        cellCount = grid.cellCount();
        grid.setColumnColor(1, 2, PanelFormatter.linkColor);
        grid.setColumnColor(5, 2, PanelFormatter.linkColor);
        grid.setColumnColor(6, 2, PanelFormatter.linkColor);
        grid.setColumnColor(7, 2, PanelFormatter.linkColor);
        grid.applyTo(this);
    }

    /**
     * State 2 and 1 decide the colour first; otherwise a state detail of 0 is neutral, 1 negative,
     * and any other detail is negative only once its date is today or past.
     */
    private Color pickColor(Transaction t) {
        Color clr;
        if (t.state == 2) {
            clr = TransactionTablePanel.positiveColor;
        } else if (t.state == 1) {
            clr = TransactionTablePanel.transferColor;
        } else {
            if (t.stateDetail == 0) {
                clr = TransactionTablePanel.neutralColor;
            } else {
                if (t.stateDetail == 1) {
                    clr = TransactionTablePanel.negativeColor;
                } else {
                    if (t.date.compareTo(new DateValue()) <= 0) {
                        clr = TransactionTablePanel.negativeColor;
                    } else {
                        clr = TransactionTablePanel.neutralColor;
                    }
                }
            }
        }
        return clr;
    }

    /**
     * Recomputes the colour and amountScale per call, so a row can be reused for transactions from
     * different accounts.
     */
    final void populate(Transaction pt) {
        Color clr = pickColor(pt);
        amountScale = (owner.source.loadFilters() == null)
                ? pt.account.currency.rate
                : 0.0f;
        if (counterpartyField != null) {
            counterpartyField.setText(pt.account.name);
            counterpartyField.setForeground(clr);
        }
        accountField.setText(pt.date.format());
        accountField.setForeground(clr);
        Payee p = (Payee) (Registry.payees.findRequired(0, pt.reference));
        labelField.setText(p.name);
        labelField.setForeground(clr);
        String str;
        // Several splits are summarized by a fixed localized label instead of a category.
        if (pt.splits.length == 1) {
            str = describeTransfer(pt.splits[0]);
        } else {
            str = MessageBundle.localize("** Multiple categories **",
                    "** Mehrere Kategorien **");
        }
        categoryField.setText(str);
        categoryField.setForeground(clr);
        // A zero total counts as non-negative and goes to debitField.
        if ((pt.getTotal() >= 0)) {
            debitField.setText(Formats.formatAmount(scaleAmount(pt.getTotal()),
                    owner.amountColumn));
            creditField.setText(" ");
        } else {
            creditField.setText(Formats.formatAmount(scaleAmount(-pt.getTotal()),
                    owner.amountColumn));
            debitField.setText(" ");
        }
        balanceField.setText(Formats.formatAmount(scaleAmount(pt.sequence),
                owner.amountColumn));
        if (pt.valueDate != null) {
            dateField.setText(pt.valueDate.format());
            dateField.setForeground(clr);
        } else {
            dateField.setText(" ");
        }
        // Newlines are flattened to spaces; a 100-character description is cut to its first 81
        // characters plus " ...".
        String t = pt.description;
        if (t != null) {
            t = t.replaceAll("\n", " ");
            if (t.length() > 80) {
                t = t.substring(0, 81) + " ...";
            }
        } else {
            t = " ";
        }
        memoField.setText(t);
        memoField.setForeground(clr);
    }

    /**
     * A non-negative targetIndex means the target is a Split, so the account of that split's
     * owning transaction is named, with "to" for a negative amount and "from" otherwise; any other
     * target is shown as its Category's full path.
     */
    private String describeTransfer(Split sp) {
        String s;
        if (sp.targetIndex >= 0) {
            s = "Transfer " + (sp.amount < 0 ? "to " : "from ")
                    + ((Split) sp.target).getOwner().account.name;
        } else {
            Category c = (Category) (sp.target);
            s = c.fullPath(Registry.categories);
        }
        return s;
    }

    private void addTextAreaDefault(String s, int fromCol, int toCol) {
        addTextArea(s, fromCol, toCol, PanelFormatter.valueFont);
    }

    /**
     * toCol is a column span: the width is columnStarts[fromCol + toCol] - columnStarts[fromCol] -
     * 4.
     */
    private void addTextArea(String s, int fromCol, int toCol, Font f) {
        int ww = owner.columnStarts[fromCol + toCol] -
                owner.columnStarts[fromCol] - 4;
        JTextArea field = new JTextArea(s);
        field.setEditable(false);
        field.setFont(f);
        Dimension dd = field.getPreferredSize();
        int dy = 0;
        if (dd.height < 20) {
            dy = 20 - dd.height;
        }
        // Wrapped text grows by whole lines: preferred 500x16 with ww 196 gives n = 2 and a height
        // of 16 * 3 + 4 = 52; text that fits gets a fixed height of 20.
        if (dd.width > ww) {
            dd = field.getPreferredSize();
            int n = dd.width / ww;
            dd.width = ww;
            dd.height *= (n + 1);
            dd.height += dy;
        } else {
            dd.width = ww;
            dd.height = 20;
        }

        field.setLineWrap(true);
        field.setWrapStyleWord(true);
        field.setBackground(PanelFormatter.backgroundColor);
        field.setForeground(textColor);
        field.setPreferredSize(dd);
        field.setMinimumSize(dd);
        field.setBorder(owner.emptyBorder);

        grid.add(field, fromCol);
    }

    private JTextField addTextField(String s, int fromCol, int toCol) {
        return createTextField(s, fromCol, toCol, PanelFormatter.valueFont,
                SwingConstants.LEFT);
    }

    /**
     * Left-aligned fields take the row's textColor, other alignments the default
     * PanelFormatter.textColor, so right-aligned amounts keep the default colour.
     */
    private JTextField createTextField(String s, int fromCol, int toCol, Font f,
                                       int align) {
        JTextField field = new JTextField(s);
        field.setEditable(false);
        field.setFont(f);
        field.setBackground(PanelFormatter.backgroundColor);
        field.setForeground(
                (align == SwingConstants.LEFT ? textColor
                        : PanelFormatter.textColor));
        // Clearing the border before measuring keeps the default border's insets out of the
        // preferred size; the empty border is applied afterwards.
        field.setBorder(null);
        Dimension dd = field.getPreferredSize();
        if (dd.height < 20) {
            dd.height = 20;
        }
        dd.width = owner.columnStarts[fromCol + toCol] - owner.columnStarts[fromCol] - 4;
        field.setPreferredSize(dd);
        field.setMinimumSize(dd);
        field.setBorder(owner.emptyBorder);
        field.setHorizontalAlignment(align);
        grid.add(field, fromCol);
        return field;
    }

    /**
     * The int cast truncates toward zero, e.g. 1000 * 1.0812f gives 1081.
     */
    private int scaleAmount(int amt) {
        if (amountScale != 0.0f) {
            amt = (int) (amt * amountScale);
        }
        return amt;
    }

    private JTextField addAmountField(int amt, int at) {
        if (amountScale != 0.0f) {
            amt = (int) (amt * amountScale);
        }
        return createTextField(
                Formats.formatAmount(amt, owner.amountColumn),
                at, 1, PanelFormatter.valueFont, SwingConstants.RIGHT);
    }

    /**
     * Each posting puts its label in labelCol and its values in dataCol, one grid row per value.
     */
    private void addSplitRows(Transaction pt, int labelCol, int dataCol) {
        if (!pt.settings.isEmpty()) {
            boolean first = true;
            Posting pp;
            for (ListIterator<Posting> it
                         = pt.settings.listIterator(); it.hasNext(); ) {
                pp = it.next();
                PostingType et = pp.getType();
                if (!first) {
                    grid.nextRow();
                }
                first = false;
                addTextField(pp.getLabel(), labelCol, 1);
                if (pp.amount != null) {
                    String s;
                    // A posting type of kind 1 shows the full formatted date.
                    if (et.kind == 1) {
                        s = pp.amount.format();
                    } else {
                        // Postings whose type kind is not 1 show only day and month; the Calendar
                        // month field is zero based, so one is added.
                        s = pp.amount.get(Calendar.DAY_OF_MONTH) + " / "
                                + (pp.amount.get(Calendar.MONTH) + 1);
                    }
                    addTextField(s, dataCol, 1);
                    grid.nextRow();
                } else if (pp.getValue() != null) {
                    addTextField(pp.getValue(), dataCol, 1);
                    grid.nextRow();
                } else {
                    for (ListIterator<String> jt
                                 = pp.getValues().listIterator();
                         jt.hasNext(); ) {
                        addTextField(jt.next(), dataCol, 1);
                        grid.nextRow();
                    }
                }
            }
        }
    }

    final void highlight() {
        setRowBackground(PanelFormatter.headerColor);
    }

    final void resetBackground() {
        setRowBackground(PanelFormatter.backgroundColor);
    }

    final void markSpecial() {
        setRowBackground(PanelFormatter.highlightColor);
    }

    /**
     * Recolours only the first cellCount grid components, then the panel itself, and revalidates
     * so the change shows.
     */
    private void setRowBackground(Color bg) {
        for (int ix = 0; ix < cellCount; ix++) {
            grid.component(ix).setBackground(bg);
        }
        setBackground(bg);
        revalidate();
    }

}
