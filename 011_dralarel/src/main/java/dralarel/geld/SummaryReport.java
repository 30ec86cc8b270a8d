/*
 * Builds a balance summary in two parallel forms, an on-screen grid and a DocumentPrinter
 * document, adding each row to both in the same order. buildContent works out the period end and
 * an optional comparison date from the definition's modes. It then emits five sections, for
 * account type indexes 0 to 4, each under its localized heading. For each section, addCategoryRows
 * sums every matching account's principal, adjustment and transaction totals up to each date and
 * prints the values in the account's own currency. It also adds the scaleForFormat results into a
 * two-slot totals array that the caller shares across sections. The grand totals at the end are
 * formatted in the default currency.
 */
package dralarel.geld;

import dralarel.basics.Callback;
import dralarel.basics.DateValue;
import dralarel.basics.Formats;
import dralarel.basics.ColumnLayout;
import dralarel.basics.SearchCursor;
import dralarel.general.PanelFormatter;

public class SummaryReport extends ReportFrame {
  DateValue periodEnd;
  DateValue comparisonDate;
  /**
   * Column indexes in the printed document: names and headings use column 1, while values go to
   * columns 2 and 3, the same positions the grid fields use.
   */
  int labelColumn = 1;
  int amountColumn = 1;
  int firstValueColumn = 2;
  int secondValueColumn = 3;
  /**
   * Passed to the paragraphs that carry the title and the section headings; the other paragraphs
   * pass null.
   */
  int[] spans = { 1, 100 };
  int[] widths = { 5, 20, 5, 5, 1 };

  SummaryReport(ReportDefinition def, LedgerMenu owner, Callback callback) {
    super(owner, def, callback);
    buildPanel();
  }

  @Override
  public int getWindowIndex() {
    return 12;
  }

  @Override
  protected void buildContent() {
    reportView = new DocumentPrinter(definition.name, widths);
    // Mode 0 uses this year-2200 date, so every transaction dated before it counts. Mode 1 uses a
    // new DateValue, the same no-argument form the archiver treats as today.
    DateValue cd = new DateValue(2200, 0, 1);
    if (definition.comparisonMode == 0) {
      comparisonDate = cd;
    } else if (definition.comparisonMode == 1) {
      comparisonDate = new DateValue();
    } else comparisonDate = definition.comparisonDate;
    if (definition.endDateMode == 0) {
      periodEnd = cd;
    } else if (definition.endDateMode == 1) {
      periodEnd = new DateValue();
    } else periodEnd = definition.endDate;
    layoutManager.nextRow(10);
    grid.addTitle(definition.name, 1);
    layoutManager.nextRow(20);
    reportView.addParagraph(1, 0, spans);
    reportView.addText(definition.name, labelColumn).setFontSize(20).setStyle(true, false);
    reportView.addParagraph(2, 0, null);
    reportView.addText(periodEnd.format(), firstValueColumn).setStyle(true, false).setAlignment(1);
    grid.addBoldRightField(periodEnd.format(), 2);
    if (comparisonDate != null) {
      grid.addBoldRightField(comparisonDate.format(), 3);
      reportView.addText(comparisonDate.format(), secondValueColumn).setStyle(true, false).setAlignment(1);
    }
    layoutManager.nextRow(10);
    // Slot 0 collects values up to periodEnd and slot 1 values up to comparisonDate; each
    // addCategoryRows call adds its subtotals to them.
    int[] totals = new int[] { 0, 0 };
    grid.addHeading(MessageBundle.get(MessageBundle.cashAccounts), 0);
    reportView.addParagraph(2, 0, spans);
    reportView.addText(MessageBundle.get(MessageBundle.cashAccounts), amountColumn).setStyle(true, false);
    // The section numbers 0 to 4 are compared with Account.typeIndex.
    addCategoryRows(0, layoutManager, grid, totals);
    layoutManager.nextRow(20);
    grid.addHeading(MessageBundle.get(MessageBundle.bankAccounts), 0);
    reportView.addParagraph(2, 0, spans);
    reportView.addText(MessageBundle.get(MessageBundle.bankAccounts), amountColumn).setStyle(true, false);
    addCategoryRows(1, layoutManager, grid, totals);
    layoutManager.nextRow(20);
    grid.addHeading(MessageBundle.get(MessageBundle.creditCards), 0);
    reportView.addParagraph(2, 0, spans);
    reportView.addText(MessageBundle.get(MessageBundle.creditCards), amountColumn).setStyle(true, false);
    addCategoryRows(2, layoutManager, grid, totals);
    layoutManager.nextRow(20);
    grid.addHeading(MessageBundle.get(MessageBundle.liabilities), 0);
    reportView.addParagraph(2, 0, spans);
    reportView.addText(MessageBundle.get(MessageBundle.liabilities), amountColumn).setStyle(true, false);
    addCategoryRows(3, layoutManager, grid, totals);
    layoutManager.nextRow(20);
    grid.addHeading(MessageBundle.get(MessageBundle.assets), 0);
    reportView.addParagraph(2, 0, spans);
    reportView.addText(MessageBundle.get(MessageBundle.assets), amountColumn).setStyle(true, false);
    addCategoryRows(4, layoutManager, grid, totals);
    layoutManager.nextRow(20);
    grid.addBoldField(MessageBundle.localize("Total", "Gesamtsumme"), 1);
    reportView.addParagraph(2, 0, null);
    reportView.addText(MessageBundle.localize("Total", "Gesamtsumme"), amountColumn).setStyle(true, false);
    // Grand totals use the default currency's symbol and decimals because each account value was
    // passed through scaleForFormat before it was summed.
    String grandTotal1 = Registry.currencies.getDefaultCurrency().symbol + " " + Formats.formatAmount(totals[0],
        Registry.currencies.getDefaultCurrency().decimals);
    grid.addRightField(grandTotal1, 2);
    reportView.addText(grandTotal1, firstValueColumn).setStyle(true, false).setAlignment(1);
    if (comparisonDate != null) {
      String grandTotal2 = Registry.currencies.getDefaultCurrency().symbol + " " + Formats.formatAmount(totals[1],
          Registry.currencies.getDefaultCurrency().decimals);
      grid.addRightField(grandTotal2, 3);
      reportView.addText(grandTotal2, secondValueColumn).setStyle(true, false).setAlignment(1);
    }
  }

  /**
   * The totals array is modified in place; the caller owns it and reads the accumulated sums after
   * the last section.
   */
  private void addCategoryRows(int category, ColumnLayout layoutManager, PanelFormatter grid, int[] totals) {
    int subtotal1 = 0;
    int subtotal2 = 0;
    int st1, st2;
    SearchCursor bp = new SearchCursor();
    // Every account is visited, but only those whose typeIndex equals category produce rows and
    // subtotals.
    Account cp = (Account) Registry.accounts.startScan(0, bp);
    reportView.addEmptyParagraph();
    while (cp != null) {
      if (cp.typeIndex == category) {
        SearchCursor sp = new SearchCursor();
        // Both running balances start from principal plus adjustment; archiveYear adds archived
        // totals into adjustment, so archived years still count here.
        st1 = cp.principal + cp.adjustment;
        st2 = cp.principal + cp.adjustment;
        // The account's transactions are found through index 2 by account key. The scan stops at
        // the first transaction that is dated after every active date, so only transactions
        // reached before it are summed.
        Transaction rp = (Transaction) Registry.transactions.searchFirst(2, sp, cp.key);
        while (rp != null) {
          int total0 = rp.getTotal();
          boolean isSelected = false;
          // Example: periodEnd at year end and comparisonDate at mid-year: a transaction of 500
          // dated in between adds to st1 only and the scan goes on. One dated after both dates
          // ends the scan.
          if (rp.date.compareTo(periodEnd) <= 0) {
            st1 += total0;
            isSelected = true;
          }
          if (comparisonDate != null) {
            if (rp.date.compareTo(comparisonDate) <= 0) {
              st2 += total0;
              isSelected = true;
            }
          }
          // Without a comparison date, a single transaction after periodEnd ends the scan.
          if (!isSelected) break;
          rp = (Transaction) Registry.transactions.next(sp);
        }
        layoutManager.nextRow();
        grid.addBoldField(cp.name, 1);
        reportView.addText(cp.name, amountColumn);
        String valueString = cp.currency.symbol + " " + Formats.formatAmount(st1, cp.currency.decimals);
        grid.addRightField(valueString, 2);
        reportView.addText(valueString, firstValueColumn).setAlignment(1);
        if (comparisonDate != null) {
          valueString = cp.currency.symbol + " " + Formats.formatAmount(st2, cp.currency.decimals);
          grid.addRightField(valueString, 3);
          reportView.addText(valueString, secondValueColumn).setAlignment(1);
        }
        layoutManager.nextRow();
        // st2 is summed even without a comparison date; it then stays at the opening balance, but
        // totals[1] is never displayed in that case.
        subtotal1 += scaleForFormat(st1, cp.currency);
        subtotal2 += scaleForFormat(st2, cp.currency);
      }
      cp = (Account) Registry.accounts.next(bp);
    }
    grid.addLabel(MessageBundle.localize("Subtotal", "Zwischensumme"), 1);
    reportView.addText(MessageBundle.localize("Subtotal", "Zwischensumme"), amountColumn).setStyle(true, false);
    String subtotalString = Registry.currencies.getDefaultCurrency().symbol + " "
        + Formats.formatAmount(subtotal1, Registry.currencies.getDefaultCurrency().decimals);
    grid.addRightField(subtotalString, 2);
    reportView.addText(subtotalString, firstValueColumn).setAlignment(1).setStyle(true, false);
    if (comparisonDate != null) {
      subtotalString = Registry.currencies.getDefaultCurrency().symbol + " "
          + Formats.formatAmount(subtotal2, Registry.currencies.getDefaultCurrency().decimals);
      grid.addRightField(subtotalString, 3);
      reportView.addText(subtotalString, secondValueColumn).setAlignment(1).setStyle(true, false);
    }
    // Adds the subtotals into the caller's array, carrying them across sections into the grand
    // total.
    totals[0] += subtotal1;
    totals[1] += subtotal2;
  }
}
