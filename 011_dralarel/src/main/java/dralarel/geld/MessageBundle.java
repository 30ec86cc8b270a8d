/*
 * Holds the user-facing texts of the dralarel.geld screens as static constants, each giving an
 * English and a German wording of the same message. In most one-dimensional arrays, index 0 is
 * English and index 1 German. A two-dimensional array is indexed first by language and then by
 * item, such as a column, tab, option or menu action, so both inner rows must list the same items
 * in the same order. Texts containing %1, %2 or %3 carry numbered markers, each standing where a
 * value belongs in the sentence, and the numbers keep their meaning whatever the word order of a
 * language. The class declares only static final fields and no methods of its own.
 */
package dralarel.geld;

import dralarel.general.Localizer;

/**
 * Adds nothing but static final fields to Localizer, so every text is reached through the class
 * name and no instance is needed to read it; code outside dralarel.geld sees only the fields
 * marked public.
 */
public class MessageBundle extends Localizer {

	/**
	 * The index picks the language: invalidSelection[0] is "Invalid selection" and
	 * invalidSelection[1] is "Ungültige Auswahl". Adding a third language would mean adding a
	 * third slot to this array and to every other array in the class, because each lookup relies
	 * on the same positions.
	 */
	public static final String[]	invalidSelection										= { "Invalid selection",
			                                                                                "Ungültige Auswahl" };
	/**
	 * Carries no marker, so it is shown exactly as written; selectEntryFirst further down is a
	 * separate array with a similar request and different wording, and editing one leaves the
	 * other unchanged.
	 */
	public static final String[]	selectTableEntryPrompt									= {
			                                                                                "Select a table entry before using this function",
			                                                                                "Erst Tabelleneintrag auswählen" };
	/**
	 * One marker, %1, placed where the rejected name goes in both sentences, so the same value
	 * fits the English and the German text without reordering.
	 */
	public static final String[]	nameAlreadyUsed											= {
			                                                                                "The name %1 has aleardy been used",
			                                                                                "Der Name %1 wurde schon verwendet" };
	/**
	 * Asks for two fields at once, while nameRequired just below asks only for a name; each text
	 * matches the set of fields its check requires.
	 */
	public static final String[]	nameAndSymbolRequired									= {
			                                                                                "A name and Symbol must be specified",
			                                                                                "Ein Name und Symbol müssen angegeben werden" };
	public static final String[]	nameRequired											= {
			                                                                                "A name must be specified",
			                                                                                "Ein Name muss angegeben werden" };
	// column names in currency and account tables
	public static final String[]	manageCurrencies										= { "Manage currencies", "Währungen verwalten" };
	/**
	 * The single %1 comes directly after "per" in English and "pro" in German, so the filled-in
	 * value names the unit that all listed rates are counted against.
	 */
	public static final String[]	ratesPerUnit											= {
			                                                                                "Rates specified as units per %1",
			                                                                                "Kurse sind als Einheiten pro %1 definiert" };
	public static final String[]	newCurrency												= { "New currency", "Neue Währung" };
	public static final String[]	setReferenceCurrency									= { "Set reference currency", "Referenzwährung setzen" };
	/**
	 * The text states the rule for a rate as strictly greater than zero, so both zero and negative
	 * rates fall under this message.
	 */
	public static final String[]	exchangeRateNotPositive									= {
			                                                                                "Exchange rates must be greater than zero",
			                                                                                "Wechselkurse müssen großer Null sein" };
	/**
	 * Covers the case of choosing the currency that already holds the reference role, the
	 * counterpart to the action label in setReferenceCurrency.
	 */
	public static final String[]	alreadyReferenceCurrency								= { "Selection is already set as reference currency",
			                                                                                "Auswahl ist schon als Referenzwährung gesetzt" };
	/**
	 * Two markers: %1 takes the currency and %2 the account that uses it. In both languages %2
	 * sits inside parentheses, so a caller fills the values by number and gets the same layout
	 * either way.
	 */
	public static final String[]	currencyInUseByAccount									= {
			                                                                                "Currency %1 cannot be deleted because it is used by at least one account (%2)",
			                                                                                "Die Währung %1 darf nicht gelöscht werden, da sie für mindestens ein Konto (%2) verwendet wird" };

	/**
	 * %1 comes right before "currencies", so it takes a count; with 3 the English reads "Confirm
	 * delete of 3 currencies". The plural noun is fixed and does not change with the count.
	 */
	public static final String[]	confirmDeleteCurrencies									= { "Confirm delete of %1 currencies",
			                                                                                "Löschen von %1 Währungen bestätigen" };
	/**
	 * The singular companion of confirmDeleteCurrencies: here %1 names the one item to be deleted
	 * rather than a number of items.
	 */
	public static final String[]	confirmDeleteItem										= { "Confirm delete of %1", "Löschen von %1 bestätigen" };

	/**
	 * The marker opens the sentence in both languages, so the filled value, the name of the
	 * currency, becomes its subject.
	 */
	public static final String[]	currencyIsReference										= { "%1 cannot be deleted while it is specified as the reference currency",
			                                                                                "%1 darf nicht gelöscht werden, da es als Referenzwährung verwendet wird" };
	public static final String[]	noCurrenciesDeleted										= { "No currencies will be deleted",
			                                                                                "Keine Währungen werden gelöscht" };
	/**
	 * Same two-marker layout as currencyInUseByAccount, with %1 again the currency and %2 naming a
	 * planned transaction instead of an account.
	 */
	public static final String[]	currencyInUseByPlan										= {
			                                                                                "Currency %1 cannot be deleted because it is used by at least one planned transaction (%2)",
			                                                                                "Währung %1 kann nicht gelöscht werden, da sie in mindestens einer geplannten Transaktion ( %2) verwendet wird " };
	/**
	 * This field and several below have package visibility rather than public, so only classes in
	 * dralarel.geld can read them.
	 */
	static final String[]	updateExchangeRates						= { "Update exchange rates",
			"Kurse aktualisieren"};
	/**
	 * %1 is a count of transactions; foreignCurrencyNotedDeleted near the end has a near-identical
	 * warning where %1 refers to a single transaction instead of a number.
	 */
	static final String[]	foreignCurrencyDeletedWarning			= {
																		"Warning: Foreign currency noted in %1 transactions been deleted and will be ignored. The values have already been converted to the account currency.",
																		"Warnung: Die Fremdwährungeingaben für %1 Buchungen werden ignoriert, da die Währung gelöscht wurde. Die Transaktionen wurden schon in der Währung des Kontos umgewandelt." };
	public static final String[]	editCurrency											= { "Edit currency", "Währung editieren" };
	/**
	 * The outer index picks the language and the inner one the column: currencyColumnsShort[0][3]
	 * is "Decimal places" and currencyColumnsShort[1][3] is "Dezimalstellen". Both rows hold four
	 * entries, and a new column has to be added to each row at the same position.
	 */
	public static final String[][]	currencyColumnsShort									= {
			                                                                                { "Currency name", "Symbol", "Ident",
			                                                                                		"Decimal places" },
			                                                                                { "Wahrung", "Symbol", "Bezeichnung",
			                                                                                		"Dezimalstellen" } };
	/**
	 * The first four columns match currencyColumnsShort position for position, and index 4 adds
	 * the rate, so code that reads indices 0 to 3 gets the same column from either array; only
	 * index 4 exists here alone.
	 */
	public static final String[][]	currencyColumnsWithRate									= {
																							{ "Currency name", "Symbol", "Ident.",
																									"Decimal places",
																									"Exchange rate" },
																							{ "Wahrung", "Symbol", "Bezeichnung",
																									"Dezimalstellen", "Kurs" } };

	// labels for tabsName and menu items
	static final String[]			accountList												= { "Account list", "Konten" };
	static final String[]			newAccount												= { "New account", "Neues Konto" };
	/**
	 * cashAccounts through assets are five separate two-language arrays rather than one
	 * String[][], so each account group label is looked up by field name and has no index shared
	 * with the others.
	 */
	static final String[]			cashAccounts											= { "Cash Accounts", "Barkonten" };
	static final String[]			bankAccounts											= { "Bank accounts", "Bankkonten" };
	static final String[]			creditCards												= { "Credit cards", "Kreditkarten" };
	static final String[]			liabilities												= { "Liabilities", "Verbindlichkeiten" };
	static final String[]			assets													= { "Assets", "Vermögenswerte" };

	/**
	 * Reports that the current action has no account to work on; selectSingleAccount further down
	 * is a longer text that also tells the user to create an account if none exists.
	 */
	static final String[]			noAccountSelected										= { "No account selected", "Kein Konto ausgewählt" };
	static final String[]			accountType												= { "Account type", "Kontenart" };
	static final String[]			currency												= { "Currency", "Währung" };
	static final String[]			accountCreated											= { "Account created", "Konto angelegt" };
	static final String[]			notes													= { "Notes", "Notizen" };
	/**
	 * bankAccess, webLink, loginName and password are labels only; no address, login or password
	 * value is stored in this class.
	 */
	static final String[]			bankAccess												= { "Bank access", "Bankzugang" };
	static final String[]			webLink													= { "Web link", "Webadresse" };
	static final String[]			loginName												= { "Login name", "Loginname" };
	static final String[]			notDefined												= { "Not defined", "Nicht definiert" };
	static final String[]			password												= { "Password", "Passwort" };
	/**
	 * Label for the action that opens the bank access settings, worded in German as defining the
	 * access parameters.
	 */
	static final String[]			defineBankAccess										= { "Define bank access", "Zugangsparameter definieren" };
	
	/**
	 * English matches the start balance column of accountColumns, but the German "Anfangsbilanz"
	 * differs from "Startbilanz" there and "Startsaldo" in LABELS_EDIT_ACCOUNT, so the same
	 * quantity can appear under different German names depending on which array a screen reads.
	 */
	static final String[]			startBalance											= { "Start balance", "Anfangsbilanz" };
	static final String[]			multipleAccounts										= { "Multiple accounts", "Mehrere Konten" };
	static final String[]			showPage												= { "Show page", "Seite anzeigen" };
	static final String[]			copyInfo												= { "Copy info", "Info kopieren" };
	/**
	 * A separate label for the balance on the first day, distinct in both languages from
	 * startBalance and startingBalance.
	 */
	static final String[]			balanceOnFirstDay										= { "Balance on 1st. day", "Wert an 1. Tag" };
	static final String[]			editAccount												= { "Edit Account", "Konto editieren" };
	static final String[]			renamePayee												= { "Rename payee", "Zahlungsempfänger umbenennen" };
	/**
	 * Seven columns per language in the order Name, Type, Currency, Start balance, Start date,
	 * Notes, Web address; accountColumns[1][4] is "Startdatum". Both rows must keep this order for
	 * a column index to mean the same field in each language.
	 */
	public static final String[][]	accountColumns											= {
			                                                                                { "Name", "Type", "Currency", "Start balance", "Start date",
			                                                                                		"Notes", "Web address" },
			                                                                                { "Name", "Typ", "Währung", "Startbilanz",
			                                                                                		"Startdatum", "Notizen", "Webadresse" } };
	/**
	 * Four columns that drop Currency, Start date and Web address, so positions shift: index 2 is
	 * Start balance here but Currency in accountColumns, and index 3 is Notes here but Start
	 * balance there. Column indices cannot be shared between the two arrays.
	 */
	public static final String[][]	accountColumnsShort										= {
			                                                                                { "Name", "Type", "Start balance",
			                                                                                		"Notes" },
			                                                                                { "Name", "Typ", "Anfangssaldo",
			                                                                                		"Notizen" } };



	/**
	 * The middle slot is null in both languages and keeps the three positions aligned; reading
	 * currencyActionColumns[lang][1] yields null, so whatever builds headings from it must accept
	 * a column without text.
	 */
	public static final String[][]	currencyActionColumns									= { { "Currency", null, "Action" },
			                                                                                { "Währung", null, "Aktion" } };
	/**
	 * Two options per language in the order of currencyChangeQuestion: index 0 changes only the
	 * nominal currency, and index 1 rescales every transaction by the exchange rate. Swapping the
	 * entries would swap the meaning of the answer index.
	 */
	public static final String[][]	currencyChangeOptions									= { { "Just change currency",
			                                                                                		"Scale all transactions" },
			                                                                                {
			                                                                                		"Nur Währung ändern",
			                                                                                		"Alle Buchungen ändern" } };

	/**
	 * Names both choices in the same order as currencyChangeOptions, first changing only the
	 * currency and then adjusting all values, so the question and the option labels line up.
	 */
	public static final String[]	currencyChangeQuestion									= {
			                                                                                "Do you want to only change the nominal currency of the account, or do you want to adjust all transaction values by the relevent current exchange rate?",
			                                                                                "Wollen Sie nur die angegebene Währung ändern, oder auch alle Buchungen entsprechend des Wechselkurses modifizieren?" };

	/**
	 * States the accepted bound as 0 to 100 percent; MSG_INVALID_PERCENTAGE near the end gives the
	 * same bound in shorter words.
	 */
	static final String[]			depreciationRangeError									= {
			                                                                                "The depreciation must be between 0 and 100 %",
			                                                                                "Die Abschreibung musszwischen 0 und 100 % liegen" };
	/**
	 * The inner double quotes are escaped so the button names "Continue" and "Weiter" appear
	 * quoted in the text; the hint reads correctly only while the button on screen carries those
	 * words.
	 */
	static final String[]			depreciationTargetHint									= {
					"Click \"Continue\" then select the target category of depreciation from the category panel",
					"\"Weiter\" klicken, dann Zielkategorie der Abschreibung im Kategoriefenster auswählen" };

	/**
	 * Three columns in the same order as LABELS_ACCOUNT_ONLINE, web address, login and password,
	 * though the middle English label is "Login" here and "Login name" there.
	 */
	public static final String[][] webLoginColumns = { { "Web address", "Login", "Password" },
	{ "Webadresse", "Login", "Passwort" } };



	// labels for accounts menu
	static final String[][]			accountTabsFull											= {
			                                                                                {
			                                                                                		"Transactions",
			                                                                                		"Account details",
			                                                                                		"Web page",
			                                                                                		"Reconcile account" },
			                                                                                {
			                                                                                		"Transaktionen",
			                                                                                		"Kontodaten",
			                                                                                		"Homepage",
			                                                                                		"Bankkontoabgleich" } };
	/**
	 * Its two tabs equal the first two of accountTabsFull, so tab index 0 is always transactions
	 * and 1 account details in every accountTabs variant; differences begin at index 2.
	 */
	static final String[][]			accountTabsBasic										= {
			                                                                                { "Transactions", "Account details" },
			                                                                                { "Transaktionen", "Kontodaten" } };
	/**
	 * Leaves out the web page tab, so index 2 is the reconcile tab here, while in accountTabsFull
	 * index 2 is the web page and reconcile moves to index 3.
	 */
	static final String[][]			accountTabsReconcile									= {
			                                                                                {
			                                                                                		"Transactions",
			                                                                                		"Account details",
			                                                                                		"Reconcile account" },
			                                                                                {
			                                                                                		"Transaktionen",
			                                                                                		"Kontodaten",
			                                                                                		"Kontoabgleich" } };
	/**
	 * Same three-tab shape as accountTabsReconcile, but index 2 is labelled for checking against
	 * cash on hand rather than a bank statement.
	 */
	static final String[][]			accountTabsCash											= {
			                                                                                {
			                                                                                		"Transactions",
			                                                                                		"Account details",
			                                                                                		"Reconcile with available cash" },
			                                                                                {
			                                                                                		"Transaktionen",
			                                                                                		"Kontodaten",
			                                                                                		"Abgleich mit vorhandenem Bargeld" } };

	// labels on depreciationPanel
	static final String[][]			depreciationColumns										= {
			                                                                                {
			                                                                                		"Depreciation (%)",
			                                                                                		null,
			                                                                                		"Depreciation exponential",
			                                                                                		null },
			                                                                                {
			                                                                                		"Abschreibung (%)",
			                                                                                		null,
			                                                                                		"Abschreibung exponential",
			                                                                                		null } };

	/**
	 * Two choices per language, index 0 per year and index 1 per month; the position, not the
	 * wording, tells which period was chosen.
	 */
	static final String[][]			perYearOrMonth											= { { "per year", "per month" },
			                                                                                { "Pro Jahr", "Pro Monat" } };
	// labels for transaction edit panel and main panel
	public static final String[]	invalidInput											= { "Invalid input", "Ungültiger Eingabe" };
	/**
	 * Stated as a requirement, so the check it belongs with treats a transaction without a payee
	 * as invalid input.
	 */
	public static final String[]	payeeRequired											= { "A payee must be specified",
			                                                                                "Ein Zahlungsenpfänger muss angegeben werden" };
	/**
	 * Label for the date a transaction is entered; booked further down has the German
	 * "Wertstellung", a different word, as its own label.
	 */
	public static final String[]	entryDate												= { "Entry date", "Buchungsdatum" };
	public static final String[]	payee													= { "Payee", "Empfänger" };
	public static final String[]	category												= { "Category", "Kategorien" };
	/**
	 * debit and credit use the bookkeeping pair Soll and Haben in German; debitLabel and
	 * creditLabel further down are separate arrays holding the same texts.
	 */
	public static final String[]	debit													= { "Debit", "Soll" };
	public static final String[]	credit													= { "Credit", "Haben" };
	public static final String[]	balance													= { "Balance", "Saldo" };
	public static final String[]	booked													= { "Booked", "Wertstellung" };
	/**
	 * Same pair as notes and notesLabel but a different array, so changing the wording of one of
	 * them does not touch the others.
	 */
	public static final String[]	transactionNotes										= { "Notes", "Notizen" };
	public static final String[]	attributes												= { "Attibutes", "Eigenschaften" };
	public static final String[]	currencyConversion										= { "Currency conversion",
			                                                                                "Währungsumsetzung" };
	/**
	 * Status word for a cleared transaction; clearedShort further down holds the same pair as a
	 * separate array.
	 */
	public static final String[]	clearedFlag												= { "Cleared", "Abgeglichen" };
	public static final String[]	notCleared												= { "Not cleared", "Nicht abgeglichen" };
	/**
	 * A third status between notCleared and clearedFlag, for a transaction currently being
	 * cleared.
	 */
	static final String[]			clearing												= { "Clearing", "Wird abgeglichen" };
	public static final String[]	transactionEdit											= { "Transaction edit", "Transaktionänderung" };
	/**
	 * Long confirmation before the cleared status is changed by hand; confirmStatusChange near the
	 * end holds a short question with the same meaning.
	 */
	public static final String[]	confirmClearedStatusChange								= {
			                                                                                "Are you sure you want to explicitly change the cleared status? This should normally be done when reconciling the account with your bank statement.",
			                                                                                "Sind Sie sicher, dass die diese Aktion durchführen wollen? Normalerweise werden Statusänderungen durch Abgleich mit dem Kontoauszug der Bank gemacht." };
	// labels for Ledger menu
	static final String[]			enterNewPayeeName										= {
			                                                                                "Enter the new payee name for %1. To remove duplicate entries for this name, leave the name unchanged.",
			                                                                                "Den neuen Namen des Zahlungsempfängers für %1 eingeben. Um Duplikate dieses Namens zu entfernen, lassen SIe den Namen unverändert." };
	/**
	 * Field label for the payee rename dialog; its prompt is enterNewPayeeName just above, which
	 * takes the current name in %1.
	 */
	static final String[]			newPayeeName											= { "New payee name", "Neuer Namen" };
	/**
	 * The German here is "Ausgleichsbuchung", an adjusting entry, while accountReconciliation
	 * further down uses "Kontoabgleich" for the reconciliation process itself.
	 */
	static final String[]			reconciliation											= { "Reconciliation", "Ausgleichsbuchung" };
	/**
	 * Text tied to a transaction inserted while a cash account is reconciled; NOTE_BANK_ADJUSTMENT
	 * near the end covers an adjustment against a bank statement.
	 */
	static final String[]			reconciliationInsertedNote								= {
			                                                                                "Transaction inserted on reconciliation of cash account",
			                                                                                "Buchung automatisch beim Abgleichen eines Barkontos eingefügt" };

	// labels for the transactionResidualValuePanel
	public static final String[]	clearedShort											= { "Cleared", "Abgeglichen" };
	/**
	 * currentBalance and finalBalance are single words, short enough for a compact total line next
	 * to clearedShort.
	 */
	public static final String[]	currentBalance											= { "Current", "Aktuell" };
	public static final String[]	finalBalance											= { "Final", "Endgültig" };
	public static final String[]	sumDisplay												= { "Sum display", "Summe Anzeige" };
	// labels for accountBalancePanel
	static final String[]			accountBalance											= { "Account balance", "Saldo des Kontos" };
	/**
	 * %1 takes the currency in which the combined figure for several accounts is stated.
	 */
	public static final String[]	multipleAccountsCurrency								= { "Multiple accounts, currency is %1",
			                                                                                "Mehrere Konten, Währung ist %1" };
	// labels associated with the reconciliation panel
	public static final String[]	startingBalance											= { "Starting balance", "Anfangssaldo" };
	/**
	 * matchedTransactions, finalBankBalance and stillToMatch name the running figures of a
	 * reconciliation alongside startingBalance.
	 */
	public static final String[]	matchedTransactions										= { "Matched transactions", "Abgeglichene Einträge" };
	public static final String[]	finalBankBalance										= { "Final bank balance", "Endsaldo vom Bank" };
	public static final String[]	stillToMatch											= { "Still to match", "Noch abzugleichen" };
	/**
	 * Shown where one transaction transfers to more than one target, so a single account name
	 * cannot describe it.
	 */
	static final String[]			multipleTransfers										= { "Multiple transfers", "Mehrere Ziele" };

	public static final String[]	unsavedData												= { "Unsaved Data", "Daten nicht gespeichert" };

	/**
	 * Plain amount label, separate from the debit and credit columns.
	 */
	public static final String[]	amount													= { "Amount", "Betrag" };

	// labels associated with the transactionListPopupMenu
	public static final String[][]	transactionActions										= {
			                                                                                {
			                                                                                		"Edit",
			                                                                                		"New",
			                                                                                		"Delete",
			                                                                                		"(Un)Cleared" },
			                                                                                {
			                                                                                		"Editieren",
			                                                                                		"Neu",
			                                                                                		"Löschen",
			                                                                                		"(Nicht) abgeglichen" } };
	/**
	 * Five actions where transactionActions has four: "Copy to new" is inserted at index 2, which
	 * moves Delete from index 2 to index 3, and index 4 is a notification action instead of the
	 * cleared toggle. Code that acts on a chosen index must know which of the two arrays built the
	 * menu.
	 */
	public static final String[][]	transactionActionsExtended								= {
			                                                                                {
			                                                                                		"Edit",
			                                                                                		"New",
			                                                                                		"Copy to new",
			                                                                                		"Delete",
			                                                                                		"Clear notification" },
			                                                                                {
			                                                                                		"Editieren",
			                                                                                		"Neu",
			                                                                                		"Neu als Kopie",
			                                                                                		"Löschen",
			                                                                                		"Warnung quittieren" } };
	/**
	 * Edit, New and Delete sit at indices 0, 1 and 2, the same positions they hold in
	 * transactionActions.
	 */
	public static final String[][]	basicActions											= { { "Edit", "New", "Delete" },
			                                                                                { "Editieren", "Neu", "Löschen" } };
	/**
	 * editAction, newItem and deleteAction hold the same texts as the three entries of
	 * basicActions, each as its own two-language array.
	 */
	public static final String[]	editAction												= { "Edit", "Editieren" };
	public static final String[]	newItem													= { "New", "Neu" };
	public static final String[]	deleteAction											= { "Delete", "Löschen" };
	/**
	 * In German this action reads "Abgeglichen", the same text as the German of clearedFlag, so in
	 * German the action and the status look alike.
	 */
	public static final String[]	setCleared												= { "Set cleared", "Abgeglichen" };
	public static final String[]	setUncleared											= { "Set uncleared", "Nicht abgeglichen" };
	public static final String[]	copyToNew												= { "Copy to new", "Neu als Kopie" };
	/**
	 * Same pair as clearNotificationButton; clearWarning further down uses the same English but
	 * "Warnung löschen" in German.
	 */
	public static final String[]	clearNotification										= { "Clear notification",
			                                                                                "Warnung quittieren" };
	public static final String[]	showTransferTarget										= { "Show transfer target",
	"Übertragungsziel zeigen" };
	/**
	 * Its German text reads as "all exactly equal", shorter than the English confirmation wording.
	 */
	static final String[]			confirmAllExactMatches									= { "Confirm all exact matches", "Alle genau gleich" };
	static final String[]			confirmMatch											= { "Confirm match", "Übereinstimmung bestätigen" };
	static final String[]			cancelMatch												= { "Cancel match", "Übereinstimmung rückgängig machen" };
	static final String[]			insertSelected											= { "Insert selected", "Auswahl ins Register einfügen" };
	/**
	 * Wider form of insertSelected: it acts on every unmatched record instead of the chosen ones.
	 */
	static final String[]			insertAllUnmatched										= { "Insert all unmatched",
			                                                                                "Alle ohne Übereinstimmung ins Register einfügen" };
	static final String[]			newReplacementRule										= { "New replacement rule", "Neue Ersatzregel" };
	/**
	 * Narrows confirmAllExactMatches by also requiring the payee to match;
	 * confirmExactMatchesWithPayee near the end gives this idea another wording.
	 */
	static final String[]			confirmAllExactMatchesInclPayee							= { "Confirm all exact matches inc. payee",
			                                                                                "Alle genau gleich einschl. Empfänger" };
	// labels associated with the reconcileAccountDialogBox
	public static final String[]	accountReconciliation									= { "Account reconciliation", "Kontoabgleich" };
	/**
	 * Quotes "Starting balance" and "Anfangssaldo", the two texts of startingBalance, with escaped
	 * quotes; renaming that label leaves this hint naming the old one.
	 */
	public static final String[]	initialBalanceHint										= {
			                                                                                "The initial balance on your bank statement should correspond to the cleared balance (\"Starting balance\") specified in the information panel. If not, adjust the cleared balance by inserting a new transaction or correcting existing transactions.",
			                                                                                "Der Anfangssaldo Ihres Kontoauszugs sollte der im Informationspanel angezeigte abgeglichene Summe (\"Anfangssaldo\") entsprechen. Falls Abweichungen, korrigieren Sie die abgeglichene Summe durch Ändern einr Transaktion bzw. Einfügen einer neuen Transaktion." };
	public static final String[]	enterFinalBalancePrompt									= {
			                                                                                "Enter the final balance from your bank statement below.",
			                                                                                "Geben Sie die Endsaldo von Ihrem Kontoauszug unten ein." };
	/**
	 * %1 takes the final balance implied by the cleared items, so the user can compare it with the
	 * entered statement balance; the text closes with a question, phrased to precede a choice.
	 */
	public static final String[]	unreconciledMismatchQuestion							= {
			                                                                                "Either not all transactions from the bank statement have been reconciled, or the final balance of the statement was input incorrectly. The items cleared indicate a final balance of %1 on the statement. How do you want to proceed?",
			                                                                                "Entweder wurde einige Vorgänge im Kontoauszug nicht abgeglichen, oder der Endsaldo vom Kontoauszug wurde falsch eingegeben. Die abgeglichene Vorgänge entsprechen einen Endsalsdo vom %1. Wie wollen Sie vorgehen?" };
	/**
	 * Describes the effect of cancelling: every transaction shown goes back to not cleared.
	 */
	public static final String[]	confirmCancelReconcile									= {
			                                                                                "Are you sure? Cancelling this process will reset all transactions shown to \"not cleared\".",
			                                                                                "Sind Sie sicher? Abbrechen wird alle hier angezeigte Buchungen auf \"nicht abgeglichen\" zurücksetzen." };
	// error messages associated with transactionEditPanel
	public static final String[]	transferSameAccountError								= {
			                                                                                "The target account of a transfer cannot be be same as the source",
			                                                                                "Die Ziel- und Quellkonten einer Übertragung müssen unterschiedlich sein" };
	/**
	 * %1 is the number of the split; the text states the rule that no part may carry a value of
	 * zero.
	 */
	public static final String[]	splitZeroValueError										= {
			                                                                                "Transaction part (split) %1 may not have a value of zero",
			                                                                                "Der Transaktionsteil %1 darf nicht einen Wert von Null haben" };
	/**
	 * Covers the whole transaction: once it is cleared, its total value is fixed.
	 */
	public static final String[]	clearedTotalError										= {
			                                                                                "The transaction is marked as cleared - the total value cannot be changed",
			                                                                                "Die Transaktion ist als abgeglichen gekennzeichnet - der Gesamtwert darf nicht geändert werden" };
	/**
	 * %1 is a part number, as "No. %1" and "Nr. %1" show; the block comes from the transfer target
	 * being cleared, not the transaction itself.
	 */
	public static final String[]	clearedPartChangeError									= {
			                                                                                "The transaction part No. %1 cannot be changed or deleted, because the transfer target is already marked as cleared",
			                                                                                "Der Teil Nr. %1 der Transaktion darf nicht geändert bzw. gelöscht werden, da die Gegenseite schon als abgeglichen gekennzeichnet ist" };

	/**
	 * Same part-number marker; this text covers a change to a split that would in turn delete or
	 * alter a cleared transfer target.
	 */
	public static final String[]	clearedTransferChangeError								= {
					"Changes to part transaction (split) No. %1 imply a delete or change to the transfer target, which cannot be changed because it is cleared",
					"Änderungen in Transaktionsteil Nr. %1 bedeuten eine unzulässige Änderungen im schon abgeglichenen Zeil der Übertragung" };
	/**
	 * %1 is the part number whose category is gone; splitCurrencyUnavailable further down is the
	 * counterpart for a currency that is no longer listed.
	 */
	public static final String[]	categoryUnavailableError								= {
					"The category specified for transaction part No. %1 is no longer available in the category list.",
					"Die für Transaktionsteil Nr. %1 angegebene Kategorie steht nicht mehr in der Kategorieliste." };

	/**
	 * Asked when cancelling with edits pending in the detail panel, so discarding them needs the
	 * user's consent.
	 */
	public static final String[]	unsavedDetailWarning									= {
			                                                                                "Data in the detail panel has been modified and not yet saved. Do you want to cancel anyway?",
			                                                                                "Daten im Detailfenster wurden geändert aber noch nicht abgespeichert. Wollen Sie trotzdem abbrechen?" };
	/**
	 * Asked before a new record replaces the one being edited, so pending changes are not dropped
	 * unnoticed.
	 */
	public static final String[]	saveBeforeNewPrompt										= {
					"Do you want to save changes to the current transaction before creating a new record?",
					"Wollen Sie die Änderungen in der aktuellen Transaktion abspeichern, bevor Sie eine neue Transaktion erzeugen?" };

	/**
	 * Three choices per language: index 0 finishes with the entered end balance, index 1
	 * continues, index 2 cancels. The German at index 2 is the same text as the German of
	 * cancelReconcile.
	 */
	public static final String[][]	reconcileEndOptions										= {
			                                                                                {
			                                                                                		"Terminate using this end balance",
			                                                                                		"Continue with reconciliation",
			                                                                                		"Cancel reconciliation" },
			                                                                                {
			                                                                                		"Beenden mit diesem Saldo",
			                                                                                		"Abgleich fortführen",
			                                                                                		"Abgleich abbrechen" } };

	public static final String[]	selectTransactionFirst									= {
			                                                                                "Select a transaction from the list before using this function",
			                                                                                "Um diese Funktion zu benutzen, muss eine Transaktion vorher ausgewählt werden" };

	/**
	 * Refuses a second reconciliation of an account that is already being reconciled.
	 */
	public static final String[]	alreadyReconciling										= { "This account is already being reconciled",
			                                                                                "Dieses Konto wird schon gerade abgeglichen" };
	/**
	 * %1 is the account already under a download reconciliation; the text states the rule that
	 * only one account at a time may be reconciled from a file.
	 */
	public static final String[]	reconcilingFromDownload									= {
			                                                                                "Account %1 is currently being reconciled from a download file. This process may not be applied concurrently to two accounts",
			                                                                                "Konto %1 wird gerade per Download abgeglichen. Dieser Verfahren darf nicht gliechzeitig auf zwei Konten angewendet werden" };
	/**
	 * Asks whether to set up the missing import parameters now; MSG_IMPORT_NOT_SET_UP near the end
	 * puts the same question in shorter words.
	 */
	public static final String[]	bankParamsUndefined										= {
			                                                                                "Input parameters for this bank are not defined. Do you want to define them now?",
			                                                                                "Einleseparameter für diese Bank wurden noch nicht definiert. Wollen Sie die jetzt definieren?" };
	/**
	 * %1 is the number of imported records still unmatched; "(s)" in English and "(en)" in German
	 * cover singular and plural, so a count of 1 reads "1 imported transaction(s)".
	 */
	public static final String[]	unmatchedImportWarning									= {
					"There are still %1 imported transaction(s) that have not been matched. Are you sure you want to terminate reconciliation? Termination will result in a cleared balance that may not match that of the account",
					"%1 Transaktion(en) in der Importliste wurde(n) noch nicht ins Register übernommen. Sind Sie sicher, dass Sie den Abgleich beenden wollen? Das könnte den abgeglichenen Bilanz verfalschen." };
	/**
	 * The two texts here and below state preconditions for matching: the account must be shown in
	 * the main register, and a transaction there must be selected.
	 */
	public static final String[]	accountMustBeDisplayed									= {
					"The account to be reconciled must be selected for display in the main register",
					"Das abzugleichende Konto muss in Register-Fenster angezeigt werden" };
	public static final String[]	transactionMustBeSelected								= {
					"A transaction must be selected for matching in the main register",
					"Eine Transaktion muss im Register-Fenster selektiert werden" };
	/**
	 * %1 is the total the local components must reach; the text limits the exact-match rule to
	 * local records with more than one component.
	 */
	public static final String[]	componentsMatchTotal									= {
					"If the local transaction record has more than one component, the value of the imported transaction must match the local value exactly. Edit the components of the local transaction so that the total value is %1.",
					"Wenn der abzugleichende Transaktion aus mehr als einer Komponente besteht, muss der Wert der importierten Transaktion mit dem Gesamtwert genau übereinstimmen. Editieren Sie die Komponenten der abzugleichende Transaktion auf einem Gesamtwert von %1." };
	/**
	 * Sets out two outcomes of a cancel, reset to original values or keep changes;
	 * reconcileCancelOptions gives those as its index 0 and 1, plus continuing at index 2.
	 */
	public static final String[]	reconcileResetQuestion									= {
			                                                                                "What do you want to do? Transactions being reconciled will be reset to \"Unreconciled\". Transactions modified or inserted during reconciliation can be reset to their original values or may retain any changes made.",
			                                                                                "Wie wollen Sie verfahren? Alle gerade bearbeitete Transaktionen werden als \"nicht abgeglichen\" gekennzeichnet. Änderungen bzw. neue Einfügungen können rückgängig gemacht werden." };
	/**
	 * Ends in a space and an open clause, "because ", so the sentence is complete only with a
	 * reason appended; deleteFailedCleared and deleteFailedTransfer start in lower case and fit
	 * after it.
	 */
	public static final String[]	deleteFailedPrefix										= {
			                                                                                "The transaction could not be deleted because ",
			                                                                                "Die Transaktion konnte nicht gelöscht werden, weil " };
	/**
	 * Appended to deleteFailedPrefix it reads "The transaction could not be deleted because the
	 * transaction is marked as cleared".
	 */
	public static final String[]	deleteFailedCleared										= {
					"the transaction is marked as cleared",
					"die Transaktion als abgeglichen gekennzeichnet ist" };
	/**
	 * The second reason fragment, joined to deleteFailedPrefix the same way as
	 * deleteFailedCleared.
	 */
	public static final String[]	deleteFailedTransfer									= {
					"the transaction contains at least one transfer to a cleared transaction",
					"mindestens eine Komponente der Transaktion ist eine Überweisung auf eine abgeglichene Transaktion." };
	/**
	 * Prompt for the amount actually held; that value is compared with the computed balance,
	 * leading to amountMatchesBalance or amountDiffersPrompt.
	 */
	public static final String[]	enterActualValue										= {
					"Enter the actual current value of the assets assigned to this account (probably the money in your purse)",
					"Die tatsächliche aktuelle Wert des Kontos (d.h die Summe des tatsächlich vorhandenen Geldes) eingeben" };
	/**
	 * The equal case: the entered amount matches the computed balance, no adjusting entry is
	 * needed, and transactions up to and including today are marked cleared.
	 */
	public static final String[]	amountMatchesBalance									= {
					"The amount input agrees exactly with the current balance of the account. All transactions up to today will be marked as cleared",
					"Das eingegebene Saldo stimmt mit dem berechneten Saldo überein. Alle Transaktion bis einschleißlich die von heute werden als abgestimmt gekennzeichnet" };
	/**
	 * The unequal case: %1 is the gap between the entered amount and the computed balance, for
	 * example 100.00 entered against 92.50 gives 7.50. Only if the user accepts is a balancing
	 * transaction offered before marking up to today as cleared.
	 */
	public static final String[]	amountDiffersPrompt										= {
					"The amount input differs from the current balance of the account by %1. Do you want to generate a transaction to represent the difference? All transactions up to today will then be marked as cleared.",
					"Der eingebenene Saldo weicht mit %1 vom berechneten Saldo ab. Wollen Sie eine Ausgleichsbuchung einfügen? Alle Transaktion bis einschleißlich die von heute werden dann als abgestimmt gekennzeichnet." };

	/**
	 * Names the two methods, paper statement first and download second, in the same order as
	 * reconcileMethodOptions.
	 */
	public static final String[]	reconcileMethodQuestion									= {
					"Do you want to reconcile the account by reference to a (paper) bank statement, or using a downloaded transaction file from the bank?",
					"Wollen Sie das Konto mit einem Kontoauszug auf Papier oder mit einer von der Bank heruntergeladenen Datei abgleichen?" };
	/**
	 * Index 0 is the paper statement and index 1 the download file; paperReconciliation and
	 * downloadReconciliation further down are the matching window titles.
	 */
	public static final String[][]	reconcileMethodOptions									= {
			                                                                                { "Paper statement", "Download file" },
			                                                                                { "Gedruckte Kontoauszug", "Datei" } };

	public static final String[]	selectSingleAccount										= {
					"Select a single account before using this function. If no accounts have been created yet, create an account.",
					"Ein Konto muss ausgewählt werden, bevor diese Funktion verwendet werden kann. Falls Sie noch keine Konten angelegt haben, legen Sie erstmal ein Konto an" };

	/**
	 * Warning that running the requested function now leaves pending input unsaved.
	 */
	public static final String[]	continueUnsavedWarning									= {
			                                                                                "Do you want to continue? The current update / input will not be saved.",
					"Wollen Sie diese Funktion jetzt ausführen? Austehende Änderungen im Fenster werden nicht abgespeichert." };

	/**
	 * Explains why a saved transaction does not appear in the list: the active filters or account
	 * selection exclude it, not a failed save.
	 */
	static final String[]	notDisplayedWarning									= {
			"The transaction has been created / updated, but will not be displayed in the register because the selected filter criteria of the selected accounts exclude this.",
			"Die Transaktion wurde erstellt bzw. geändert, wird aber nicht im Register angezeigt, da die gesetzen Filter bzw. die ausgewählten Konten schließen dies aus." };
	static final String[]	selectTransactionToStart							= {
			"Select a transaction in the list below to start",
			"Um Anzufangen, eine Transaktion in der Liste unten auswählen " };
	/**
	 * %1 is a count; "(s)" and "(en)" avoid picking singular or plural per number.
	 * transactionsInsertedCount below follows the same pattern.
	 */
	static final String[]	transactionsReconciledCount						= { "%1 transaction(s) reconciled",
			"%1 Transaktion(en) abgeglichen" };
	static final String[]	transactionsInsertedCount						= { "%1 transaction(s) inserted",
			"%1 Transaktion(en) eingefügt" };

	static final String[]		recordAlreadyMatched					= { "Record already matched", "Diese Transaktion wurde schon abgeglichen" };;

	/**
	 * Index 0 cancels and restores original values, index 1 cancels and keeps register changes,
	 * index 2 returns to reconciling; the first two match the outcomes named in
	 * reconcileResetQuestion.
	 */
	static final String[][]		reconcileCancelOptions					= {
			{
					"Cancel and restore to original values",
					"Cancel, leave any changes made to register",
					"Continue with reconciliation" },
			{
					"Abbrechen, Änderungen rückgängig machen",
					"Abbrechen, Änderungen im Register lassen",
					"Abgleich weiterführen" } };

	static final String[]		selectTransactionBelow					= { "Select a transaction in the list below", "Eine Transaktion in der Liste unten auswählen " };
	/**
	 * Names save, synchronisation and shutdown as the operations that must wait while an edit is
	 * open; autoReconcileNoInterrupt and parameterNoInterrupt further down name the same three.
	 */
	static final String[]	unsavedTransactionWarning				= {
			"A transaction has been edited but not yet saved. Save or cancel the changes before performing a data save, synchronisation, or shutdown.",
			"Eine Transaktion wurde geändert aber nicht abgespeichert. Speichern oder stornieren Sie die Änderungen, bevor Sie Daten abschpeichern oder synchronisieren, oder das Programm beenden." };

	/**
	 * Covers a target account that amounts to a transfer into the source itself, like
	 * transferSameAccountError above.
	 */
	static final String[]		selfTransferError						= { "The target account of this transaction implies a transfer to itself.", "Das Zielkonto dieser Transaktion bedeutet eine Übertragung an sich selbe." };
	static final String[]		splitCurrencyUnavailable				= { "The currency specified for transaction part No. %1 is no longer available in the currency list.", "Die für Transaktionsteil Nr. %1 angegebene Währung steht nicht mehr in der Währungsliste." };
	/**
	 * Offered when the record being updated was removed in the list meanwhile, so the update can
	 * bring it back instead of failing.
	 */
	static final String[]		recordDeletedReinsert					= {
			"The record you want to update has been deleted in the list view. Do you want to re-insert it?",
			"Die Transaktion, die Sie aktualisieren wollen, wurde in der Listenansicht gelöscht. Wollen Sie sie wieder eintragen?" };
	/**
	 * States that an imported transaction must keep the value reported by the bank.
	 */
	static final String[]	bankValueMustMatch						= {
			"The transaction value must correspond to the value from the bank",
			"Der Transaktionswert muss der Vorgabe der Bank entsprechen" };
	/**
	 * Blocks insertion while payee or category is unknown; the record must be completed first.
	 */
	static final String[]		payeeOrCategoryUndetermined				= {
			"Either the payee or category of the transaction to be inserted cannot be determined. Complete the details before inserting",
			"Entweder Empfänger oder Kategorie der einzutragenden Transaktion ist nicht zu ermitteln. Die Transaktion muss zuerst vervollständigt werden." };
	static final String[]		categoryNotAssigned						= { "A category has not been assigned to at least one element of the transaction", "Nicht allen Teilen der Transaktion wurde eine Kategorie zugewiesen" };
	/**
	 * Two counts: %1 transactions that lack a default payee or category and are skipped, %2 that
	 * may already be in the ledger and could turn into duplicates. The embedded \n puts the
	 * closing question on its own line; MSG_CONFIRM_AUTO_CREATE near the end keeps the two counts
	 * in the same order.
	 */
	static final String[]		autoInsertWarning						= {
			"%1 transactions cannot be inserted automatically because the default payee or category is not defined. These will be ignored. %2 transactions should not be inserted because they have possible matches in the ledger. Insertion may lead to duplicates.\nDo you want to continue?",
			"Es wurden  %1 Transaktion gefunden, die wegen fehlenden Information nicht automatisch eingetragen werden können (diese werden ignoriert), und %2 Transaktionen, die möglicherweise schon im Register vorhanden sind (diese werden eingetragen, können aber zu Duplikaten führen).\nWollen Sie diese Funktion noch ausführen?" };
	static final String[]		chooseTransferTarget								= {
			"Choose one of the specified transfer targets",
			"Wählen Sie einen von mehreren angegebenen Übertragungszielen" };
	/**
	 * %1 is the new name that already exists, %2 the old name whose references would be combined
	 * into it.
	 */
	static final String[]		duplicateNewName						= {
			"The specified new name \"%1\" already exists. Do you want to combine references to \"%2\" with this name?",
			"Der angegebene neue Name \"%1\" ist schon vorhanden. Wollen Sie Referenzen auf \"%2\" auf diesem Namen ändern?" };

	/**
	 * Notes that a reconciliation adjustment was booked to the root category, which the user may
	 * want to change.
	 */
	static final String[]		adjustmentRootCategoryNote				= {
			"The reconsiliation adjustment has been entered with the root category. You may want to change this.",
			"Die Ausgleichsbuchung wurde mit dem Root-Kategory eingetragen. Diese sollte geändert werden." };

	public static final String[]		deleteTransaction								= { "Delete transaction", "Transaktion löschen" };
	public static final String[]		selectTransactions								= { "Select Transactions", "Transaktionen auswählen" };
	public static final String[]		selectTransactionType							= { "Select the transaction type to be shown", "Die anzuzeigende Transaktiontyp auswählen" };
	public static final String[]		selectAccountsToShow							= { "Select the accounts to be shown", "Die anzuzeigenden Konten auswählen" };
	/**
	 * States that an empty account selection leads to an empty transaction list, not to every
	 * transaction being shown.
	 */
	public static final String[]		noAccountsSelected								= { "No accounts are selected. The transaction list will be empty", "Keine Konten wurden ausgewählt, die Liste der Transaktionen wird leer sein" };
	/**
	 * showReconciledOnly and showUnreconciledOnly name the two opposite status filters.
	 */
	public static final String[]		showReconciledOnly								= { "Only show reconciled transactions", "Nur abgeglichene Transaktionen anzeigenn" };
	public static final String[]		showUnreconciledOnly							= { "Only show  unreconciled transactions", "Nur nicht abgeglichene Transaktionen anzeigen" };
	static final String[]		selectPayeesToShow							= { "Select the payees to be shown", "Die anzuzeigenden Empfänger auswählen" };
	/**
	 * States the rule that the payee filter may not be left empty.
	 */
	static final String[]		atLeastOnePayee									= { "At least one payee must be selected", "Mindestens einen Zahlungsempfänger muss ausgewählt werden" };

	/**
	 * searchForNext asks whether to go on after a hit; noMoreMatches just below is the reply once
	 * nothing further is found.
	 */
	static final String[]		searchForNext									= { "Search for next?", "Weitersuchen?" };
	static final String[]		noMoreMatches									= { "No more matches found", "Keine weitere Übereinstimmungen" };
	static final String[]		searchFor										= { "Search for", "Suchen nach" };

	static final String[]		ledgerSearch									= { "Ledger search", "Suchen im Register" };

	// tab names
	// note that some labels previously defined for menu items are re-used here
	public static final String[]	planTransaction											= { "Plan transaction", "Transaktion planen" };
	public static final String[]	editTransaction											= { "Edit transaction", "Transaktion editieren" };
	/**
	 * newTransaction, editTransaction above and planTransaction serve as tab names; the comment
	 * above them notes that some menu labels are reused there.
	 */
	public static final String[]	newTransaction											= { "New transaction", "Neue Transaktion" };
	// labels
	public static final String[]	account													= { "Account", "Konto" };
	/**
	 * Same pair as notes and transactionNotes but its own array.
	 */
	public static final String[]	notesLabel													= { "Notes", "Notizen" };
	/**
	 * nextDue and expired describe the state of a planned series: the next date due, or no further
	 * dates.
	 */
	public static final String[]	nextDue														= { "Next due", "Nächst fällig" };
	public static final String[]	notDefinedLabel													= { "Not defined", "Nicht definiert" };
	public static final String[]	expired														= { "Expired", "Abgelaufen" };
	public static final String[]	dateEntered														= { "Date entered", "Eintragsdatum" };
	/**
	 * Both slots hold "Status", since the word is the same in both languages.
	 */
	public static final String[]	status																= { "Status", "Status" };
	public static final String[]	entered																= { "Entered", "Gebucht" };
	public static final String[]	notAvailable													= { "Not available", "Nicht verfügbar" };
	public static final String[]	payeeLabel													= { "Payee", "Empfänger" };
	// combo box entries
	public static final String[]	components													= { "Components", "Komponenten" };
	/**
	 * Same texts as debit and credit above but separate arrays, so a change to either pair leaves
	 * the other as it is.
	 */
	public static final String[]	debitLabel														= { "Debit", "Soll" };
	public static final String[]	creditLabel													= { "Credit", "Haben" };
	/**
	 * German "Neu" here, while ADD_BUTTON near the end uses "Hinzufügen" for the same English
	 * "Add".
	 */
	public static final String[]	add													= { "Add", "Neu" };
	/**
	 * Ends in a space so an account name can follow directly: with an account named "Savings" the
	 * text becomes "Transfer to Savings".
	 */
	public static final String[]	transferTo													= { "Transfer to " };
	/**
	 * Same trailing space as transferTo, so the account name follows directly after "from ".
	 */
	public static final String[]	transferFrom													= { "Transfer from " };
	public static final String[]	remove													= { "Remove", "Löschen" };
	/**
	 * Label for the sum of a transaction's components.
	 */
	public static final String[]	total													= { "Total", "Summe" };
	public static final String[]	newAttribute												= { "New attribute", "Neue Eigenschaft" };
	public static final String[]	notification												= { "Notification", "Erinnerung" };
	public static final String[]	addToLedger												= { "Add to ledger", "In Register eintragen" };
	public static final String[]	startsOn													= { "Starts on", "Beginnt am" };
	public static final String[]	repeat													= { "Repeat", "Wiederholung" };
	/**
	 * Choice standing for a single occurrence, the opposite of a repeating plan in repeat above.
	 */
	public static final String[]	noRepeat													= { "No repeat", "Keine Weiterholung" };
	// buttons
	public static final String[]	savePlan												= { "Save plan", "Plan Speichern" };
	/**
	 * save and revert form a pair: one stores the edits, the other restores the last saved values.
	 */
	public static final String[]	save													= { "Save", "Speichern" };
	public static final String[]	revert													= { "Revert", "Rücksetzen" };

	/**
	 * Window titles for the two reconciliation methods, matching index 0 and index 1 of
	 * reconcileMethodOptions.
	 */
	public static final String[]	paperReconciliation											= { "Account reconciliation - paper bank statement", "Kotoabgleich mit Kontoauszug" };
	public static final String[]	downloadReconciliation										= { "Account reconciliation - imported bank download", "Kotoabgleich mit Download-Datei von Bank" };
	public static final String[]	newBooking												= { "New booking", "Neue Buchung" };
	public static final String[]	newBookingCopy												= { "New booking as copy", "Neue Buchung als Kopie" };
	public static final String[]	editButton													= { "Edit", "Editieren" };
	public static final String[]	deleteButton												= { "Delete", "Löschen" };
	/**
	 * Same pair as clearNotification; clearWarning below differs in German.
	 */
	public static final String[]	clearNotificationButton										= { "Clear notification", "Warnung quittieren" };
	public static final String[]	reconcileAccount											= { "Reconcile account", "Konto abgleichen" };
	public static final String[]	saveAndFinish											= { "Save and finish", "Speichern und beenden" };
	public static final String[]	cancelReconcile											= { "Cancel reconcile", "Abgleich abbrechen" };

	/**
	 * Label for the total as reported by the bank, set against the ledger total during a download
	 * reconciliation.
	 */
	static final String[]		totalFromBank											= { "Total from bank", "Geamtwert lt. Bank" };
	static final String[]		clearWarning											= { "Clear notification", "Warnung löschen" };

	/**
	 * Both slots hold "Filter", which is spelled the same in both languages.
	 */
	static final String[]		filter													= { "Filter", "Filter" };
	static final String[]		search													= { "Search", "Suchen" };
	static final String[]		exportLedger											= { "Export ledger", "Register exportieren" };

	static final String[]		nextEntry												= { "Next entry", "Nächste Eintrag" };
	/**
	 * startOfSeries and nextEntry mark the first and the next date of a planned series.
	 */
	static final String[]		startOfSeries											= { "Start of series", "Erster Eintrag" };
	static final String[]		entryInLedger											= { "Entry in ledger", "Eintrag ins Register" };
	static final String[]		entryLabel												= { "Entry", "Eintragen" };
	static final String[]		reminder												= { "Reminder", "Erinnerung" };
	static final String[]		repeats													= { "Repeats", "Wiederholung" };

	/**
	 * singleTransaction and schedulingDetails describe a one-off entry and a planned one
	 * respectively.
	 */
	static final String[]		singleTransaction										= { "Single transaction", "Einzelvorgang" };
	static final String[]		schedulingDetails										= { "Scheduling details", "Einzelheiten der Planung" };

	/**
	 * Three choices: index 0 no notification, index 1 when entered, index 2 when due.
	 */
	public static final String[][]	notificationOptions										= { { "No notification", "When entered", "When due" },
			{ "Keine Warnung", "Beim Eintragen", "Bei Fälligkeit" } };
	/**
	 * Four choices; "When due" is at index 3 here but at index 2 in notificationOptions, so an
	 * index chosen in one of the two arrays means something else in the other.
	 */
	public static final String[][]	reminderOptions											= {
			{ "Start of month", "Start of week", "5 days in advance", "When due" },
			{ "Anfang des Monats", "Anfang der Woche", "5 Tage in voraus", "Bei Fälligkeit" } };

	/**
	 * Index 0 leaves the difference in the register, index 1 inserts a balancing transaction,
	 * index 2 cancels; CHOICES_BALANCE_ADJUSTMENT near the end offers a similar set whose index 2
	 * leaves the reconciliation open instead of cancelling.
	 */
	public static final String[][]	reconcileDifferenceOptions										= {
			{ "Leave register with difference", "Insert transaction to remove difference", "Cancel reconciliation" },
			{ "Abweichung ignorieren", "Ausgleichsbuchung eingeben", "Abgleich abbrechen" } };

	public static final String[]	selectScheduled				= { "Select a scheduled transaction from the list before using this function",
			"Um diese Funktion zu benutzen, muss eine geplante Transaktion vorher ausgewählt werden" };
	/**
	 * Narrower than selectScheduled above: the function needs exactly one planned item selected,
	 * not just any.
	 */
	public static final String[]	selectSingleScheduled		= {
					"Select a single scheduled transaction before using this function",
					"Um diese Funktion zu benutzen, muss eine einzelne geplante Transaktion vorher ausgewählt werden" };

	public static final String[]	noFurtherScheduleItems		= {
					"There are no further elements of this scheuled item to insert",
					"Alle Planeinträge für diese Transaktion wurden schon eingetragen" };
	/**
	 * %1 counts the transactions still open in the series after one was inserted;
	 * insertedNoEndDate below covers the series without an end date, where there is no count and
	 * so no marker.
	 */
	public static final String[]	insertedOpenSeries			= { "One transaction was inserted. There are %1 open transactions in the series",
			"Eine Transaktion wurde eingefügt. Es gibt noch %1 offene Transaktionen in dieser Serie" };
	public static final String[]	insertedNoEndDate			= { "One transaction was inserted. The series does not have a specified end date",
			"Eine Transaktion wurde eingefügt. Die Serie hat kein Enddatum" };

	/**
	 * %1 is the number of due planned transactions that were inserted in one step.
	 */
	public static final String[]	waitingInserted					= { "%1 waiting transactions were inserted", "%1 fällige Transaktionen wurden eingetragen" };

	/**
	 * Asked before running a scheduler operation on a device not set up as scheduler manager;
	 * schedulerOnlyOperation further down is the refusing form.
	 */
	static final String[]	schedulerNotConfigured					= {
					"This device is not configured as scheduler manager. Are you sure you want to do this?",
					"Dieses Gerät ist nicht als Planungsmanager konfiguriert. Sind Sie sicher, dass Sie dieser Vorgang durchführen wollen?" };

	public static final String[]	newSchedule						= { "New schedule", "Neuer Planeintrag" };
	public static final String[]	changeSchedule					= { "Change schedule", "Plan ändern" };
	public static final String[]	deleteSchedule					= { "Delete", "Löschen" };
	public static final String[]	insertInRegister				= { "Insert in register", "In Register eintragen" };
	public static final String[]	insertAllDue					= { "Insert all due elements", "Alle fällige Elementen eintragen" };
	/**
	 * Three actions; with no "New" entry, Delete sits at index 1 here, while in basicActions index
	 * 1 is New.
	 */
	public static final String[][]	scheduleActions					= {
			{ "Edit", "Delete", "Insert in register" },
			{ "Editieren", "Löschen", "In Register einfügen" } };

	public static final String[]	planTransactions			= { "Plan transactions", "Transaktionen planen" };

	/**
	 * %1 is the number of planning items to delete; "item(s)" covers one or many.
	 */
	public static final String[]	confirmDeletePlanning		= { "Confirm delete of %1 planning item(s)",
			"Löschen von %1 Planeinheiten bestätigen" };

	/**
	 * Six columns: due date, account, payee, interval, remaining, amount. schedulerColumns near
	 * the end holds five in another order, so column indices differ between the two arrays.
	 */
	static final String[][]			scheduleColumns				= {
					{ "Next due", "Account", "Payee", "Interval", "Left", "Amount" },
					{ "Fällig", "Konto", "Empfänger", "Zeitraum", "Noch", "Betrag" } };

	/**
	 * Five actions; CATEGORY_MENU_ITEMS near the end keeps the same order with shorter New and
	 * Edit texts, and the single arrays deleteCategory to editEntry below repeat these entries one
	 * by one.
	 */
	public static final String[][]	categoryActions				= {
					{ "Delete", "Cut", "Paste", "New entry", "Edit entry" },
					{ "Löschen", "Ausschneiden", "Einfügen", "Neuer Eintrag", "Editieren" } };
	public static final String[]	deleteCategory			= { "Delete", "Löschen" };
	public static final String[]	cut						= { "Cut", "Ausschneiden" };
	public static final String[]	paste					= { "Paste", "Einfügen" };
	public static final String[]	newEntry				= { "New entry", "Neuer Eintrag" };
	public static final String[]	editEntry				= { "Edit entry", "Editieren" };

	/**
	 * Three columns per language; the German third column is "Kredit", while the transaction texts
	 * above use "Haben" for credit.
	 */
	static final String[][]			nameNotesCredit			= {
					{ "Name", "Notes", "Credit" },
					{ "Name", "Notizen", "Kredit" } };

	/**
	 * This text and cannotDeleteRoot state the rules protecting the root of the category tree: it
	 * can be neither moved nor deleted.
	 */
	public static final String[]	cannotMoveRoot					= { "You cannot move the root element of the category tree",
			"Das oberste Element des Kategoriebaums darf nicht bewegt werden" };
	/**
	 * Refuses pasting a branch into one of its own elements, which would make a category its own
	 * ancestor; MSG_CIRCULAR_MOVE near the end states the same rule for a move.
	 */
	public static final String[]	cannotPasteIntoSelf				= {
					"You are trying to paste to an element of the branch you have selected",
					"Sie versuchen, ein Teil des Baums in sich selbst einzufügen" };
	/**
	 * Covers a paste with nothing cut beforehand.
	 */
	public static final String[]	nothingToPaste					= { "Nothing has been selected for the paste operation",
			"Nichts wurde zum Einfügen ausgewählt" };
	public static final String[]	cannotDeleteRoot				= {
					"You are not allowed to delete the top element of the category tree",
					"Das oberste Element des Kategoriebaums darf nicht gelöscht werden" };
	/**
	 * %1 is the category being deleted together with its subcategories, %2 its parent, which takes
	 * over any transaction references to them; MSG_CONFIRM_DELETE_CATEGORY near the end has the
	 * same two markers.
	 */
	public static final String[]	categoryDeleteWarning			= {
					"The category \"%1\" and all its subcategories (if any) will be deleted. If any of these categories are referenced by any transaction, the references will be changed to the parent category \"%2\".",
					"Die Kategorie  \"%1\" und alle ihre Unterkategorien (falls sie welche hat) werden gelöscht. Falls eine dieser Kategorien in einer Transaktion genutzt wird, wird diese durch die übergeordnete Kategorie \"%2\" ersetzt." };

	public static final String[]	selectCategoryFirst				= {
					"Select an element in the category list before using this function",
					"Um diese Funktion zu benutzen, muss eine Kategory vorher ausgewählt werden" };
	/**
	 * Prompt for the category search; a partial name is accepted, and noMatchFound just below
	 * reports an empty result.
	 */
	public static final String[]	enterCategoryName				= { "Enter the name, or part of the name, of a category",
			"Gesuchten Kategorie-Namen oder einen Teil des Namens eingeben" };
	public static final String[]	noMatchFound					= { "No match found", "Keine Übereinstimmung gefunden" };

	/**
	 * identifyingNameRequired and identifyingNameDuplicate state two rules for a name: it may not
	 * be empty and must be unique within its section.
	 */
	static final String[]		identifyingNameRequired					= { "An identifying name for the element must be specified",
			"Der Name des Elements darf nicht leer sein" };
	static final String[]		identifyingNameDuplicate				= {
					"The identifying name has already been used in this segment - choose a different name",
					"Der angegebene Name wurde im aktuellen Organisationsabschnitt schon verwendet - einen anderen Namen wählen" };

	/**
	 * noFurtherEntries ends a search for corresponding entries, and findFurtherEntries below
	 * starts the next one.
	 */
	static final String[]		noFurtherEntries						= { "No further corresponding entries were found", "Keine weitere entsprechende Einträge" };

	static final String[]		findFurtherEntries						= { "Find further corresponding entries", "Weitere passende Einträge finden" };

	public static final String[]	exactMatch									= { "Exact match", "Genaue Übereinstimmung" };
	/**
	 * illegalCut and illegalPaste are short titles; the detailed reasons are in cannotMoveRoot,
	 * cannotPasteIntoSelf and nothingToPaste above.
	 */
	public static final String[]	illegalCut								= { "Illegal cut", "Ausschnieden unmöglich" };
	public static final String[]	illegalPaste							= { "Illegal paste", "Einfügen unmöglich" };
	public static final String[]	deleteCategoryTitle						= { "Delete category", "Kategorie löschen" };
	public static final String[]		noSelection								= { "No selection", "Keine Auswahl" };
	public static final String[]	selectedCategory							= { "Selected category", "Ausgewälte Kategorie" };

	public static final String[]	findCategory							= { "Find category", "Kategorie suchen" };
	/**
	 * Its English names updating the category list, while the German "Kategorien editieren" means
	 * editing the categories.
	 */
	static final String[]		updateCategoryList						= { "Update category list", "Kategorien editieren" };

	public static final String[]		selectFile								= { "Select file", "Datei auswählen" };
	public static final String[]		setupImportQif							= { "Setup import file - QIF format", "Initialisierung - Setupdatei - QIF" };

	public static final String[]	importLog								= { "Initialisation - Import log", "Initialisierung - Import-Protokol" };
	/**
	 * Records of an unsupported type are skipped, not treated as an error that stops the import;
	 * importDateError below is one that stops it.
	 */
	public static final String[]	unsupportedTypesWarning					= {
					"Transactions found with a type that is not supported. The transactions will be ignored.",
					"Transaktionen mit einer nicht unterstützten Typ wurden gefunden. Die werden ignoriert." };
	public static final String[]	undefinedAccount						= { "Undefined account", "Nicht definiertes Konto" };
	public static final String[]	lineLabel								= { "Line ", "Zeile " };
	public static final String[]	dateLabel								= { ": date ", ": Datum " };
	/**
	 * Each of the following account warnings leads to the account not being created;
	 * accountNoTypeWarning and illegalAccountType also drop the transactions belonging to it.
	 */
	public static final String[]	accountNoNameWarning					= {
					"Account definition does not specifiy a name, account will not be created.",
					"Kontospezifikation enthält keinen Kontonamen; das Konto wird nicht angelegt." };
	public static final String[]	accountNoTypeWarning					= {
					"A type not specified for account %1. The account will not be created, associated transactions will be ignored",
					"Keine Kontoart wird für Konto %1 angegeben. Das Konto wird nicht angelegt, Damit verbundene Transaktionen werden ignoriert." };
	public static final String[]	illegalAccountType						= {
					"Illegal account type (probably investment) for Account %1, account will not be created, associated transactions will be ignored.",
					"Unzulässige Kontoart wird für Konto %1 angegeben. Das Konto wird nicht angelegt, Damit verbundene Transaktionen werden ignoriert." };
	/**
	 * Three markers: %1 the account, %2 the type it was first defined with, %3 the conflicting
	 * type given now; in this case the new definition is ignored.
	 */
	public static final String[]	accountTypeConflict						= {
					"Account %1 already defined with type %2: type %3 is specified. The account will be ignored.",
					"Konto %1 ist schon mit Kontoart %2 definiert: Art %3 wird hier angegeben. Das Konto wird ignoriert." };
	/**
	 * Reverse of accountTypeConflict: the account already exists, and %2 is the type it will keep.
	 */
	public static final String[]	accountAlreadyDefined					= {
					"Account %1 already defined and will be treated as type %2.",
					"Konto %1 ist schon definiert und wird als Kontoart %2 behandelt." };
	/**
	 * %1 is the account name and %2 its type; the German sentence keeps the same numbering.
	 */
	public static final String[]	creatingAccount							= { "Creating account: %1 type is %2.",
			"Konto %1 wird angelegt, Kontoart ist %2." };
	public static final String[]	categoryCreateFailed					= {
					"Category %1 could not be created, the definition will be ignored",
					"Kategorie %1 konnte nicht angelegt werden und wird ignoriert" };
	/**
	 * %1 identifies the rejected category definition, most likely blank as the text says.
	 */
	public static final String[]	categoryDefinitionIllegal				= {
					"Category definition %1 illegal, probably blank. The definition will be ignored.",
					"Angaben zum Kategorie %1 sind unzulässig. Die Kategorie wird ignoriert." };
	public static final String[]	accountCreateFailedTransactions			= {
					"The account for the specified transactions could not be created, all transactions for this account will be ignored.",
					"Das Konto für die angegebenen Transaktionen konnte nicht angelegt werden, alle Buchungen für dieses Konto werden ignoriert." };
	/**
	 * %1 is the account whose transactions imply another type; those transactions are ignored,
	 * unlike inconsistentAccountWarning below, which only warns.
	 */
	public static final String[]	inconsistentAccountType					= {
					"Transactions for account %1 specify an inconsistant account type. They will be ignored.",
					"Buchungen für Konto %1 setzen eine inkonsistente Kontoart voraus. Die werden ignoriert" };
	/**
	 * %1 account, %2 expected type, %3 type found.
	 */
	public static final String[]	inconsistentAccountWarning				= { "Warning: Ignoring inconsistant account type for %1. Expected %2 found %3.",
			"Warnung: Inkonsistente Kontoart für %1 wird ignoriert. Erwartet wurde %2; %3 wurde gefunden." };
	/**
	 * noDateWarning, noPayeeWarning and noCategoryWarning each name one missing field that causes
	 * a single transaction to be skipped.
	 */
	public static final String[]	noDateWarning							= { "No date specified - transaction will be ignored.",
			"Keine Datumsangabe - Buchung wird ignoriert." };
	public static final String[]	noPayeeWarning							= { "No payee specified - transaction will be ignored.",
			"Kein Zahlungsempfänger - Buchung wird ignoriert." };
	public static final String[]	noCategoryWarning						= { "Category not specified - transaction will be ignored.",
			"Keine Angabe zur Kategorie - Buchung wird ignoriert." };
	/**
	 * %1 account, %2 old value, %3 new value; with 0.00 and 150.00 it reads "Start balance for
	 * Cash changed from 0.00 to 150.00" for an account named Cash.
	 */
	public static final String[]	startBalanceChanged						= { "Start balance for %1 changed from %2 to %3.",
			"Eröffnungssaldo für %1 wurde von %2 auf %3 geändert." };
	/**
	 * The only import text here that stops the whole import; %1 is the date string that could not
	 * be read with the configured format.
	 */
	public static final String[]	importDateError							= {
					"**** Import will be aborted **** Date string %1 could not be decoded - check date format parameter and repeat.",
					"**** Import wird abgebrochen **** Zeichenkette %1 stellt kein zulässiges Datum dar - prüfen Sie die Datumsformat in der Eingabeparameter und wiederholen Sie den Import" };

	public static final String[]	unmatchedTransferDeleted				= { "Unmatched transfer of %1 deleted" };
	/**
	 * %1 names the field that still needs a column; missingField near the end says the same thing
	 * in other words.
	 */
	static final String[]		mustAssignInput							= { "%1 must be assigned to an input item", "%1 muss einem Eingabefeld zugewiesen werden" };
	static final String[]		autoReconcileNoInterrupt				= {
					"Automatic reconciliation cannot be interrupted. Complete or cancel the process before performing a data save, synchronisation, or shutdown.",
					"Automatisches Abgleichen kann nicht unterbrochen werden. Beendigen oder stornieren Sie den Abgleichvorgang, bevor Sie Daten abschpeichern oder synchronisieren, oder das Programm beenden." };
	/**
	 * Same three blocked operations as autoReconcileNoInterrupt, for the parameter setting
	 * process.
	 */
	static final String[]		parameterNoInterrupt					= {
					"Parameterisation cannot be interrupted. Complete or cancel the process before performing a data save, synchronisation, or shutdown.",
					"Parametersetzen kann nicht unterbrochen werden. Beendigen oder stornieren Sie den Abgleichvorgang, bevor Sie Daten abschpeichern oder synchronisieren, oder das Programm beenden." };

	/**
	 * %1 names the export format; it comes before "format" in English and before "-Format" in
	 * German.
	 */
	static final String[]		exportFileFormat						= { "Export file %1 format", "Exportdatei %1-Format" };
	static final String[]		automaticReconciliation					= { "Automatic reconciliation", "Automatischer Abgleich" };
	/**
	 * Rule for a date range: the start may not lie after the end.
	 */
	static final String[]		startBeforeEnd							= { "Start date must be before end date", "Anfangsdatum darf nicht nach Endedatum liegen" };
	static final String[]		includeSubcategories					= { "Include subcategories of selection", "Unterkategorieen der Auswahl einschliessen" };

	/**
	 * Heading of a list where ticking an entry removes it from the current selection.
	 */
	static final String[]		alreadySelectedDelete					= { "Already selected - check to delete:", "Schon gewählt: Haken setzen zum Löschen" };

	public static final String[]	setCheckpoint										= { "Set checkpoint", "Checkpoint setzen" };
	/**
	 * Offers a checkpoint before an import; checkpointCreated and checkpointMissing below are the
	 * two follow-ups, depending on the answer.
	 */
	public static final String[]	recommendCheckpoint									= {
					"We recommend that you set a checkpoint, so that the current data state can be correctly restored if the import fails or is aborted. Do you want to set a checkpoint?",
					"Wir empfehlen, dass Sie ein Checkpoint setzen. Damit können Sie die Datenbank zum aktuellen Stand zurücksetzen, falls der Import scheitert. Wollen Sie ein Checkpoint setzen?" };
	public static final String[]	checkpointCreated									= { "A checkpoint has been established, now specify parameters for the import.",
			"Ein checkpoint wurde angelegt, jetzt geben Sie die Import-Parameter ein." };
	public static final String[]	checkpointMissing									= {
					"A checkpoint was not specified. Data cannot be restored to the current state if the import fails. Now specify parameters for the import.",
					"Kein Checkpoint wurde angelegt. Daten werden auf diesem Stand nicht zurückgesetzt werden können. Jetzt geben Sie die Import-Parameter ein." };

	/**
	 * %1 is how many more transactions can be entered before the limit is reached.
	 */
	static final String[]		transactionLimitRemaining									= {
					"You can enter up to %1 more transactions before purchasing the upgrade for unrestricted data.",
					"Ohne die Freischaltung für unbegrenzte Daten zu kaufen, können Sie noch bis %1 weitere Buchungen eingeben." };
	/**
	 * %1 is how many transactions must be deleted to get back within the limit; until then some
	 * functions are blocked.
	 */
	static final String[]		transactionLimitExceeded									= {
					"The number of transactions defined exceeds the number allowed without the upgrade for unrestricted data. Some features will be blocked until you delete %1 transactions or you purchase the upgrade.",
					"Die Anzahl Buchungen übersteigt den Limit für die lizenzfreie Software. Bis Sie %1 Buchungen löschen, oder ein Lizenz für unbegrenzte Nutzung kaufen, werden einige Funktionen blockiert." };

	static final String[]		transactionsLabel						= { "Transactions", "Transaktionen" };
	/**
	 * schedulingEnabled and schedulingDisabled describe the two settings of whether this
	 * installation handles planned entries.
	 */
	static final String[]		schedulingEnabled						= { "This installation administers planned ledger entries", "Diese Installation verwaltet geplante Registereinträge " };
	static final String[]		schedulingDisabled					= { "This installation does not administer planned ledger entries", "Diese Installation verwaltet geplante Registereinträge nicht" };
	/**
	 * Five actions; searchActionsFull below repeats them at the same indices and adds two more at
	 * 5 and 6.
	 */
	static final String[][]		searchActions								= {
			{ "Search for", "Search in", "Set payee", "Set category", "Set note" },
			{ "Suchen nach", "Suchen in", "Empfänger setzen", "Kategorie setzen", "Notiz setzen" } };
	/**
	 * Five columns per language; index 2 holds the payee as given by the bank, next to the payee
	 * at index 1.
	 */
	static final String[][]		importColumns								= {
			{ "Date", "Payee", "Payee Info from Bank", "Notes", "Value" },
			{ "Datum", "Zahlungsempfänger ", "Empfänger lt. Bank", "Notizen", "Wert" } };
	/**
	 * Index 2, "both", chooses payee and notes together rather than a third field.
	 */
	static final String[][]		payeeNotesBoth								= {
			{ "Payee", "Notes", "both" },
			{ "Empfänger", "Notizen", "Beiden" } };

	/**
	 * Indices 0 to 4 equal searchActions, so an index taken from either array means the same
	 * action; indices 5 and 6 append the bank's original payee or note.
	 */
	static final String[][]		searchActionsFull							= {
	{ "Search for", "Search in", "Set payee", "Set category", "Set note", "Append orig. payee", "Append orig. note" },
	{ "Suchen nach", "Suchen in", "Empfänger setzen", "Kategorie setzen", "Notiz setzen", "Emp. von Bank zufügen", "Notiz von Bank zufügen" } };

	static final String[]			selectEntryFirst							= { "Select an entry in the table before using this function", "Erstmal einen Tabelleneintrag auswählen" };
	static final String[]			noSelectionLabel							= { "No selection", "Keine Auswahl" };

	static final String[]		databaseExport										= { "Database export", "Export Datenbank" };
	static final String[]		exportParameters									= { "Export parameters", "Exportparameter" };
	/**
	 * %1 is the place where the exported data was written; exportAborted below is the failing
	 * outcome.
	 */
	static final String[]		dataExported										= { "The selected data was exported to %1", "Die Datenauswahl wurde auf %1 geschrieben" };
	static final String[]		exportAborted										= { "Export aborted due to file errors", "Export wegen Dateifehler abgebrochen" };

	/**
	 * Columns 1 and 2 and then 3 and 4 repeat the same pair, giving two status and date groups
	 * side by side.
	 */
	static final String[][]		statusColumns										= {
			{ "Title", "Status at", "Set date", "Status at", "Set date" },
			{ "Titel", "Status am", "Datum setzen", "Status am", "Datum setzen" } };

	static final String[][]		endOptions											= { { "At end", "Today", "At date" }, { "Am Ende", "Heute", "Am Datum" } };
	/**
	 * Starts with the same three entries as endOptions, so index 0 to 2 mean the same in both;
	 * index 3 adds "Ignore".
	 */
	static final String[][]		endOptionsWithIgnore								= {
			{ "At end", "Today", "At date", "Ignore" },
			{ "Am Ende", "Heute", "Am Datum", "Ignorieren" } };
	static final String[][]		newReportOptions									= {
			{ "New asset report", "New transaction report" },
			{ "Neuer Vermögensbericht", "Neuer Umsatzbericht" } };

	static final String[]		archiveRestore								= { "Archive / restore Transactions", "Buchungen archivieren / wiederherstellen" };
	/**
	 * The text states the range as inclusive: entering year Y archives that year and all earlier
	 * ones.
	 */
	static final String[]		enterArchiveYear									= {
			"Enter the year for which the archive is required. All transactions up to and including the specified year will be archived.",
			"Jahr für den Archiv eingeben. Alle Buchungen für dieses und frühere Jahre werden archiviert." };
	/**
	 * %1 is the file name; here the name is a directory, while archiveFilenameInvalid below covers
	 * a name that is badly formed or gives an invalid year.
	 */
	static final String[]		archiveFilenameIsDirectory					= { "Filename %1 is a directory - check the files in your database directory.",
			"Dateiname %1 ist ein Verzeichnis - bitte den Inhalt der Datenbank-Verzeichnis überprüfen." };
	static final String[]		archiveFilenameInvalid						= { "Filename %1 has invalid format or represents an invalid year - check the files in your database directory.",
			"Dateiname %1 ist ungültig oder stellt ein unerlaubtes Jahr dar - bitte den Inhalt der Datenbank-Verzeichnis überprüfen." };
	static final String[]		yearOutOfRange								= { "The year specified is outside the permitted range.",
			"Das angegebene Jahr liegt außerhalb der zulässigen Zeit" };
	static final String[]		noArchiveableRecords					= { "No archiveable records were found. An archive will not be written.",
			"Keine archivierbare Datensätze wurden gefunden. Ein Archiv wurde nicht erzeugt." };
	/**
	 * %1 the number of transactions, %2 the year, %3 the archive file name.
	 */
	static final String[]		archiveCompleted							= {
			"%1 transaction records for year %2 and previous years have been removed from the database and achived to file %3.",
			"%1 Buchungen für Jahr %2 und Jahre davor wurden aus der Datenbank entfernt und in Datei %3 archiviert." };

	/**
	 * fileNotPasswordProtected and fileProtectedCurrentPassword report whether a file carries no
	 * protection or the current database password.
	 */
	static final String[]		fileNotPasswordProtected			= { "The file is not password protected.", "Die Datei ist nicht passwortgeschutzt." };
	static final String[]		fileProtectedCurrentPassword		= { "The file is protected with the current database password",
			"Die Datei ist mit dem aktuellen Datenbankpasswort geschutzt." };
	static final String[]		schedulerOnlyOperation				= {
					"This operation may only be performed on the device configured as the scheduler.",
					"Dieser Vorgang darf nur auf dem Grerät ausgeführt werden, das als Planungsmanager konfiguriert ist." };
	static final String[]		selectArchivesToRestore				= { "Select the archives to be restored",
			"Wählen Sie die Archive aus, die wiedereingelesen werden sollen" };
	/**
	 * A selection with no files aborts the operation instead of continuing with nothing to do.
	 */
	static final String[]		noArchiveFilesSelected				= { "No archive files were selected, the operation will be aborted.",
			"Keine Archiven wurden ausgewählt. Der Vorgang wird abgebrochen." };
	static final String[]		addSearchDirectory					= { "Add another directory to search", "Suche in weiterem Ort fortsetzen" };
	static final String[]		noArchiveFilesFound					= { "No archive files have been found yet", "Keine Archivdateien wurden bisher gefunden" };
	/**
	 * Rejects adding a directory that is already in the search list, so none is searched twice.
	 */
	static final String[]		directoryAlreadyIncluded			= { "This directory in already included in the list", "Dieses Verzeichnis wurde schon ausgewählt" };
	static final String[]		yearArchivedLabel					= { "Year %1 archived %2", "Jahr %1 archiviert %2" };
	static final String[]		noArchivesToRestore					= { "There are no archives to restore", "Keine Archive wurden gefunden" };
	static final String[]		noArchivesSelected					= { "No archives were selected, there is nothing to restore",
			"Kein Archiv wurde ausgewählt, es gibt nichts zu wiederherstellen" };
	/**
	 * %1 is the account and %2 the currency name found in the archive that the current data does
	 * not define.
	 */
	static final String[]		archiveCurrencyUndefined			= { "Cannnot process: currency of account %1 in archive is undefined, named as %2",
			"Nicht bearbeitbar: Währung des Kontos %1 im Archiv ist nicht definiert, genannt %2" };
	static final String[]		archiveNoEndIndicator				= { "File is not well-formed: no end indicator", "Dateiformat ungültig: keine Ende-Satz" };
	/**
	 * %1 is the key found twice, the sign the text gives for an archive restored more than once.
	 */
	static final String[]		archiveDuplicateKey					= { "Archive probably restored more than once (duplicate key %1 found)",
			"Dieses Archiv wurde wahrscheinlich zweimal wiederhergestellt (Duplikat Key %1 gefunden)" };
	static final String[]		archivePasswordPrompt				= { "Specify the password protection of the archives to be read",
			"Passwortschutz der zu lesenden Archiven angeben" };
	/**
	 * Per this text, choosing the default protection means the password field should be left
	 * empty.
	 */
	static final String[]		defaultPasswordSelected				= {
					"Default passwort protection was selected. The password entry should be blank.",
					"Standard-Passwortschutz wiurde gewählt, Der Passwort-Eintrag im Dialog sollte leer sein." };
	static final String[]		passwordNotSetOrInvalid				= { "Password was not set or file is not a valid archive",
			"Das Passwort wurde nicht angegeben oder die Datei ist kein gültiges Archiv" };
	static final String[]		invalidArchive						= { "File is not a valid archive", "Die Datei ist kein gültiges Archiv" };
	/**
	 * wrongPassword reports a failed decryption, while invalidArchive above reports a file that is
	 * not an archive at all.
	 */
	static final String[]		wrongPassword						= { "Wrong password: Cannot decrypt archive",
			"Passwort falsch: Archiv kann nicht decodiert werden" };
	static final String[]		archiveUnknownAccount				= { "Invalid archive: reference to nonexistant account",
			"Archiv ungültig: Bezug auf nicht vorhandenes Konto" };

	/**
	 * Index 0 uses the current file password settings, index 1 the password typed below, blank
	 * when there is none.
	 */
	static final String[][]		passwordSourceOptions				= {
			{ "Use current file password settings", "Use the password specified below (blank if none)" },
			{ "Verwende das aktuelle Datei-Passwort", "Passwort unten verwenden (leer wenn keines)" } };
	/**
	 * Four columns: title, subdivision, accumulation and category level; the next two arrays hold
	 * the choices for the second and third.
	 */
	static final String[][]		reportColumns						= {
			{ "Title", "Subdivide by", "Accumulate by", "Category level" },
			{ "Titel", "Unterteilen in",
					"Zusammenfassen unter", "Kategorieebene" } };

	/**
	 * Index 0 month, index 1 week, index 2 no division.
	 */
	static final String[][]		reportDivisionOptions				= { { "Month", "Week", "No divisions" },
	{ "Monat", "Woche", "Keine Unterteilung" } };

	/**
	 * Index 0 payee, index 1 category, index 2 no accumulation.
	 */
	static final String[][]		reportAccumulationOptions			= {
			{ "Payee", "Category", "No accumulation" },
			{ "Zahlungsempfänger", "Kategorie", "Keine Zusammenfassung" } };

	/**
	 * Index 0 renames and index 1 creates a new report, the two answers to renameOrCreateReport
	 * further down.
	 */
	static final String[][]		renameReportOptions					= { { "Rename report", "Create new report" },
	{ "Bericht umbenennen", "Neuer Bericht erzeugen" } };

	static final String[]		reportManager						= { "Report manager", "Bericht-Manager" };

	static final String[]	assetsReport									= { "Assets Report", "Vermögensbericht" };
	static final String[]	transactionReport								= { "Transaction Report", "Umsatzbericht" };
	static final String[]	reportWritten									= { "Report written to %1", "Bericht wurde in Datei %1 geschrieben" };
	static final String[]	documentGenerationFailed						= { "Document generation failed. Error", "Generierung des Dokuments gescheitert, Fehler" };
	static final String[]	noAppAvailable									= { "No app which can process this data is installed on this device", "Keine App wurde gefunden, die die Daten weiterbearbeiten kann" };
	/**
	 * reportTitleRequired, reportTitleExists and reportTitleNotAllowed cover an empty, a duplicate
	 * and an unacceptable title.
	 */
	static final String[]	reportTitleRequired							= { "The report title must be defined", "Ein Berichtstitel muss angegeben werden" };
	static final String[]	reportTitleExists								= { "A report with this title already exists.", "Ein Bericht mit dem angegebenen Titel existiert schon." };
	static final String[]	reportTitleNotAllowed						= { "The specified title is not allowed", "Der angegebene Titel ist nicht zulässig" };
	static final String[]	renameOrCreateReport						= { "Do you want to rename the report or create a new report with this new name?",
			"Wollen Sie den Bericht umbenennen oder einen neuen Bericht erzeugen?" };

	static final String[]	syncDbCheck									= { "Synchronisation - DB Check", "Sync: Datenbank-Prüfung" };
	/**
	 * %1 the number of attributes removed, %2 where they were removed from.
	 */
	static final String[]	attributesRemovedWarning					= { "%1 attributes removed from %2 because attribute definition deleted.",
			"%1 Eigenschaften wurden von %2 gelöscht, da die Eigenschaftdefinition gelöscht wurde." };
	/**
	 * Each language is joined from two literals with +; since both are constants, each slot is a
	 * single String fixed at compile time.
	 */
	static final String[]	foreignCurrencyNotedDeleted					= {
			"Warning: The foreign currency noted in %1 has been deleted and will be ignored. "
					+ "The value has already been converted to the account currency.",
			"Warnung: Die Fremdwährungeingabe für %1 wird ignoriert, da die Währung gelöscht wurde. "
					+ "Die Transaktion wurde schon in der Währung des Kontos umgewandelt." };
	/**
	 * %1 is the place where the deleted category was used; the reference falls back to the root
	 * category.
	 */
	static final String[]	categoryDeletedWarning						= {
			"The category used in %1 has been deleted. The category reference will be replaced by the root category",
			"Die in %1 verwendete Kategorie wurde gelöscht. Sie wird durch ein Referenz auf dem Beginn des Kategoriebaums ersetzt." };
	/**
	 * Also joined at compile time from two literals; the text states that the value is then taken
	 * as being in the account currency.
	 */
	static final String[]	foreignCurrencyUsedDeleted					= {
			"The foreign currency used in %1 has been deleted. "
					+ "The transaction value will be treated as if in the account currency.",
			"Die für %1 angegebene Fremdwährung wurde gelöscht. "
					+ "Die Transaktion wird behandelt, der gebuchte Wert wird als Wert in der Währung des Kontos behandelt." };
	static final String[]	doNotAskAgain								= { "Do not ask again", "Nicht mehr fragen." };
	/**
	 * Starts with a newline, so appending it to another message puts the question on a line of its
	 * own.
	 */
	static final String[]	howToProceed								= { "\nHow do you want to proceed?", "\nWie wollen Sie vorgehen?" };
	static final String[]	acceptChanges								= { "Accept changes", "Änderungen annehmen" };
	static final String[]	cancelSynchronisation						= { "Cancel synchronisation", "Synchronisierung abbrechen" };


	// Texts of the ledger menu, the scheduler, report and filter windows; the lists hold the English labels, then the German ones
	static final String[]	BUTTON_NO = { "No", "Nein" };
	/**
	 * BUTTON_YES and BUTTON_NO are the plain answer labels; BUTTON_EXIT ends a dialog.
	 */
	static final String[]	BUTTON_YES = { "Yes", "Ja" };
	static final String[]	BUTTON_EXIT = { "Exit", "Beenden" };
	static final String[]	ADD_BUTTON = { "Add", "Hinzufügen" };
	/**
	 * Applies a setting without closing, as opposed to BUTTON_EXIT.
	 */
	static final String[]	APPLY_BUTTON = { "Apply", "Anwenden" };
	static final String[]	ACCOUNT_FILTER_HINT = { "Select the accounts to show", "Anzuzeigende Konten auswählen" };
	/**
	 * ACCOUNT_FILTER_TITLE heads the window whose prompt is ACCOUNT_FILTER_HINT above.
	 */
	static final String[]	ACCOUNT_FILTER_TITLE = { "Account filter", "Kontenfilter" };
	static final String[]	CATEGORY_FILTER_TITLE = { "Category filter", "Kategoriefilter" };
	/**
	 * INCLUDE_CHILDREN_LABEL and NEGATE_LABEL name two filter options: take subcategories along,
	 * or invert the selection.
	 */
	static final String[]	INCLUDE_CHILDREN_LABEL = { "Include subcategories", "Unterkategorien einschließen" };
	static final String[]	NEGATE_LABEL = { "All except the selection", "Alle außer der Auswahl" };
	static final String[]	SELECTED_CATEGORIES_LABEL = { "Selected categories", "Ausgewählte Kategorien" };
	/**
	 * %1 is the file type to filter on.
	 */
	static final String[]	FILE_TYPE_FILTER = { "Files of type %1", "Dateien vom Typ %1" };
	static final String[]	FIND_LINK = { "Find", "Suchen" };
	static final String[]	NEW_CATEGORY_LINK = { "New category", "Neue Kategorie" };
	static final String[]	NO_CATEGORY_TEXT = { "No category selected", "Keine Kategorie ausgewählt" };
	/**
	 * NO_CATEGORY_DETAIL is the longer explanation for NO_CATEGORY_TEXT just above.
	 */
	static final String[]	NO_CATEGORY_DETAIL = { "Select a category in the tree first", "Zuerst eine Kategorie im Baum auswählen" };
	static final String[]	NOTICE_TEXT = { "The bank file could not be read", "Die Bankdatei konnte nicht gelesen werden" };
	static final String[]	WRITE_ERROR_TITLE = { "Write error", "Schreibfehler" };
	/**
	 * %1 names the file that could not be written; WRITE_ERROR_TITLE is the matching heading.
	 */
	static final String[]	WRITE_ERROR_TEXT = { "The file could not be written: %1", "Die Datei konnte nicht geschrieben werden: %1" };
	static final String[]	HEADING_CANCEL_RECONCILE = { "Cancel the reconciliation", "Abgleich abbrechen" };
	/**
	 * States when depreciation starts: from the first day of the following month, once per period.
	 */
	static final String[]	HEADING_DEPRECIATION = { "The depreciation is posted each period from the first day of next month", "Die Abschreibung wird ab dem ersten Tag des nächsten Monats je Zeitraum gebucht" };
	static final String[]	HEADING_RECONCILE = { "Reconcile with a paper statement", "Abgleich mit einem Kontoauszug" };
	static final String[]	HEADING_SELECT_SPLIT = { "Select the split", "Splittbuchung auswählen" };
	static final String[]	TITLE_SELECT_SPLIT = { "Select split", "Splittbuchung auswählen" };
	static final String[]	LABEL_LOAD_ARCHIVE_FILE = { "Load an archive file", "Archivdatei laden" };
	static final String[]	LABEL_SELECT_PAYEE = { "Payee", "Zahlungsempfänger" };
	static final String[]	TITLE_BACKUP = { "Backup", "Sicherung" };
	static final String[]	TITLE_DUPLICATE_ENTRY = { "Duplicate entry", "Buchung duplizieren" };
	static final String[]	TITLE_ENTRY = { "Ledger entry", "Buchung" };
	static final String[]	TITLE_MOVE_CATEGORY = { "Move category", "Kategorie verschieben" };
	static final String[]	TITLE_ONLINE = { "Online access", "Onlinezugang" };
	static final String[]	TITLE_PASTE_CATEGORY = { "Paste category", "Kategorie einfügen" };
	static final String[]	TITLE_REPLACEMENT_RULE = { "Replacement rule", "Ersetzungsregel" };
	/**
	 * The middle slot is null in both languages and keeps positions 0 and 2 aligned, as in
	 * currencyActionColumns; a reader of index 1 gets null.
	 */
	static final String[][]	LABELS_ACCOUNT_CURRENCY = { { "Currency", null, "Conversion" }, { "Währung", null, "Umrechnung" } };
	static final String[][]	LABELS_ACCOUNT_ONLINE = { { "Web address", "Login name", "Password" }, { "Webadresse", "Loginname", "Passwort" } };
	/**
	 * Five columns in the same order as currencyColumnsWithRate, name, symbol, code, decimals,
	 * rate, so the two arrays share indices 0 to 4.
	 */
	static final String[][]	LABELS_CURRENCY = { { "Name", "Symbol", "Code", "Decimals", "Rate" }, { "Name", "Symbol", "Code", "Dezimalstellen", "Kurs" } };
	/**
	 * The first four entries of LABELS_CURRENCY without the rate, matching the layout of
	 * currencyColumnsShort.
	 */
	static final String[][]	LABELS_DEFAULT_CURRENCY = { { "Name", "Symbol", "Code", "Decimals" }, { "Name", "Symbol", "Code", "Dezimalstellen" } };
	/**
	 * Index 3 is null in both languages, so the last position has no label; in depreciationColumns
	 * both index 1 and 3 are null.
	 */
	static final String[][]	LABELS_DEPRECIATION = { { "Rate (%)", "Period", "Recalculate the balance each period", null }, { "Satz (%)", "Zeitraum", "Saldo jeden Zeitraum neu berechnen", null } };
	/**
	 * Four entries in the same order as accountColumnsShort: name, type, start balance, notes.
	 */
	static final String[][]	LABELS_EDIT_ACCOUNT = { { "Name", "Account type", "Start balance", "Notes" }, { "Name", "Kontenart", "Startsaldo", "Notizen" } };
	/**
	 * Seven entries in the same order as accountColumns, so an index means the same field in both
	 * arrays.
	 */
	static final String[][]	LABELS_NEW_ACCOUNT = { { "Name", "Account type", "Currency", "Start balance", "Opening date", "Notes", "Web address" }, { "Name", "Kontenart", "Währung", "Startsaldo", "Eröffnungsdatum", "Notizen", "Webadresse" } };
	/**
	 * Index 0 finishes without correction, index 1 posts an adjustment entry, index 2 leaves the
	 * reconciliation open.
	 */
	static final String[][]	CHOICES_BALANCE_ADJUSTMENT = { { "Finish without adjustment", "Post an adjustment entry", "Leave the reconciliation open" }, { "Ohne Korrektur abschließen", "Korrekturbuchung eintragen", "Abgleich offen lassen" } };
	/**
	 * Same order as categoryActions, so its indices can be read the same way.
	 */
	static final String[][]	CATEGORY_MENU_ITEMS = { { "Delete", "Cut", "Paste", "New", "Edit" }, { "Löschen", "Ausschneiden", "Einfügen", "Neu", "Editieren" } };
	static final String[]	MSG_ADJUSTMENT_CATEGORY_MISSING = { "No category for the adjustment; the root category is used", "Keine Kategorie für die Korrektur; die Rootkategorie wird verwendet" };
	static final String[]	MSG_ALREADY_PROCESSED = { "This bank record has already been processed", "Dieser Bankeintrag wurde schon bearbeitet" };
	static final String[]	MSG_BACKUP_CANCELLED = { "The backup was cancelled", "Die Sicherung wurde abgebrochen" };
	static final String[]	MSG_BACKUP_DONE = { "The backup was saved", "Die Sicherung wurde gespeichert" };
	/**
	 * %1 is the difference between the statement and the balance.
	 */
	static final String[]	MSG_BALANCE_DIFFERENCE = { "The statement differs from the balance by %1", "Der Auszug weicht vom Saldo um %1 ab" };
	static final String[]	MSG_CIRCULAR_MOVE = { "A category cannot be moved below itself", "Eine Kategorie kann nicht unter sich selbst verschoben werden" };
	static final String[]	MSG_COMPLETE_ENTRY = { "Complete the ledger entry first", "Zuerst die Buchung vervollständigen" };
	/**
	 * %1 the incomplete records and %2 the possible matches, in the same order as the two counts
	 * in autoInsertWarning.
	 */
	static final String[]	MSG_CONFIRM_AUTO_CREATE = { "Create entries for the unprocessed bank records? %1 are incomplete and %2 may match existing entries", "Buchungen für die offenen Bankeinträge anlegen? %1 sind unvollständig, %2 passen vielleicht zu bestehenden Buchungen" };
	static final String[]	MSG_CONFIRM_BACKUP = { "Save a backup of the data before the import?", "Vor dem Import eine Sicherung der Daten speichern?" };
	/**
	 * %1 the category to delete, %2 the one its entries move to.
	 */
	static final String[]	MSG_CONFIRM_DELETE_CATEGORY = { "Delete %1? Its entries are moved to %2", "%1 löschen? Seine Buchungen werden nach %2 verschoben" };
	/**
	 * %1 the name that already exists, %2 the name to merge into it.
	 */
	static final String[]	MSG_CONFIRM_MERGE_PAYEE = { "%1 already exists. Merge %2 into it?", "%1 existiert schon. %2 damit zusammenführen?" };
	static final String[]	MSG_CONFIRM_POST_SCHEDULES = { "This installation does not post planned payments. Post the due ones now?", "Diese Installation trägt keine geplanten Zahlungen ein. Fällige jetzt eintragen?" };
	static final String[]	MSG_CONVERSIONS_REMOVED = { "The currency conversions were removed", "Die Währungsumrechnungen wurden entfernt" };
	static final String[]	MSG_CREATED_COUNT = { "%1 entries created", "%1 Buchungen angelegt" };
	static final String[]	MSG_MATCHED_COUNT = { "%1 records matched", "%1 Einträge abgeglichen" };
	/**
	 * MSG_DELETE_LINKED and MSG_DELETE_RECONCILED are lower-case reasons that follow
	 * MSG_DELETE_REFUSED, whose text ends in ": ", for example "The entry cannot be deleted: it is
	 * reconciled".
	 */
	static final String[]	MSG_DELETE_LINKED = { "it is linked to a bank record", "sie ist mit einem Bankeintrag verknüpft" };
	static final String[]	MSG_DELETE_RECONCILED = { "it is reconciled", "sie ist abgeglichen" };
	static final String[]	MSG_DELETE_REFUSED = { "The entry cannot be deleted: ", "Die Buchung kann nicht gelöscht werden: " };
	static final String[]	MSG_ENTRY_NOT_VISIBLE = { "The entry is not shown in the ledger", "Die Buchung wird im Register nicht angezeigt" };
	static final String[]	MSG_ENTRY_RECONCILED = { "The entry was reconciled", "Die Buchung wurde abgeglichen" };
	static final String[]	MSG_IMPORT_ACTIVE = { "A bank import is already in progress", "Ein Bankimport läuft schon" };
	static final String[]	MSG_IMPORT_NOT_SET_UP = { "The bank import is not set up for this account. Set it up now?", "Der Bankimport ist für dieses Konto nicht eingerichtet. Jetzt einrichten?" };
	static final String[]	MSG_IMPORT_STARTED = { "Bank records loaded", "Bankeinträge geladen" };
	/**
	 * Same bound of 0 to 100 as depreciationRangeError, without the percent sign.
	 */
	static final String[]	MSG_INVALID_PERCENTAGE = { "The rate must lie between 0 and 100", "Der Satz muss zwischen 0 und 100 liegen" };
	static final String[]	MSG_NO_ARCHIVE_SELECTED = { "No archive was selected", "Kein Archiv wurde ausgewählt" };
	static final String[]	MSG_NO_ENTRY_SELECTED = { "No ledger entry is selected", "Keine Buchung ausgewählt" };
	static final String[]	MSG_NO_RULE_SELECTED = { "No rule is selected", "Keine Regel ausgewählt" };
	static final String[]	MSG_PASSWORD_NOT_USED = { "The file is not password protected", "Die Datei ist nicht passwortgeschützt" };
	static final String[]	MSG_PAYEE_NAME_REQUIRED = { "A payee name must be given", "Ein Empfängername muss angegeben werden" };
	/**
	 * %1 is the amount by which the reconciled entries differ from the statement.
	 */
	static final String[]	MSG_RECONCILE_UNBALANCED = { "The reconciled entries differ from the statement by %1", "Die abgeglichenen Buchungen weichen vom Auszug um %1 ab" };
	/**
	 * MSG_SCHEDULE_COMPLETED covers a series with nothing left; MSG_SCHEDULE_REMAINING below puts
	 * the number still due in %1.
	 */
	static final String[]	MSG_SCHEDULE_COMPLETED = { "The entry was posted; the series has ended", "Die Buchung wurde eingetragen; die Serie ist beendet" };
	static final String[]	MSG_SCHEDULE_REMAINING = { "The entry was posted; %1 remain", "Die Buchung wurde eingetragen; %1 verbleiben" };
	static final String[]	MSG_SEARCH_FOUND = { "Found", "Gefunden" };
	static final String[]	MSG_SEARCH_NOT_FOUND = { "Not found", "Nicht gefunden" };
	/**
	 * %1 is the number of bank records still not processed.
	 */
	static final String[]	MSG_UNPROCESSED_ITEMS = { "%1 bank records are still unprocessed", "%1 Bankeinträge sind noch offen" };
	static final String[]	MSG_WRONG_ACCOUNT = { "The entry belongs to another account", "Die Buchung gehört zu einem anderen Konto" };
	/**
	 * NOTE_BANK_ADJUSTMENT and PAYEE_BANK_ADJUSTMENT are the note and payee texts of a balancing
	 * entry against a bank statement.
	 */
	static final String[]	NOTE_BANK_ADJUSTMENT = { "Adjustment to the bank statement", "Korrektur zum Kontoauszug" };
	static final String[]	PAYEE_BANK_ADJUSTMENT = { "Balance adjustment", "Saldokorrektur" };
	/**
	 * %1 is a row number; reconciledAccountChanged, reconciledAmountChanged and unknownEntry below
	 * use the same "Row %1:" opening.
	 */
	static final String[]	categoryIncomplete = { "Row %1: the category is missing", "Zeile %1: die Kategorie fehlt" };
	static final String[]	comma = { "Yes", "Ja" };
	static final String[]	confirmExactMatchesWithPayee = { "Confirm exact matches with payee", "Genaue Treffer mit Empfänger bestätigen" };
	static final String[]	confirmStatusChange = { "Change the cleared status?", "Abgleichstatus ändern?" };
	static final String[]	confirmText = { "No", "Nein" };
	static final String[]	confirmTitle = { "Yes", "Ja" };
	static final String[]	defaultCurrencyLabel = { "Reference currency: %1", "Referenzwährung: %1" };
	static final String[]	dialogTitle = { "OK", "OK" };
	static final String[]	importTask = { "Cancel", "Abbrechen" };
	/**
	 * invalidMapping rejects the column assignment as a whole, while missingField names one field
	 * with no column.
	 */
	static final String[]	invalidMapping = { "The column assignment is not valid", "Die Spaltenzuordnung ist ungültig" };
	static final String[]	missingField = { "No column is assigned to %1", "Keine Spalte ist %1 zugeordnet" };
	static final String[]	payeeMissing = { "The payee is missing", "Der Empfänger fehlt" };
	static final String[]	reconciledAccountChanged = { "Row %1: the account of a reconciled entry was changed", "Zeile %1: das Konto einer abgeglichenen Buchung wurde geändert" };
	static final String[]	reconciledAmountChanged = { "Row %1: the amount of a reconciled entry was changed", "Zeile %1: der Betrag einer abgeglichenen Buchung wurde geändert" };
	/**
	 * Without a row marker, unlike the two texts above, because it concerns the total of the entry
	 * rather than one row.
	 */
	static final String[]	reconciledTotalChanged = { "The total of a reconciled entry was changed", "Die Summe einer abgeglichenen Buchung wurde geändert" };
	/**
	 * Seven entries per language; indices 0 to 4 follow the first five of searchActionsFull in
	 * meaning, and 5 and 6 choose which text to replace.
	 */
	static final String[][]	ruleFieldLabels = { { "Search text", "Search in", "Payee", "Category", "Notes", "Replace the search text", "Replace the payee text" }, { "Suchtext", "Suchen in", "Empfänger", "Kategorie", "Notizen", "Suchtext ersetzen", "Empfängertext ersetzen" } };
	static final String[]	selectCaption = { "Cancel", "Abbrechen" };
	static final String[]	selectTitle = { "OK", "OK" };
	/**
	 * Unlike most one-dimensional arrays here, the two slots are two button labels in English,
	 * Next and Cancel; setupButtonsGerman holds the German pair in the same order.
	 */
	static final String[]	setupButtons = { "Next", "Cancel" };
	/**
	 * German pair for setupButtons, index 0 "Weiter" and index 1 "Abbrechen".
	 */
	static final String[]	setupButtonsGerman = { "Weiter", "Abbrechen" };
	static final String[]	setupHeading = { "Cancel", "Abbrechen" };
	/**
	 * Reports splits whose sum differs from the transaction total.
	 */
	static final String[]	totalMismatch = { "The splits do not add up to the total", "Die Splittbuchungen ergeben nicht die Summe" };
	static final String[]	unknownEntry = { "Row %1: unknown entry", "Zeile %1: unbekannter Eintrag" };
	/**
	 * Five columns: title, then two balance and date pairs, comparable to the repeated pairs of
	 * statusColumns.
	 */
	static final String[][]	reportStatementLabels = { { "Title", "Balances at", "Date", "Compare with", "Date" }, { "Titel", "Salden am", "Datum", "Vergleich mit", "Datum" } };
	/**
	 * Index 0 no limit, index 1 today, index 2 the date entered, in the same order as the first
	 * three entries of endOptions.
	 */
	static final String[][]	reportDateModes = { { "No limit", "Today", "The date given" }, { "Unbegrenzt", "Heute", "Angegebenes Datum" } };
	/**
	 * Five actions per language in the same order in both rows.
	 */
	static final String[][]	reportMenuItems = { { "Print", "Save as PDF", "Edit", "Filter", "Delete" }, { "Drucken", "Als PDF speichern", "Editieren", "Filter", "Löschen" } };
	/**
	 * Index 1 posts the next due entry and index 2 all entries due, the same pair of actions as
	 * insertInRegister and insertAllDue above.
	 */
	static final String[][]	schedulerMenuItems = { { "New", "Post next", "Post all due", "Delete" }, { "Neu", "Nächste eintragen", "Alle fälligen eintragen", "Löschen" } };
	/**
	 * Five columns whose order differs from scheduleColumns, with payee at index 1 here but at
	 * index 2 there, so an index from one array does not carry over to the other.
	 */
	static final String[][]	schedulerColumns = { { "Due", "Payee", "Account", "Amount", "Remaining" }, { "Fällig", "Empfänger", "Konto", "Betrag", "Verbleibend" } };
}
