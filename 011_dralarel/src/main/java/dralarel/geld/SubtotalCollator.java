package dralarel.geld;

import dralarel.basics.Formats;

/**
 * Strategy class for the report data collation
 */
abstract class SubtotalCollator {

    /**
     * Running totals for the open group: index 0 positive amounts, index 1 negative ones.
     * writeSubtotal zeroes them.
     */
    protected int[] sums;

    final CollatedReport report;
    
    protected SubtotalCollator(CollatedReport window) {
        super();
        this.report = window;
        sums = new int[] { 0, 0 };
        sums[0] = 0;
        sums[1] = 0;
    }

    abstract void accumulate(Transaction x);
    
    abstract void begin(String label);
    
    abstract void finish();
    
    /**
     * Write all lines related to a new subtotal group
     *
     * @param label The subtotal label
     */

    void writeSubtotal(String label) {
        // The strategy's begin runs before the subtotal lines are written.
        begin(label);

        // Group mode 2 shows the group label instead of "Subtotal"
        if (report.definition.groupMode == 2) {
            report.grid.addLabel(label, 0);
            report.reportView.addParagraph(0, 1, null);
            report.reportView.addText(label, report.subtotalColumn).setStyle(
                    true, false);
        } else {
            report.grid.addLabel(MessageBundle.localize("Subtotal", "Zwischensumme"), 0);
            report.reportView.addParagraph(0, 1, null);
            report.reportView.addText(MessageBundle.localize("Subtotal", "Zwischensumme"), report.subtotalColumn).setStyle(true, false);
        }

        // Amounts in reference currency
        String creditSum = Registry.currencies.getDefaultCurrency().symbol
                + " "
                + Formats.formatAmount(sums[0],
                        Registry.currencies.getDefaultCurrency().decimals);
        report.grid.addRightField(creditSum, 2);
        String debitSum = Registry.currencies.getDefaultCurrency().symbol + " "
                + Formats.formatAmount(Math.abs(sums[1]),
                        Registry.currencies.getDefaultCurrency().decimals);
        report.grid.addRightField(debitSum, 3);
        report.layoutManager.nextRow(10);

        report.reportView.addText(creditSum, report.creditColumn).setStyle(
                true, false).alignRight();
        report.reportView.addText(debitSum, report.debitColumn).setStyle(
                true, false).alignRight();
        sums[0] = 0;
        sums[1] = 0;
    }

    /**
     * Add the totals over the splits of a transaction that pass the filter.
     *
     * @param x        The transaction to sum up
     * @param filter   The filter applied to the split targets
     * @return The credit and debit sums
     */

    protected int[] sumSplits(Transaction x, FilterDialog filter) {
        int[] result = { 0, 0 };

        for (int i = 0; i < x.splits.length; i++) {
            // Category splits count when the filter accepts the category; linked splits count only
            // when the filter rejects the other account's category.
            if (x.splits[i].targetIndex < 0) {
                if (filter.accepts((Category) x.splits[i].target)) {
                    // Zero amounts go to the debit sum and change nothing.
                    if (x.splits[i].amount > 0)
                        result[0] += x.splits[i].amount;
                    else
                        result[1] += x.splits[i].amount;
                }
            } else {
                if (!filter.accepts(((Split) x.splits[i].target).getOwner().account.parent)) {
                    if (x.splits[i].amount > 0)
                        result[0] += x.splits[i].amount;
                    else
                        result[1] += x.splits[i].amount;
                }
            }
        }
        return result;
    }

}
