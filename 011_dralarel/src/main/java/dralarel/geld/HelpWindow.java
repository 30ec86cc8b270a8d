/*
 * Fills a general help window with headed paragraphs in English and German, plus links into web
 * documentation. buildContent overrides an InfoWindow hook: it sizes and titles the window, then
 * appends title, text and link entries one after another, so the order of calls is the order on
 * screen. Each paragraph is written in both languages, and MessageBundle picks the one to show.
 * The two URL builders add a section selector and the same language choice to the base URL from
 * AppMode. The window index 16 is passed to the superclass and also returned by getWindowIndex.
 */
package dralarel.geld;

import dralarel.basics.ActionTarget;
import dralarel.basics.AppMode;
import dralarel.general.InfoWindow;

/**
 * Extends InfoWindow, which provides addTitle, addText, addLink, initBounds, setTitle and the
 * layout field used below, either itself or through its own superclasses.
 */
public class HelpWindow extends InfoWindow {

	/**
	 * Package-private, so only code in this package can open the window. host is assigned to a
	 * field this class does not declare, so the field comes from the superclass chain.
	 */
	HelpWindow(ActionTarget host) {

		// The second argument, 16, is the same value that getWindowIndex returns. Keep the two
		// equal so the index given to the superclass matches the one this window reports.
		super(Registry.program,16);
		this.host = host;
	}

	/**
	 * Returns the same constant that the constructor passed to InfoWindow.
	 */
	@Override
	public int getWindowIndex() {
		return 16;
	}

	/**
	 * Builds the address of one section of the help text in this order: the fixed page and text
	 * selector, then &div=<section> only when optional_div is non-null, then &lang= with whichever
	 * of "en" or "de" MessageBundle.localize picks. That is the same two-way choice it makes for
	 * the labels. For example, "menst" adds &div=menst before the language parameter, while null
	 * leaves out the div parameter completely.
	 */
	private String buildHelpUrl(String optional_div) {
		return AppMode.getBaseUrl()
				+ "html/KH017_displayText.php?text=IK-Geld_doc&biz=kware" 
				+ (optional_div == null ? "" : "&div=" + optional_div)
				+ "&lang=" + MessageBundle.localize("en","de");
	}
	/**
	 * Built the same way as buildHelpUrl and handles null the same way, but selects a different
	 * text in the query. It is used only for the synchronisation link.
	 */
	private String buildDocUrl(String optional_div) {
		return AppMode.getBaseUrl()
				+ "html/KH017_displayText.php?text=kippswarecom_doc&biz=kware" 
				+ (optional_div == null ? "" : "&div=" + optional_div)
				+ "&lang=" + MessageBundle.localize("en","de");
	}

	@Override
	protected void buildContent() {

		// Passes 700 for both dimensions before any content is added.
		initBounds(700, 700);

		// Joins the program title and product name from Registry.program with the localized
		// "General Help" label, using a space and a dash as separators.
		setTitle(Registry.program.getTitle() + " " + Registry.program.getProductName() + " - " + MessageBundle.localize("General Help","Allgemeine Hilfe"));
		
		// One two-element array is reused for every paragraph. Index 0 always holds the English
		// text and index 1 the German. Each pair goes to MessageBundle.get, and the result goes to
		// addText before the next assignment overwrites both slots.
		String[] texts = new String[2];
		
		// Each section follows the same pattern: addTitle, then one or more addText paragraphs,
		// sometimes followed by addLink.
		addTitle(MessageBundle.localize("Help Text Displays","Hilfe-Anzeige"));
		// The texts are written inline rather than loaded from resources. Any change has to be
		// made in both slots, or the two languages drift apart.
		texts[0] = "Most operations have a help text (if not, the function is obvious). These help texts are shown when the operation is performed. The function is executed when \"Continue\" is clicked in the help display box. There are also help texts associated with windows, which can be displayed when the window is openend. Individual displays can be turned off by checking the box \"Do not show again\", the entire help system can be turned off from the \"Options\" panel. The text display can also be reactivated from the options panel."; 
		texts[1] = "Die meisten Vorgänge der App sind mit einem Hilfe-Text versehen (wenn nicht, sollte der Vorgang selbsterklärend sein). Die Hilfe-Texte werden angezeigt, wenn Sie eine Vorgang beginnen. Durch Klicken auf \"Weiter\" wird dann die Funktion ausgeführt. Es gibt auch Hilfetexte zu den einzelnen Fenstern, die angezeigt werden können, wenn ein Fenster aufgemacht wird. Die Hilfeanzeige kann funktionsspezifisch ausgeschaltet werden - setzen Sie dazu den Haken zu \"Nicht wieder anzeigen\", bevor Sie \"Weiter\" klicken. Die Hilfe kann auch für alle Funktionen ein- und ausgeschalten werden - in der Optionsdialog (erreichbar über das Menü \"Datei\", bzw. \"Preferences\" für OS X) gibt es entspechende Optionen. Außerdem können Sie in der Optionen angeben, dass der Hilfetext der als nächsten zu verwendenen Funktion wieder eingeschaltet werden soll.";
		addText(MessageBundle.get(texts));

		texts[0] = "The help display for any window can be shown at any time the window in in focus by selecting \"Help for current window\" in the \"Info\" menu."; 
		texts[1] = "Die Hilfe für ein spezifische Fenster wird mit \"Hilfe für akt. Fenster\" im \"Info\" Menü aufgerufen, während das Fenster im Vordergrund ist.";
		addText(MessageBundle.get(texts));

		// Second section. Its paragraphs describe the windows and their shared menu layout, and it
		// ends with a link to the "menst" section of the help text.
		addTitle(MessageBundle.localize("Window Structure","Fenseraufbau"));

		texts[0] = "If you are unfamilier with the concepts of simple financial programs, we strongly recommend reference to the manual.";
		texts[1] = "Wenn Sie mit der Aufbau und Funktionsweise einfacher Kassenbuch-Programme nicht vertraut sind, empfehlen wir, erstmal unsere Dokuemntation anzusehen.";
		addText(MessageBundle.get(texts));

		texts[0] = "The windows displayed depend on the function being executed. The main window supports the basic functions of account management and provides the overview of the entries in the ledger for the currently selected account(s). For basic operations, the main window will be required, and the windows for the detail display of a single ledger entry and for the category tree. Further windows will be opened for management of currencies, and for functions related to scheduled transaction entries (recurring payments, etc.) and for automatic reconciliation with bank statements.";
		texts[1] = "Welche Fenster angezeigt werden, hängt von den aktuell ausgeführten Vorgang ab. Das Hauptfenster unterstützt die Basisoperationen - Kontoverwaltung und Registereingtäge. Für das Editieren und Erzeugen einzelne Einträge wird immer ein weitere Detailfenster aufgemacht. Dazu wird das Fenster mit dem Kategoriebaum normalerweise gebraucht, wenn neue Registereinträge erzeugt werden. Weitere Fenster stehen für die Verwaltung von Währungen, für Planung (sich regalmäßig wiederholende Zahlungen, usw.) und für den automatischen Bankkontenabgleich zur Verfügung.";
		addText(MessageBundle.get(texts));

		// This paragraph is added with addText and shown before the link that follows.
		texts[0] = "All function windows (not the Help and Info windows) have the same window menu structure. The file, function, and help menus are idential. Each window has one additional menu which is specific to operations on the window in question. Access to these specific operations is usually also provided by pop-up menus(right click the panel) where this is useful. The \"File\" menu contains functions for backup, synchronisation, options, etc., the \"Functions\" menu provides access to all program functions, such as \"Generate a report\", \"Show the category window\", \"Start the planning function\". The third menu caontains operations that are specific to each window. These operations are usually also available (for convieience) via buttons in the window or via popup menus. The help menu is always the same, and provides access to standard help and information displays.";
		texts[1] = "Alle Fenster außer die der Hilfe und Info-Funktionen haben Fenster-Menüs mit gleicher Struktur. Es gibt immer ein \"Datei\" und \"Funktion\" Menü, und immer ein \"Hilfe\"-Menü. Diese sind imer genau gleich, so dass z.B. Datei-Operationen in jedem Zustand ausgeführt werden können. Dazu gibt es immer eine Menü, das spezifiisch zu dem akuellen Fenster ist und Funktion für diesem Fenster anbietet. Diese Funktionen werden häufig durch Popup-Menüs (durch Rechtsklick) oder Schaltflächen im Fenster dupliziert.";
		addText(MessageBundle.get(texts));
		
		// Every documentation link passes 1 together with a URL from buildHelpUrl or buildDocUrl.
		// The closing entry at the end passes 0 and no URL instead.
		addLink(MessageBundle.localize("See here for further documentation about windows and menus","Weitere Dokumentation zu Fenstern und Manüs finden Sie hier"),
				1,buildHelpUrl("menst"));	

		// Third section. Its three paragraphs cover the main window, the further function windows
		// and right-click context menus, and it has no link.
		addTitle(MessageBundle.localize("Operation", "Handlung"));

		texts[0] = "The main window is divided into four panels, showing the list of accounts you have defined, details of one selected account, and the ledger showing the transactions on this account. To edit a transaction, double click on its entry in the ledger. To enter a new transaction, click the \"New\" button or select \"New transaction\" from the \"Ledger\" menu. The detail panel which then opens allows setting the usual transaction details. To change the account being displayed, klick on the name of the account required in the list of accounts in the left panel. To edit dtails of the selected account, click the relevant blue text in the account detail panel (lower left). The forth panel, above the ledger, contains information about the current ledger display. By clicking the \"Filter\" button, ledger entries can be selected according to a variety of criteria, such as the date, the category, or the payee. It is also possible to set the filter so that multiple accounts are displayed.";
		texts[1] = "Das Hauptfenster wird in vier geteilt, in dem Angezeigt wird: die Liste der Konten, Details des Kontos, das gerade bearbeitet wird, und den Register, in dem die Buchungen auf diesem Konto stehen. Um eine neue Buchung einzugeben, auf dem Schaltfläche \"Neu\" klicken, oder \"Neue Transaktion\" vom Menu \"Register\" wählen. Um eine bestehende Buchung zu editieren, darauf doppelklicken. Um das Konto zu wechseln, auf dem gewunschten Konto in der Kontenliste klicken. Um Details des gewählten Konto zu editieren, auf dem blauen Text im Konto Detail-Anzeioge (unten links) klicken. Durch klicken auf der \"Filter\"-Schaltfläche im Panel oberhalb des Registers ist es möglich, die Angezeigte Buchungen nach Empfänger, Kategorie, Datum usw. zu selektieren. Sie können die Filter auch setzen, so dass Daten aus mehreren Konten gleichzeitig angezeigt werden.";
		addText(MessageBundle.get(texts));

		texts[0] = "There are a number of further functions which require other windows to be opened. These functions are started from the window menu \"Functions\". Each window has its own help text.";
		texts[1] = "Es gibt eine Reihe von weitere Funktionen, die das Anzeigen von weitere Fenstern benötigen. Diese Funtionen werden durch Auswahl im Menu \"Funktion\" angestoßen. Jedes Fenster hat seinen eigenen Hilfe-Text.";
		addText(MessageBundle.get(texts));

		texts[0] = "In all lists, a right click on any item will cause a context menu to be shown, with functions relevant to that item. These operations are individually documented by hints. The context menu will generally contain the same functions as in the window-specific function menu.";
		texts[1] = "In allen Listen, durch Rechts- statt Linksklicken wird eine Menü angezeigt, die für die ausgewählte Zeile relevanten Funktionen anbietet.";
		addText(MessageBundle.get(texts));

		addTitle(MessageBundle.localize("Functions", "Funktionen"));

		// Introduces the three function descriptions that follow: scheduler, currencies and
		// reconciliation. The first two are each followed by a link, and the reconciliation
		// paragraph has none.
		texts[0] = "The main system functions are available in the main start-up window. Functions which are not available in the main window can be called from either the \"Functions\" or the \"File\" menu. These menus are available on all windows. The principle functions are";
		texts[1] = "Die Hauptfunktionen des Systems sind direkt über dem Hauptfenster verfügbar. Weitere Funktionen können über die Menüs \"Datei\u02dc\" und \"Funktionen\" aufgerufen. Diese Menüs sind in alle Fenster vorhanden. Die wichtigste Funktionen dieser Art sind";
		addText(MessageBundle.get(texts));

		texts[0] = "Scheduler: This is used to enter and manage recurring payments. These can be programmed for automatic entry in the ledger at specified intervals.";
		texts[1] = "Planung: Diese wird verwendet, um wiederholende Zahlungen automatisch zur gewunschten Zeit im Register einzutragen.";
		addText(MessageBundle.get(texts));

		// Points at the "plan" section. The same builder with "cur" and "menst" serves the other
		// sections.
		addLink(MessageBundle.localize("See here for further documentation about scheduling","Weitere Dokumentation zu Planung finden Sie hier"),
				1,buildHelpUrl("plan"));		

		texts[0] = "Currency management: This is used to define new currencies, manage exchange rates, and set a default currency for reports from accounts in more than one currency.";
		texts[1] = "Währungsverwaltung: Damit können neue Währungen definiert werden, Wechselkurse festgelegt werden, und die Default-Währung für Berichte über Konten mit unterschiedlichen Währungen festgelegt werden.";
		addText(MessageBundle.get(texts));		

		// Links the currency paragraph above to the "cur" section.
		addLink(MessageBundle.localize("See here for further documentation about currencies","Weitere Dokumentation zu Währungen finden Sie hier"),
				1,buildHelpUrl("cur"));
		
		texts[0] = "Automatic reconciliation: This function permits automatic reconciliation between a csv representation of a bank statement (downloaded from your bank) and the local database. Only entries which do not agree require user interaction. Other windows are provided to support the setting up this function, including the definition of the expected format of the csv file, which is bank-specific. (Note: reconciliation against a printed bank statement is provided directly in the main window).";
		texts[1] = "Automatischer Kontabgleich: Diese Funktion erlaubt das automatisches Abgleich zwischen einem Konto in IK-Geld und einem Kontoauszug von der Bank in csv-Format. Nur abweichenden Einträge müssen manuell bearbeitet werden. Weitere Fenster unterstützen das Konfigurieren dieser Funktion, so dass die Daownload-Datei korrekt interpretiert wird. (Bemerkung: Manuelle Ableich gegen einem gedruckten Kontoauszug wird direkt über das Hauptfenster angeboten).";
		addText(MessageBundle.get(texts));		
		
		// Closes the Functions section with a general note, placed after the last function
		// paragraph and before the next title.
		texts[0] = "These functions all have help panels specific to the relevant window."; 
		texts[1] = "Diese Funktionen haben alle ihre eigene Hilfetexte.";
		addText(MessageBundle.get(texts));

		// Section on synchronisation and backup: one paragraph, then the only link built with
		// buildDocUrl.
		addTitle(MessageBundle.localize("Synchronisation and backup", "Synchronisierung und Datensicherungen"));

		texts[0] = "Data can be synchronised between devices and with the desktop software via your dropbox account. You can perform the synchronisation either on demand, using functions in the \"File\" menu, or automatically when data has changed. as required. The relevant option settings are available in the option panel. Backup and restore functions are also available in the \"File\" menu. Note that backups are written to the directory you specify (the predefined external storage directory is default) but that a fixed naming scheme is used. When restoring a backup, it is necessary to consider the effect on the synchronisation process (if you are also synchronising multiple devices). See the documentation for details.";
		texts[1] = "Daten können zwischen mehreren Geräten und mit der kostenlosen PC-Software via Dropbox synchronisiert werden. Synchronisierung kann entweder nach Aufforderung oder automatisch im Hintergrund eingestellt werden. Die gewunschten Optionen können über die Option-Menü (im \"Datei\"-Menü für Windows, über das System-Menü für Mac-Systeme aufrufbar). Sicherungskopien können über den \"Datei\"-Menü geschrieben und wieder eingelesen werden. Der Verzeichnis für Sicherungskopien kann frei gewählt werden, die Dateinamen werden fest nach einem definierten Schema vergeben. Beim wiedereinlesen einer Sicherungsdatei muss die Auswirkung an der Synchronisieren bedacht werden, wenn mehrere Geräte synchronisiert werden. Dieser Punkt wird in der Dokumentation behandelt. ";
		addText(MessageBundle.get(texts));		

		// Unlike the other section links, this one uses buildDocUrl, so it opens the "sync"
		// section of the other documentation text.
		addLink(MessageBundle.localize("See here for further documentation about synchronisation","Weitere Dokumentation zu Synchronisierung finden Sie hier"),
				1,buildDocUrl("sync"));		

		addTitle(MessageBundle.localize("Documentation", "Dokumentation"));

		// A null selector makes buildHelpUrl leave out the div parameter, so this link opens the
		// whole help text rather than one section.
		addLink(MessageBundle.localize("Click here to view full documentation","Vollständige Dokumentation finden Sie hier"),
				1,buildHelpUrl(null));

		// Starts a new layout row, passing 20, so the close entry is set apart from the
		// documentation link above it.
		layout.nextRow(20);
		// Added last, so it sits at the bottom of the window below every section.
		addLink(MessageBundle.localize("Close window", "Fenster schliessen"), 0, null);
	}

}
