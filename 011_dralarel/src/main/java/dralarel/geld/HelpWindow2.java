/*
 * Builds the main ledger window as a BaseWindow with four panels and handles help, about and
 * licence actions. createContent fills window slots 1 to 4 with the account list, account detail,
 * transaction table and transaction info panels, then places them on a grid whose widths and
 * heights each add up to 100. The typed getters read those slots back, and dispatch and
 * resetDetail work through them. dispatch handles action codes 0 to 6 itself and passes every
 * other code to the owning LedgerMenu. loadHelpText fills English and German help texts, indexed
 * by window slot, which are shown through showPanelHelp.
 */
package dralarel.geld;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;
import dralarel.basics.Diagnostics;
import dralarel.basics.ColumnLayout;
import dralarel.general.AboutDialog;
import dralarel.general.AboutDialog2;
import dralarel.general.BaseWindow;
import dralarel.general.KeyValueStore;
import dralarel.general.LicenceManager;

public class HelpWindow2 extends BaseWindow implements ActionTarget {
	private Diagnostics windowControl2 = new Diagnostics("WindowControl");
	LedgerMenu owner;

/**
 * owner is stored for the panels built in createContent and for forwarding actions in dispatch.
 * The help texts are loaded straight after the base constructor.
 */
public HelpWindow2(LedgerMenu owner, Callback session) {
	super(owner);
	this.owner = owner;
	loadHelpText();
	}

@Override
protected int mainWindowIndex() { return 4; }
/**
 * 16 is also the size passed to allocateHelpTexts and the slot passed to focusWindow for the help
 * window in dispatch.
 */
@Override
protected int maxWindowIndex() { return 16; }
@Override
protected int detailWindowIndex() { return 14; }

@Override
protected JComponent createContent() {
	ColumnLayout columner = new ColumnLayout();
	Object selected = null;
	
	if (Registry.program.description != null) {
		Account account = (Account)Registry.accounts.find(0,  Registry.program.description);
		}
	// These slot numbers must match the casts in getAccountList, getLedgerPanel, getDetailPane and
	// getLedgerView, because the grid placement below reads the panels back through those getters.
	windows[3] = new TransactionTablePanel(owner, owner.ledger, dialogOwner);
	windows[4] = new TransactionInfoPanel2(owner, getDetailPane(), owner.ledger, dialogOwner);
	windows[1] = new AccountListPanel(owner, dialogOwner);
	windows[2] = new AccountDetailPanel(owner, owner.ledger, dialogOwner);
	
	// The left column starts at 0 and is 20 wide, and the right column starts at 20 and is 80
	// wide, so together they span 100. The vertical splits, 70 + 30 on the left and 12 + 88 on the
	// right, also each total 100.
	columner.add(getAccountList(), 0, 0, new Dimension(20,70), // account list panel
            new Dimension(50,50), new Dimension(0,0), 1, false);
	columner.add(getLedgerPanel(), 0, 70, new Dimension(20,30), // account panel
            new Dimension(50,50), new Dimension(0,0), 1, false);
	columner.add(getLedgerView(), 20, 0, new Dimension(80,12), // transaction info panel
            new Dimension(50,50), new Dimension(0,0), 1, false);
	columner.add(getDetailPane(), 20, 12, new Dimension(80,88), // transaction table panel
            new Dimension(50,50), new Dimension(0,0), 1, false);
	JPanel d = new JPanel();
	columner.applyTo(d);
	// Scrolls the transaction table to its maximum so its last rows are in view when the window
	// opens.
	int scrollValue = getDetailPane().getVerticalScrollBar().getMaximum();
	getDetailPane().getVerticalScrollBar().setValue(scrollValue);
	return d;
	}

/**
 * Reloads the transaction table with no selection and then scrolls to the bottom, as createContent
 * does when the window is built.
 */
void resetDetail() {
	getDetailPane().reloadAndSelect(null);
	int scrollValue = getDetailPane().getVerticalScrollBar().getMaximum();
	getDetailPane().getVerticalScrollBar().setValue(scrollValue);
	}

@Override
protected void buildUi() { getLedgerView().showInFrame(this); }

@Override
public void dispatch(int action, String module, Object subject, Callback session) {
	switch (action) {
	// A new HelpWindow is registered only when focusWindow(16) returns false, so a repeated
	// request does not add a second window at slot 16.
	case 0: if (!focusWindow(16)) {
		registerWindow(new HelpWindow(owner));
		};
		break;
	// subject must be a KeyValueStore, or the cast throws ClassCastException. Its window index
	// picks the help text; for example, the account list panel reports 1.
	case 1:showPanelHelp(((KeyValueStore)subject).getWindowIndex());
		break;
	// Slot 3 holds the text that describes the four panels of this window.
	case 2: showPanelHelp(3);;
		break;
	case 3: repaint();;
		break;
	// The about dialogs use slots 15 and 14. Each gets the same slot number in focusWindow and in
	// its constructor, so a later request finds the dialog already registered.
	case 4: if (!focusWindow(15)) {
		registerWindow(new AboutDialog2(owner, Registry.program, 15));
		};
		break;
	case 5: if (!focusWindow(14)) {
		registerWindow(new AboutDialog(owner, Registry.program, 14));
		};
		break;
	// Registry.factory is the same object that getLicencer returns.
	case 6: Registry.factory.refreshLicence(true);
		break;
	// Any other action is passed to the owning menu with dialogOwner as the session, not the
	// session given to this call.
	default: owner.dispatch(action, module, subject, dialogOwner);
	}
	}

/**
 * Each getter casts one fixed slot of windows. A slot holding another type throws
 * ClassCastException, and an empty slot returns null.
 */
AccountListPanel getAccountList() { return (AccountListPanel)windows[1]; }
AccountDetailPanel getLedgerPanel() { return (AccountDetailPanel)windows[2]; }
TransactionInfoPanel2 getLedgerView() { return (TransactionInfoPanel2)windows[4]; }
TransactionTablePanel getDetailPane() { return (TransactionTablePanel)windows[3]; }
TransactionDetailWindow getReportPanel() { return (TransactionDetailWindow)windows[5]; }
CurrencyFrame getCurrencyPanel() { return (CurrencyFrame)windows[6]; }
CategoryFrame getSchedulerPanel() { return (CategoryFrame)windows[7]; }
ReplacementManagerFrame getBankImportPanel() { return (ReplacementManagerFrame)windows[8]; }
CsvImportFrame getTransactionPanel() { return (CsvImportFrame)windows[9]; }
SchedulerFrame getRulePanel() { return (SchedulerFrame)windows[10]; }
ReconcileFrame getCategoryTreePanel() { return (ReconcileFrame)windows[11]; }

@Override
protected LicenceManager getLicencer() { return Registry.factory; }

private void loadHelpText() {
	// Rows are window slots and column 0 holds English, column 1 German. Only slots 3, 5, 6, 7, 8
	// and 9 receive text here.
	String[][] h = allocateHelpTexts(16);
	// Describes the four-panel layout built in createContent: account list, account details,
	// ledger selection and ledger.
	h[3][0] = "The window consists of four panels:\n\nAccount list (upper left):\nThis display shows a list of all the accounts defined. Tap an account name to show the ledger for that account. LONG PRESS the name for the account details, including the current balance, and to execute other available functions that affect the account. To create a new account, tap \"New account\".\n\nAccount details (lower left):\nThe account detail view shows the currency, the account balance and any notes you may have stored. To edit the possible details, tap the account name, to change the currency, tap \"Currency\". Note that you cannot change the balance directly (it is derived from the entries in the ledger), but you can influence it by changing the start balance. You should have a very good reason fore doing this - normally the balance should be adjusted - if necessary - by inserting an adjustment entry in the ledger.\n\nLedger selection (upper right):\nThis shows the account(s) selected, the account balance (if only one account is shown) and the sum of the selected ledger entries. The button \"Filter\" allows multiple filters to be set, in order to select or find specific legder entries. The filters currently set are shown to the right of the button. The buttons on the right of the panel duplicate some items in the \"Ledger\" menu, for convinience.\n\nLedger (lower right):\nThe ledger consists of entries showing the payment date, payee, the value and the resulting balance. The value is positive if a credit, negative if a debit (thus only one column is needed). For full details (Status, Notes, category, etc.), tap the line of the entry. For accounts corresponding to a real cash or bank account, entries are shown coloured if the entry has been reconciled with a bank statement or available cash, otherwise in black. Further functions are available by a right click on a ledger entry.";
	h[3][1] = "Das Basisfenster besteht aus vier Teilen:\n\nListe der Konten (oben links):\nDiese Anzeige zeigt eine Liste alle definierten Konten. Eineen Kontonamen antippen, um den Register für dieses Konto anzuzeigen. Den Namen LANG DRÜCKEN, um die Details des Kontos, einschließlich des aktuellen Saldos anzuzeigen, und weitere Funktionen aufzurufen. Um ein neues Konto anzulegen, \"Neues Konto\" antippen.\n\nDetails des ausgewählten Kontos (unten links):\nDiese Ansicht zeigt die Einzelheiten des Kontos einschließlich des aktuellen Saldos und irgendwelche Notizen, die Sie für den Konto abgespeichert haben. Um die Information zu ändern, auf dem Überschrift tippen. Um die Währung zu ändern, auf \"Währung\" tippen. Der Saldo des Kontos kann hier nicht geändert werden - es wird von den Einträgen im Register abgeleitet. Der Startbilanz kann hier geändert werden, was auf dem Saldo auswirkt, das sollte aber nicht verwendet werden, um den Saldo zu berichtigen - dafür geben Sie lieber eine Korrekturbuchung im Register ein.\n\nInfo zur Datenauswahl im Register (oben rechts):\nDie ausgewählten Konten (bzw, im Normalfall, das Konto) werden angegeben, zusammen mit der Summe der Angezeigte Einträge im Register und den Saldo des Kontos (wenn nur ein Konto angezeigt wird). Durch klicken auf \"Filter\" können filter gesetzt werden, die die Anzeige im Registe einschränken. Die aktuell gesetzte Filter werden rechts davon ausgelistet. Die Schaltflächen am rechten Rand haben die gleiche Wirkung wie einige der Menu-Elemente im Menu \"Register\", und werden nur zum Vereinfachen der Bedienung angeboten.\n\nDas Register (unten rechts):\nDer Register zeigt eine Zeile für jede Buchung. Zahlungsdatum, Zahlungsempfänger (bzw. -quelle) Wert und daraus sich ergebenden Saldo werden angezeigt. Das Buchungswert wird positiv angezeigt für Einzahlungen und negativ für Zahlungen. Um weitere Information (Notizen, Status, Kategorie, usw. zu sehen, auf der Zeile im Register tippen. Bei Konten, die ein reales Bank- bzw. Barkonto darstellen, werden die Einträge färbig angezeigt, wenn der Eintrag mit dem entsprechenden Kontoauszug abgeglichen wurde, sonst werden die schwarz angezeigt.";
	// Slot 5 matches getReportPanel and explains editing a single transaction or a scheduled one,
	// with changes kept until Save.
	h[5][0] = "This panel shows details of the single selected or new transaction, or of a planned transaction from the scheduler. Details can be edited or entered by clicking the appropriate blue text. The ledger is not changed until \"Save\" is clicked. To exit without changing any data, click \"Cancel\".\nTo insert or edit a category, click the category name on the line of a specific split and then click the category name in the category tree window. To define a transfer between accounts, click the category name in this detail window, and then the name of the transfer target in the account list panel of the main window.\nTo add a new split to the transaction, click \"New\" in the heading line of the split list.\nFor details of input and handling of foreign currencies and of the special funtions available in scheduler mode, please see the documentation.";
	h[5][1] = "Die Anzeige zeigt die Einzelheiten der ausgewählte bzw. neu einzugebende Transaktion. Sie kann entweder in Eingabe/Edit-Modus für eine Transaktion erscheinen, oder in Eingabe/Edit-Modus für einen geplannten, sich wiederholenden Eintrag. Um Daten zu editieren, auf dem entsprechenden blauen Text klicken. Der Register wird erst dann geändert, wenn \"Speichern\" angetippt wird. Mit \"Abbrechen\" wird das Fenster geschlossen, ohne dass der Register geändert wird.\nUm eine Kategorie oder das Ziel einer Übertragung zwischen Konten auszuwählen, auf der Kategorienamem (vorbesetzte mit \"Kategorie\") klicken, dann auf der gewunschten Kategorie in der Kategoriebaum-Fenster klicken, oder, für eine Übertragung, auf der Namen des Zielkontos in der Kontenliste links des Registers.\nUm neuen Splittbuchungen einzutragen, auf \"Neu\" in der Zeile der Splittüberschriften klicken.\nFür die Eingabe und Bearbeitung von Fremdwährungen, sowie der Sonderbehandlung von Planeinträge, bitte die Dokumentation anschauen."; 
	// Slot 7 matches getSchedulerPanel's CategoryFrame and explains selecting, folding and editing
	// the category tree.
	h[7][0] = "Click the name of any element to select a category. To fold / unfold the displayed elements (if required), use the button \"Fold\" in the top line to fold/unfold the display around the item currently selected. Right click a name to access other functions related to that element, including adding a new element at the selected position or moving part of the category tree. Categories can be defined with unlimited levels. We recommend not more than three or four in normal cases. Note that for reporting by category, categories can be accumulated to any level required, See the documentation for examples.";
	h[7][1] = "Un eine Kategorie auszuwählen, einen Namen anklicken. Den Namen rechtsklicken, um weitere Funtionen (z.B. Editieren) für einen Eintrag zuzugreifen. Mit dem Schaltfläche \"Zusammenklappen\" in der obersten Zeile kann die Anzeige um das ausgewählte Element zu- bzw. ausgeklappt werden (das kann die Übersichtlikeit dienen). Rechtsklicken auf einem Element, um auf weiteren Funktionen, einschließlich das Einfügen eines neuen Elements oder das Bewegen eines Teils des Kategoriebaums, zuzugreifen. Kategorien können mit beliebig viele Ebenen Unterkategorieen definiert werden. Wir empfehlen, für normale Verwendung, nicht mehr als drei oder vier. Wenn Berichte nach Kategorie erstellt werden, können Kategorieen auf eine beliebige Ebene zusammengefaßt werden. Siehe die Dokumentation für weitere Einzelheiten.";
	// Slot 6 matches getCurrencyPanel and explains the currency table and the reference currency.
	h[6][0] = "This panel shows the list of currently defined currencies. The current reference currency is indicated in the top line of the top panel. To add a new currency, click \"New currency\" in the top panel. To modify a currency - including the exchange rate - click the corresponding line in the table. Other functions are obtained by a right click on a line of the table or fromthe \"Currency\" menu. The reference currency is used in this table to define the exchange rate base, and is also used in transaction reports containing multiple accounts with different currencies. To change the reference currency, right click the line of the currency required. Changing the reference currency only changes the displays, not the contents of the database.";
	h[6][1] = "Die Anzeige zeigt alle im Programm definierte Währungen. Die aktuelle Referenzwährung in der obersten Zeile des oberen Panels angegeben. Diese wird hier als Basis der Wechselkurse verwendet, und wird auch in Berichte verwendet, wo Konten mit mehr als eine Währung betrachtet werden. Um eine Währung zu editieren, z.B. Wechelkurs aktualisieren, auf der Zeile in der Tabelle klicken. Weitere Funktionen sind durch Rechtsklicken auf eine Tabellezeile oder über das Menu \"Währungen\" erreichbar. Damit kann z.B. der Referenzwährung neu gewählt werden. Um eine neue Währung zu definieren, auf \"Neue Wahrung\" im Display-Kopf oder im Menu klicken.";
	// Slot 8 matches getBankImportPanel's ReplacementManagerFrame and explains the replacement
	// texts used for csv reconciliation.
	h[8][0] = "This window manages text replacements for the automatic reconciliation with a bank statement which has been downloaded in csv format. It allows the pre-definition of categories and payee names (as you wnat them to appear in the ledger) for recognised input transactions. See the documentation for full instructions for automatic reconciliation.";
	h[8][1] = "Dieses Fenster handelt Ersatztexte, die verwendet werden können, um das automatische Eintragen von Banktransaktionen, die in csv-Format vorliegen, zu vereinfachen. Es erlaubt das automatische Zuweisen einer Kategorie zu einem Zahlungsempfänger und die Wandlung der Bankdarstellung des Empfängernamens in den, der im Register erscheinen soll. Die Funktion wird in Zusammenhang mit dem automatischen Abgleich mit Bankkontendaten verwendet. Diese wird in der Dokumentation beschrieben.";
	// Slot 9 matches getTransactionPanel's CsvImportFrame and explains analysing a bank csv
	// download.
	h[9][0] = "This window supports the analysis of a bank download file in csv format, so that the content can be used for automatic reconcilation with IK-Geld transaction data. The process is fully described in the documentation of the automatic reconciliation procedure.";
	h[9][1] = "Dieses Fenser unterstützt die Analyse einer Downloaddatei von einem Bank, so dass die Daten für den automatischen Kontoabgleich verwendet werden können. Der Vorgang wird in der Dokumentation des automatischen Abgleichs mit dem Kontoauszug beschrieben.";
	}
}
