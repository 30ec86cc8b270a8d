package dralarel.geld;

import dralarel.basics.Callback;
import dralarel.basics.DateValue;
import dralarel.basics.Formats;

/**
 * Report that totals the selected transactions by period.
 */
public class CollatedReport extends ReportFrame {

    /**
     * Grand totals for the report
     */
    int grandDebit;
    /**
     * Grand credit and debit totals; both are reset at the start of buildContent and after the
     * totals are written.
     */
    int grandCredit;

    /**
     * The start of the period following the current one
     */
    private DateValue periodStart = null;

    /**
     * The label of the period (for printing)
     */
    private String lastLabel = null;

    /**
     * The columns of the labels and amounts in the printed version.
     */
    int dateColumn = 1;
    /**
     * The printed columns chain from dateColumn, so changing it moves the subtotal, credit and
     * debit columns together.
     */
    int subtotalColumn = dateColumn;
    int creditColumn = subtotalColumn + 1;
    int debitColumn = creditColumn + 1;
    int[] widths = { 1, 20, 5, 5, 1 };

    /**
     * The report collation strategies, selected by the group mode of the
     * report definition.
     */
    private final SubtotalCollator[] strategies = {
            new CategoryTotalsStep(this),
            new TotalsReportStep(this), 
            new BalanceTotalStep(this) };
    
    
    private SubtotalCollator strategy;

    /**
     * Build the report
     *
     * @param definition   The report definition
     * @param ledger       The owning ledger window
     * @param window       Callback for the report actions
     */

    CollatedReport(ReportDefinition definition, LedgerMenu ledger, Callback window) {
        super(ledger, definition, window);
        buildPanel();
    }

    /**
     * Return the report identifier.
     */

    @Override
    public int getWindowIndex() {
        return 13;
    }

    /**
     * Build the rendering part of the report.
     */

    @Override
    protected void buildContent() {
        reportView = new DocumentPrinter(definition.name, widths);
        reportView.buildFooter();
        reportView.setMargins(0, 2);

        // Select the collation strategy
        strategy = strategies[definition.groupMode];

        // Initialize counters
        grandDebit = 0;
        grandCredit = 0;
        periodStart = null;
        lastLabel = null;

        // Write the header to the panel
        grid.addTitle(definition.name, 1);
        layoutManager.nextRow(20);
        int[] cspace = layoutManager.setColumns(new int[] { 10, 50, 600 });

        // Print the main header and the filter definition
        reportView.addParagraph(1, 2, null);
        reportView.addText(definition.name, dateColumn).setFontSize(20).setStyle(
                true, false);
        grid.addLinkWithData("Filter", 137, "filt", definition, 0);
        String form = definition.filter.describe();
        if (form != null)
            grid.addWrappedText(form, 1, 2);
        else
            grid.addNote(MessageBundle.localize("No filters are defined",
                    "Kein Filter wurde definiert"), 1);
        layoutManager.nextRow(20);
        layoutManager.setColumns(cspace);

        // Loop over the selected transactions and add them
        CurrencyIterator account = definition.filter.describeFilters();
        Transaction last = null;

        while (account.hasCurrent()) {
            last = account.next();
            addTransaction(last);
        }
        // With no transactions the printable view is set to null, so only the on-screen note
        // remains.
        if (last == null) {
            // No transaction at all
            grid.addLabel(MessageBundle.localize("No transactions were selected",
                    "Keine Buchungen wurden selektiert"), 0);
            reportView = null;
        } else {
            // Final totals
            addTotals(last.date);
        }
    }

    /**
     * Add a transaction to the report.
     *
     * @param last The transaction to be added
     */

    private void addTransaction(Transaction last) {
        // Check if we are entering a new period
        DateValue d = last.date;
        // A null periodStart marks the first transaction: headers are written and the first period
        // opened.
        if (periodStart == null) {
            // Get here at start of the report - put column headers
            grid.addLabel(MessageBundle.localize("Period", "Zeitraum"), 0);
            grid.addRightField(MessageBundle.localize("Credit", "Haben"), 2);
            grid.addRightField(MessageBundle.localize("Debit", "Soll"), 3);

            layoutManager.nextRow(10);
            strategy.finish();
            lastLabel = collationLabel(d);

            reportView.addParagraph(0, 1, null);
            reportView.addText(MessageBundle.localize("Period", "Zeitraum"), subtotalColumn).setStyle(
                    true, false);
            reportView.addText(MessageBundle.localize("Credit", "Haben"), creditColumn).setStyle(true,
                    false).alignRight();
            reportView.addText(MessageBundle.localize("Debit", "Soll"), debitColumn).setStyle(true,
                    false).alignRight();

        } else if (periodStart.compareDate(d) <= 0) {
            String newRangeLabel = collationLabel(d);
            strategy.writeSubtotal(lastLabel);
            lastLabel = newRangeLabel;
        }
        strategy.accumulate(last);
    }

    /**
     * Work out the label of the period containing the given date and set the
     * start of the following period.
     *
     * @param d The date value.
     */

    private String collationLabel(DateValue d) {
        String label = null;
        switch (definition.sortOrder) {

            case 0 :
                // Get the month portion and save the beginning of the next range
                int year = d.get(DateValue.YEAR);
                int month = d.get(DateValue.MONTH);

                // Next period start is the first of the following month, e.g. 15 Mar gives 1 Apr.
                periodStart = new DateValue(year, month, 1);
                periodStart.add(DateValue.MONTH, 1);

                // Build the label
                label = Formats.monthName(month) + " " + year;
                break;

            case 1 :
                // Advance backwards to week start
                int day = d.get(DateValue.DAY_OF_WEEK);
                DateValue dt = new DateValue(d);
                // Days back to the week start, wrapped into 0 to 6; e.g. start day 2 and current
                // day 1 gives shift -1 + 7 = 6.
                int shift = day - d.getFirstDayOfWeek();
                if (shift < 0)
                    shift += 7;
                dt.add(DateValue.DAY_OF_WEEK, -shift);
                periodStart = new DateValue(dt);
                periodStart.add(DateValue.DAY_OF_WEEK, 7);

                // Build the label
                DateValue endOfRange = new DateValue(periodStart);
                endOfRange.add(DateValue.DAY_OF_WEEK, -1);
                label = dt.format() + " - " + endOfRange.format();
                break;

            case 2 :
                // Single big item, set future date
                periodStart = new DateValue(2200, DateValue.JANUARY, 1);
                label = MessageBundle.localize("Interval not set", "Zeitraum nicht gesetzt");
                break;

            default :
                panelKind.log("Illegal collation");
        }
        return label;
    }

    /**
     * Add final totals.
     *
     * @param d The date of the last transaction.
     */

    private void addTotals(DateValue d) {
        // Add subtotals if necessary
        if (definition.sortOrder != 2
                || definition.groupMode != 2) {
            String label = collationLabel(d);
            strategy.writeSubtotal(label);
        }

        // Final totals
        grid.addLabel(MessageBundle.localize("Total", "Gesamtsumme"), 0);

        // creditSum is built from grandDebit and debitSum from grandCredit; the strings follow the
        // Credit and Debit column headings.
        String creditSum = Registry.currencies.getDefaultCurrency().symbol + " "
                + Formats.formatAmount(grandDebit,
                        Registry.currencies.getDefaultCurrency().decimals);
        grid.addRightField(creditSum, 2);
        String debitSum = Registry.currencies.getDefaultCurrency().symbol + " "
                + Formats.formatAmount(Math.abs(grandCredit),
                        Registry.currencies.getDefaultCurrency().decimals);
        grid.addRightField(debitSum, 3);

        reportView.addEmptyParagraph();
        reportView.addText(MessageBundle.localize("Total", "Gesamtsumme"), subtotalColumn)
                .setStyle(true, false);
        reportView.addText(creditSum, creditColumn).setStyle(true, false).alignRight();
        reportView.addText(debitSum, debitColumn).setStyle(true, false).alignRight();
        grandDebit = 0;
        grandCredit = 0;
    }
}
