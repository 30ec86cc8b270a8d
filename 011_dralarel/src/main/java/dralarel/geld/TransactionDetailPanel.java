/*
 * Shows the details of one account, the names of several accounts, or a "no account selected"
 * label. The constructor and refresh both build their rows in buildDetails, taking the column
 * offsets, session, context and expanded flag from the owning AccountDetailPanel. For a single
 * account the rows give its name, type, currency, creation date and start amount, optional notes,
 * and balances on a temporary four-column grid. Bank and credit card accounts add download and
 * bank access rows, and asset accounts add depreciation rows.
 */
package dralarel.geld;

import javax.swing.JPanel;

import dralarel.basics.Formats;
import dralarel.basics.ColumnLayout;
import dralarel.general.PanelFormatter;

class TransactionDetailPanel extends JPanel {
/**
 * The owner supplies columnOffsets, session, context and the expanded flag, and all of them are
 * read again on each build.
 */
final AccountDetailPanel owner;

TransactionDetailPanel(AccountDetailPanel owner, Account subject, Account[] subjects) {
	super();
	this.owner = owner;
	setBackground(PanelFormatter.backgroundColor);
	setForeground(PanelFormatter.textColor);
	setFont(PanelFormatter.labelFont);
	ColumnLayout columner = new ColumnLayout(owner.columnOffsets, -1);
	buildDetails(subject, subjects, columner, new PanelFormatter(columner, null, owner.session, owner.context));
	columner.applyTo(this);
	}

/**
 * The new rows are built before removeAll, so the panel is empty only just before the new layout
 * is applied. revalidate and repaint then show the result.
 */
final void refresh(Account subject, Account[] subjects) {
	ColumnLayout columner = new ColumnLayout(owner.columnOffsets, -1);
	buildDetails(subject, subjects, columner, new PanelFormatter(columner, null, owner.session, owner.context));
	removeAll();
	columner.applyTo(this);
	revalidate();
	repaint();
	}

private void buildDetails(Account subject, Account[] subjects, ColumnLayout columner, PanelFormatter formatter) {
	// When both arguments are null only the label is shown. A non-null subjects array takes
	// priority over subject.
	if ((subject == null) && (subjects == null)) {
		columner.nextRow(10);
		formatter.addLabel(MessageBundle.get(MessageBundle.noAccountSelected), 0);
		return;
		}
	// One label is added per account, each followed by a new row. An empty array shows only the
	// heading.
	if (subjects != null) { // more than one account only the name
		columner.nextRow(10);
		formatter.addHeading(MessageBundle.get(MessageBundle.multipleAccounts), 0);
		columner.nextRow(10);
		for (int i = 0; i < subjects.length; i++) {
			formatter.addLabel(subjects[i].name, 0);
			columner.nextRow(10);
			}
		return;
		}
	columner.nextRow(10);
	formatter.addHeadingLink(subject.name, 43, subject.key, 0).setData(subject);
	columner.nextRow(10);
	formatter.addLabel(MessageBundle.get(MessageBundle.accountType), 0);
	formatter.addLabel(subject.getTypeName(), 1);
	columner.nextRow();
	formatter.addLink(MessageBundle.get(MessageBundle.currency), 44, "cur", 0).setData(subject);;
	formatter.addLabel(subject.currency.toString(), 1);
	columner.nextRow();
	formatter.addLabel(MessageBundle.get(MessageBundle.accountCreated), 0);
	formatter.addLabel(subject.cutoffDate.format(), 1);
	columner.nextRow();
	// Liability and asset types (3, 4) show amountBeforeCutoff as the balance on the first day.
	// All other types show principal as the start balance.
	switch (subject.typeIndex) {
	case 3:
	case 4:
		formatter.addLabel(MessageBundle.get(MessageBundle.balanceOnFirstDay), 0);
		formatter.addLabel(subject.currency.symbol + " " + Formats.formatAmount(subject.amountBeforeCutoff, subject.currency.decimals), 1); 
		break;
	default:
		formatter.addLabel(MessageBundle.get(MessageBundle.startBalance), 0);
		formatter.addLabel(subject.currency.symbol + " " + Formats.formatAmount(subject.principal, subject.currency.decimals), 1); 
		break;
		}
	columner.nextRow();
	// Notes rows appear only when code is non-null. Both the show link and the hide link use
	// action 49 with key "hidn", so the same action switches between the two states through
	// owner.expanded.
	if (subject.code != null) {
		if (owner.expanded) {
			formatter.addWrappedText(subject.code, 0, 0);
			columner.nextRow();
			formatter.addLink(MessageBundle.localize("Hide notes", "Notizen verbergen"), 49, "hidn", 0);
			columner.nextRow();
			}
		else {
			formatter.addLink(MessageBundle.localize("Show notes", "Notizen zeigen"), 49, "hidn", 0);
			columner.nextRow();
			}
		}
	// The widths returned here are passed back to setColumns after the balance rows, so the
	// four-column grid applies only to those rows.
	int[] widths = columner.setColumns(new int[] {10, 70, 100, 200});
	formatter.addLabel(MessageBundle.get(MessageBundle.balance), 0);
	// For types 3 and 4 the current balance shares the row of the "Balance" label. For other types
	// the cleared amount takes that row, and the current balance moves to the next one.
	switch (subject.typeIndex) {
	case 3: // do nothing - only best known balance and running total
		break;
	case 4: // do nothing - only best known balance and running total
		break;
	default:
		formatter.addLabel(MessageBundle.get(MessageBundle.clearedShort), 1);
		formatter.addRightField(subject.currency.symbol + " " + Formats.formatAmount(subject.settledAmount, subject.currency.decimals), 2);
		columner.nextRow();
	}
	formatter.addLabel(MessageBundle.get(MessageBundle.currentBalance), 1);
	formatter.addRightField(subject.currency.symbol + " " + Formats.formatAmount(subject.balanceAtCutoff, subject.currency.decimals), 2);
	columner.nextRow(); 
	formatter.addLabel(MessageBundle.get(MessageBundle.finalBalance), 1);
	formatter.addRightField(subject.currency.symbol + " " + Formats.formatAmount(subject.runningTotal, subject.currency.decimals), 2);
	columner.nextRow(); 
	columner.setColumns(widths);
	// Bank and credit card types (1, 2) show the download format: decimals 0 gives "not set", 1
	// gives "csv", and any other value gives "qif".
	if ((subject.typeIndex == 1) || (subject.typeIndex == 2)) {
		formatter.addLinkWithData(MessageBundle.localize("Download format", "Download-Format"), 123, "bacc", subject, 0);
		formatter.addLabel((subject.decimals == 0) ? MessageBundle.localize("Not set", "Nicht gesetzt") :
				(subject.decimals == 1) ? "csv" : "qif", 1);
		columner.nextRow();
		// notes holds the page address used as the key of the show-page link. reference and owner
		// are the login and password, each passed as the key of a copy link (action 48) or shown
		// as not defined when null.
		if (subject.notes != null) {
			formatter.addTitleLink(MessageBundle.get(MessageBundle.bankAccess), 45, "bacc", 0).setData(subject);
			columner.nextRow();
			formatter.addLabel(MessageBundle.get(MessageBundle.webLink), 0);
			formatter.addLink(MessageBundle.get(MessageBundle.showPage), 47, subject.notes, 1);
			columner.nextRow();
			formatter.addLabel(MessageBundle.get(MessageBundle.loginName), 0);
			if (subject.reference != null) {
				formatter.addLink(MessageBundle.get(MessageBundle.copyInfo), 48, subject.reference, 1);
			} else formatter.addLabel(MessageBundle.get(MessageBundle.notDefined), 1);
			columner.nextRow();
			formatter.addLabel(MessageBundle.get(MessageBundle.password), 0);
			if (subject.owner != null) {
				formatter.addLink(MessageBundle.get(MessageBundle.copyInfo), 48, subject.owner, 1);
			} 
			else formatter.addLabel(MessageBundle.get(MessageBundle.notDefined), 1);
			}
		else formatter.addLink(MessageBundle.get(MessageBundle.defineBankAccess), 45, "bacc", 0).setData(subject);
		}
	// Depreciation details need both extraInfo and a non-zero extension. A period of 1 or 2 reads
	// as a year and any other value as a month. For example, extension 10 with period 2 and hidden
	// false shows "10% / year".
	if (subject.typeIndex == 4) {
		formatter.addLinkWithData(MessageBundle.localize("Depreciation", "Abschreibung"), 50, "bacc", subject, 0);
		if ((subject.extraInfo != null) && (subject.extension != 0)) {
			String period = ((subject.extraInfo.getPeriod() != 1) && (subject.extraInfo.getPeriod() != 2)) ?
								MessageBundle.localize("month", "Monat") :  MessageBundle.localize("year",  "Jahr");
			formatter.addLabel(subject.extension + "% / " + period + ((subject.hidden) ? " (Exp)" : ""), 1);
			columner.nextRow();
			formatter.addLabel(MessageBundle.localize("since", "Seit"), 0);
			formatter.addLabel(subject.extraInfo.getStartDate().format(), 1);
			columner.nextRow();
			formatter.addLabel(MessageBundle.localize("Target category for depreciation", "Zielkategorie für Abschreibungswerte"), 0);
			columner.nextRow();
			// Shows the full path of the parent category, which receives the depreciation amounts.
			formatter.addLabel(subject.parent.fullPath(Registry.categories), 0);
			}
		else formatter.addLabel(MessageBundle.localize("Not set", "Nicht gesetzt"), 1);
		columner.nextRow();
		}
	}
}
