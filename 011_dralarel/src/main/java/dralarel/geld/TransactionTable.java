package dralarel.geld;

import java.awt.Color;
import java.util.Vector;

import dralarel.basics.DateValue;
import dralarel.basics.ListItem;
import dralarel.basics.ListTable;
import dralarel.basics.SearchCursor;
import dralarel.basics.TableCell;
import dralarel.general.PanelFormatter;

/**
 * List of budget replacements that controls the budget handling.
 * 
 */

class TransactionTable extends ListTable {

    /**
     * Lists the replacement rules of Registry.replacementRules, one row per rule, and looks rules up by
     * key.
     */
    private boolean firstRun = true;

    // The selection filter
    private BankTransaction filter = null;

    /**
     * Current date
     */
    private DateValue today = new DateValue();

    /**
     * The table column count
     */
    private int columnCount;

    final ReplacementManagerFrame owner;
    /**
     * Build the table
     */

    public TransactionTable(ReplacementManagerFrame frame) {
        // Every column is created with alignment code 2.
        super(117, -1, MessageBundle.get(frame.commandLabels), frame.commandIds,
                frame.store, false, frame.windowHandler);
        owner = frame;

        String[] labels = MessageBundle.get(MessageBundle.searchActions);

        int[] columnAlign = { 2, 2, 2, 2, 2 };
        int[] colWidths = { 100, 30, 70, 200, 200 };

        // The column count comes from the label list, so the width and alignment arrays must keep
        // at least that many entries.
        columnCount = labels.length;

        // labels, column widths, alignment, fixed columns,
        // background color, header color, row mark color, text
        // color, bar color, header font, value font
        setupColumns(labels, colWidths, columnAlign, null,
                PanelFormatter.backgroundColor, PanelFormatter.headerColor,
                Color.RED, PanelFormatter.textColor,
                PanelFormatter.altBackgroundColor,
                PanelFormatter.boldItalicFont, PanelFormatter.valueFont);
        initTable();
        refresh();
    }

    /**
     * Collect all budget replacement rules of the repository.
     *
     * @param payee The key of the rule to locate; may be null
     * @param x     Return vessel for result vector
     * @return The position of the matching rule, or -1 if none
     */

    @Override
    protected int loadRows(String payee, Vector<ListItem> x) {
        // flag stays true until the key is found; current counts the rows added before it.
        boolean flag = (payee != null);
        int current = 0;

        // Loop over all budget replacements
        SearchCursor cursor = new SearchCursor();
        ReplacementRule ptr = (ReplacementRule) Registry.replacementRules.startScan(
                1, cursor);
        while (ptr != null) {
            x.add(ptr);
            // The matching rule is counted too, so a match at the first row gives 1.
            if (flag && payee.equals(ptr.key))
                flag = false;
            if (flag)
                ++current;
            ptr = (ReplacementRule) Registry.replacementRules.next(cursor);
        }
        // Without a key, or when no rule matches, -1 is returned.
        if (flag || payee == null)
            current = -1;
        return current;
    }

    /**
     * Return item cell
     */
    @Override
    protected TableCell getCell(ListItem item, int col) {
        TableCell cell = new TableCell(this);
        ReplacementRule budget = (ReplacementRule) item;
        cell.text = null;
        cell.color = Color.BLACK;

        switch (col) {
            case 0 :
                cell.text = budget.searchText;
                break;

            case 1 :
                // Translate field selection indicator
                cell.text = MessageBundle.get(new String[][] {
                        { "Payee", "Notes", "Payee/Notes" },
                        { "Empf\u00e4nger", "Notizen", "Emp./Notiz." } })[budget.scope];
                break;

            case 2 :
                // Translate budget name
                Payee budgetName = (budget.categoryKey == null) ? null
                        : (Payee) Registry.payees.find(0,
                                budget.categoryKey);
                // A key that no longer resolves shows an empty cell.
                cell.text = (budgetName == null) ? "" : budgetName.name;
                break;

            case 3 :
                // Translate targets
                Category target = (budget.targetKey == null) ? null
                        : (Category) Registry.categories.find(
                                0, budget.targetKey);
                cell.text = (target == null) ? ""
                        : target.fullPath(Registry.categories);
                break;

            case 4 :
                cell.text = (budget.note == null) ? "" : budget.note;
                break;

            default :
                owner.title.log("Invalid column request for col " + col);
        }
        return cell;
    }

    /**
     * Return the currently selected budget replacement; return null if no selection
     * has been made.
     */

    public ReplacementRule selectedItem() {
        ReplacementRule budget = null;
        String payee = getSelectedKey();

        if (payee != null) {
            // Called only when a key is selected; with no selection null is returned.
            budget = (ReplacementRule) Registry.replacementRules.findRequired(0,
                    payee);
        }
        return budget;
    }
}
