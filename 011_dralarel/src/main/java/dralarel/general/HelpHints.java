/*
 * Keeps a fixed-size table of numbered usage hints, each an English/German text pair, plus a flag
 * per hint and a global suppression switch. The constructor sizes both arrays from the highest
 * hint number and clears them. It then fills in the shared hints, and last the subclass's own
 * through registerHints. showHint builds a dialog from the table and hands its result to
 * HintCallback, which writes the flag and the suppression switch back into this object.
 * unshownIndices and resetFromReader turn the flags into a separator-joined list of numbers and
 * back.
 */
package dralarel.general;

import dralarel.basics.AppMode;
import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.Callback;
import dralarel.basics.Dialog;

/**
 * declares and implements the mechanism the show usage hints upon request by the
 * user, using a sortof Help menu
 *
 */

abstract public class HelpHints {

	/**
	 * Row n holds {English, German} for hint n, or null when no text is registered; rows are
	 * passed whole to Localizer.get.
	 */
	private String[][] helpTexts; 
	/**
	 * Per-hint flag, indexed like helpTexts. setHelp sets it true, HintCallback and setShown
	 * overwrite it, and isShown reports it only for hints that have text. It is package-private
	 * because HintCallback writes it directly.
	 */
	boolean[] shown;
	/**
	 * While true, isShown answers true for every index and showHint omits the checkbox.
	 * HintCallback clears it when a hint dialog reports its result, and showAll clears it too.
	 */
	boolean suppressed=false;
	
	/**
	 * Core hints are registered before registerHints, so a subclass that reuses a number
	 * overwrites the core text. registerHints runs inside this constructor, before any field
	 * initializers of the subclass have run, so it cannot rely on subclass fields.
	 */
	protected HelpHints(int e) {
		// e is the highest hint number, giving e+1 slots. It must be at least 23, the largest
		// number registerCoreHints uses, or setHelp throws ArrayIndexOutOfBoundsException.
		helpTexts = new String [e+1][2];
		shown = new boolean[e+1];
    	// The loop replaces the two-element rows allocated above with null, so only hints later
    	// passed to setHelp have text; every flag starts false.
    	for (int n = 0; n<shown.length; n++) {
    		shown[n]=false; helpTexts[n]=null;
    	}
		// Register baseline help texts
		registerCoreHints();
		// Register app-specific hints
		registerHints();
	}
	
	/**
	 * Selects by input mode, not by language: it returns the touch text when AppMode.isTouchMode()
	 * is true. Texts built with it are fixed when the constructor runs, so a later mode change
	 * does not alter them.
	 */
	@SuppressWarnings("static-method")
	protected String localized(String desktop, String touch) { return AppMode.isTouchMode() ? touch : desktop; }
	/**
	 * Verb inserted into hint texts such as hint 17; clickWordDe gives the German counterpart the
	 * same way.
	 */
	protected String clickWord() { return localized("click","tap"); }
	protected String clickWordDe() { return localized("klicken","tippen"); }
	
	/**
	 * sets the help text for a numbered help hint
	 * both english and german source texts are provided
	 * 
	 * @param n the hint number
	 * @param e the english help text
	 * @param d the german help text
	 */
	protected void setHelp (int n, String e, String d) {
		// A fresh array per call, so no two rows share storage.
		String[] h = new String[2];
		h[0]=e; h[1]=d; 
		helpTexts[n] = h;
		// Registering sets the flag true. Unlike setShown, n is not range-checked here.
		shown[n]=true;
	}
	
	public void setShown (int n, boolean on) {
		// Numbers at or beyond the table size are silently ignored; a negative n throws
		// ArrayIndexOutOfBoundsException.
		if (n<shown.length) shown[n]=on;
	}
	
	public void markAvailableShown() {
		// Only numbers with text are set true. Flags of empty slots keep their value, so
		// unshownIndices still lists them when they are false.
		for (int n=0; n<shown.length; n++) {
			if (helpTexts[n]!=null) shown[n]=true;
		}
	}
	
	/** Offers every hint again. */
	public void showAll() {
		// Clears suppression and sets every flag false, including those of numbers that have no
		// text.
		suppressed = false;
		java.util.Arrays.fill(shown, false);
	}

	public void suppressAll() {
		// Stays in effect until showAll runs or the next hint dialog reports its result, since
		// HintCallback resets it.
		suppressed=true;
	}

	public boolean isShown (int n, boolean layoutFlag) {
		// Suppression takes precedence over layoutFlag and the range and text checks.
		if (suppressed) return true; // all overrides
		// Otherwise the result is false when layoutFlag is false, n is past the table, or n has no
		// text; else it is the stored flag. Example: with hint 4 registered and its flag true,
		// isShown(4, true) is true and isShown(4, false) is false. isShown(3, true) is false
		// because 3 has no core text.
		return (!layoutFlag||n>=shown.length||helpTexts[n]==null)?false:shown[n];
    }

	/**
	 * The dialog's result goes to a HintCallback for n and h. It updates the flag for n unless
	 * suppressed, clears suppression, then calls h.onInputDone(n, 0, null). window is handed to
	 * the Dialog as its Callback source.
	 */
	public void showHint(int n,  InputListener h, Callback window) {
    	String[] cnames = {Localizer.get(Localizer.OK_LABEL)};
    	String[] bnames = {
                null, 
                Localizer.localize("Do not show this again", "Nicht wieder anzeigen")
            };
    	
    	// Used while suppressed: it holds only the null entry, so the "do not show again" entry is
    	// not offered.
    	String[] bnamesB = {
                null
            };

    	// The text is headed by the hint number on its own line, e.g. "Hint No. 7" followed by the
    	// backup-restore text.
    	String hInit = (Localizer.localize("Hint No. ","Hinweis Nr. ")) +n+"\n"; 
    	// Out-of-range or unregistered numbers still open a dialog, with the fallback text below.
    	if (n<shown.length && helpTexts[n]!=null) {
    		hInit += Localizer.get(helpTexts[n]);
    	}
    	else { 
    		hInit +=Localizer.localize("No help is available for this function", "Für diese Funktion ist keine Hilfe verfugbar" );
    	}
    	// if suppressed before opening window, suppress checkbox on it and reset flag
    	
    	Dialog hint = new Dialog(suppressed?bnamesB:bnames,cnames,null,Localizer.localize("Hint","Hinweis"),null, 
    			new HintCallback(this, n, h), window);
    	hint.setText(0, hInit, 1);
    	// Entry 1 starts ticked, and HintCallback stores its negation, so closing with it still
    	// ticked sets the flag for n false. Skipped when suppressed, since the dialog then has no
    	// entry 1.
    	if (!suppressed) hint.setChecked(1, true);
    	hint.show();
    }
    
	
	/**
	 * convenience method that returns a string listing the keys (numeric) of
	 * all the help hints that have not been shown. 
	 * 
	 * @param a the separator
	 * @return the listing
	 */
	public String unshownIndices(String a) {
		// Scans every slot, registered or not, in ascending order.
		String b = "";
		for (int h=0; h<shown.length; h++) {
			// Each false flag adds its number followed by the separator.
			if (!shown[h]) b +=h+a;
		}
		// -1 is always appended as the terminator that resetFromReader stops at. Example: flags
		// [false, true, true, false] with "," give "0,3,-1,".
		return b+"-1"+a;
	}
	
	
	/**
	 * Reads back the list unshownIndices writes, setting each number's flag false through setShown
	 * until the first negative value. Example: 0, 3, -1 sets flags 0 and 3 false and leaves the
	 * rest unchanged. Numbers past the table are ignored, and a CsvException from readInt
	 * propagates.
	 */
	public void resetFromReader(CsvTokenizer reader) throws CsvException {
	    int k = reader.readInt();
	    while (k>=0) {
	        setShown(k, false);
	        k = reader.readInt();
	    }
	}
	
	/**
	 * registers the help hints for the sub-class
	 * 
	 */
	protected abstract void registerHints();
	
	/**
	 * set up core help text strings 
	 * 
	 */
	protected void registerCoreHints() {
	    // Core hints use numbers 1, 2, 4-8, 11-13, 17, 18 and 21-23. Numbers 0, 3, 9, 10, 14-16,
	    // 19 and 20 get no core text.
	    setHelp(1, 
				"This operation saves the current state of the database to permanent storage and terminates the program. " +
				 "If the option is set, it also automatically synchronises the data with the dropbox master file. "+
				  "If you do not want to save changes you have made to the database, use the function \"Cancel/Exit\" " +
				  "in the \"File\" menu to terminate.",
				  "Diese Funktion sichert die aktuellen Werte der Datenbank und beendet das Programm. "+
				  "Wenn Sie die entspechenden Optionen gesetzt haben, bewirkt sie auch ein automatisches Synchronisieren mit "+
				  "einer Dropbox-Masterdatei. " +
				  "Wenn Sie die Änderungen, die Sie gemacht haben, nicht speichern wollen, verwenden Sie stattdessen " +
				  "die Funktion \"Rückgängig/Beenden\" im Menü \"Datei\""
				);
		// The desktop-only sentence comes from localized with an empty touch variant, so in touch
		// mode both languages drop it.
		setHelp(2, 
				"This operation saves the current state of the database and terminates the app. " +
				 "If the option is set, it also automatically synchronises the data with the dropbox master file. "+
				 localized("If you do not want to save changes you have made to the database, use the function \"Restore from checkpoint\" before terminating.","") ,
				  "Diese Funktion sichert die aktuelle Werte der Datenbank und beendet die App. " +
				  "Sie bewirkt eine automatische Synchronisation mit einer Dropbox-Masterdatei nur wenn Sie die entspechenden Optionen gesetzt haben. "+
				  localized("Wenn Sie die Änderungen, die Sie gemacht haben, nicht speichern wollen, verwenden Sie die Funktion \"Wiederherstellen\" bevor Sie die App beenden.","") 
				);
		setHelp(4, 
				"This function allows you to set a checkpoint from which you can restore data during the current session, " +
				 "thus recovering from any changes made after the checkpoint was set. Use \"Restore from checkpoint\" to recover.",
				  "Diese Funktion ermöglicht, dass Sie den aktuellen Zustand der Daten festhalten. Sie können später während der selben Sitzung "+
				  "die Daten auf diesem Zustand mit \"Wiederherstellen\"zurücksetzen."
				);
		setHelp(5, 
				"This function restores the data to the state it was in when you last set a checkpoint with function \"Set checkpoint\", " +
				 "or, if you did not set a checkpoint, to the state at the beginning of the session or after the last synchronisation " +
				 "(whichever happened last).",
				  "Diese Funktion macht alle Änderungen seit der letzten \"Checkpoint setzen\", der letzten Synchronisierung, " +
				  "oder der App Start rückgängig, je nachdem welche am letzten vorkamm."
				);
		setHelp(6, 
				"This allows you to save the current state of the database in a named file which can be restored at any time in the future and" +
				 " can be copied to external storage if required. The file is written by default in the directory (folder) for external files which you"+
				 " specified on installation (see \"About\" in Menu). The directory used for the backup can be changed in the selection dialogue. The"+
				 " file name contains the date of the backup and the sequence number for that day, and cannot be changed.",
				  "Hiermit können Sie die aktuellen Zustand der Datenbank in einer Datei abspeichern, die zu einer beliebig späteren Zeit wiederhergestellt werden kann. "+
				  "Die Datei kann bei Bedarf auf externen Speicher übertragen werden. Die Datei wird per Voreinstellung in den Verzeichnis (Folder) für externen Dateien abgespeichert, "+
				  "die bei Installation spezifiziert wurde (siehe \"Über\" im Menü). Der Verzeichnis kann bei Bedarf in dem Dialog geändert werden. "+
				  "Der Name der Datei enthält das Tagesdatum und die laufende Nummer innerhalb des Tages. Dieser Name kann vom Anwender nicht geändert werden."
				);
		setHelp(7, 
				"This allows you to select a backup and restore it. The existing data will be overwritten. "+
						"Backups can be restored from any source. The default directory (folder) is that set on installation (see \"About\" in Menu). " +
						"See the documentation for the effect this may have on synchronised master data.",
				  "Hiermit können Sie eine Sicherungsdatei wieder einspielen. Vorhanden Daten werden überschrieben. "+
				  "Sicherungsdateien können von jeden möglichen Quellverzeichnis eingelesen werden, Vorstellung ist die Verzeichnis für externe "+
				  "Dateien, die bei Installation festgelegt wurde (siehe \"Über\" im Menü). "+
				  "Die Dokumentation beschreibt mögliche Auswirkungen dieses Vorgangs auf einer Dropbox Master-Datei."
			
			
				);
		// Hint 8 switches between "program" and "app" by input mode, in both languages.
		setHelp(8, 
				"This function is only relevant if you are using this "+localized("program", "app")+" on more than one device. "+
				 "The function allows you to synchronise the local data with the master data in your Dropbox account or on the Brightvale server (accorning to the secected option)."+
				 " You can also specify an explicit overwrite of your local data by the master data or an overwrite of the" +
				 " master data by local data. In general, you only need to do this after restoring a backup. Note that you can"+
				 " set automatic synchronisation as an option in the options menu, which makes the use of this function unnecessary.",
				  "Diese Funktion setzt voraus, dass Sie dieses "+localized("Programm", "App")+" auf mehreren Geräten verwenden. Die "+
				  "Funktion ermöglicht das Synchronisieren der Gerätdaten mit den Masterdaten in Ihrem Dropbox-Konto bzw. auf dem Brightvale-Server (je nach gewählter Option). "+
				  "Sie können bei Bedarf (normalerweise nur nach Wiederherstellen einer Sicherung) explizit angeben, dass die Gerätdaten "+
				  "die Masterdaten überschreiben sollen, oder umgekehrt. Wenn Sie die Option \"Automatisches Synchronisieren wenn nötig\" "+
				  "in der Option-Menu setzen, brauchen Sie diese Funktion nicht zu nutzen."
			
			
				);
		setHelp(12, 
				"This allows you to define a new attribute, which can be attached to any records or the type selected and used for filtering. The use of attributes is described in the user manual. This is an advanced feature that you do not need to use.", 
				"Diese Funktion erlaubt das Erstellen anwenderdefinierter Eigenschaften (\"Attributes\"), die dann einem Informationssatz des ausgewählten Typs zugewiesen und als Filter eingesetzt werden können. "+
				         "Die Verwendung von solchen Eigenschaften wird im Anwenderhandbuch beschrieben. Es handelt sich um eine fortgeschrittene Function, die Sie möglicherweise nicht benötigen."
            );
		setHelp(13, 
				"This allows you to edit an attribute. The use of attributes is described in the user manual. " +
				"Note that you can also delete an attribute, in which case it will be automatically removed from any " +
				"record to which it is attached. This is an advanced feature that you do not need to use.", 
				"Diese Funktion erlaubt das Editieren anwenderdefinierter Eigenschaften (\"Attributes\"). Die "+
				"Verwendung von solchen Eigenschaften wird im Anwenderhandbuch beschrieben. Eigenschaften können auch gelöscht werden. In diesem Fall "+
				"werden sie automatisch von allen Informationssätzen entfernt, an denen die angehangt wurden. "+
				"Es handelt sich um eine fortgeschrittene Function, die Sie möglicherweise nicht benötigen."
            );
		// Built with clickWord and clickWordDe, so the verb matches the input mode.
		setHelp(17, 
				"This function allows you to specify a web address and a corresponding name. The name will generally appear in dialogues. The specified address is passed unmodified to the system web browser on a "+
				clickWord()+ " on the name. The interpretation of the address depends on the browser. "+
				  "If a name is not specified, the web address will appear in place of the name in all displays.", 
				"Diese Funktion ermöglich die Angabe eines Namen und einer zugehörigen Web-Adresse. Der Name wird in Dialogen erscheinen. "+
				"Ein "+clickWordDe()+" auf dem Namen verursacht, dass die Adresse unverändert an das im System voreingestellte Web-Browser übergeben wird. "+
				"Die Aktion hängt vom Browser ab - normalerweise wird die Web-Seite angezeigt."+
				" Wird keinen Namen angegeben, wird dieangegebene Adresse als Name erscheinen."
            );
		setHelp(18, 
				"The specified web address will be passed to the device's standard browser for display. Note that the operation may fail if a standard browser is not available or if there is no internet access.", 
				"Die angegebenen Web-Adresse wird an den Startdard Web-Browser des Gerätes weitergegben, so dass die "+
				"Seite angezeigt werden kann. Diese Operation kann scheitern, wenn kein Browser gefunden wird oder wenn "+
				"kein Internetzugriff möglich ist."
            );
		// Registered after 17 and 18. The order of these calls does not matter, since each call
		// writes only its own slot.
		setHelp(11, 
				"This function allows you to change the location of the database after installation of the product."+
				" The new location is specified as a directory (folder) - the name of the database cannot be changed. "+
				"If a database for the product already exists at the location specified, you can either opt to use this "+
				"database or to overwrite it with the database you were previously using.", 
				"Mit dieser Funktion kann der Datenbank auf einen neuen Speicherplatz (Plattenverzeichnis) bewegt werden. "+
				"Der neue Speicherort wird als Verzeichnis angegeben - der Namen der Datenbank kann nicht geändert werden. "+
				"Wird am angegebenen Speicherort eine schon vorhandene Datenbank für die App gefunden, wird die Option "+
				"angeboten, entweder diese zu nutzen (dabei werden die Daten der App geändert) oder sie mit den "+
				"aktuellen Daten der App zu überschreiben."
            );
		setHelp(21, 
				"The database password will be displayed. The procedure is protected and requires input of the local app PIN. "+
				"If password protection is not activated, the user is notified.",
				"Das Datenbank-Password wird angezeigt. Dieser Vorgang wird durch Angebe der lokalen PIN "+
				"der App geschutzt. Ist Passwortschutz nicht aktiviert, wird eine entsprechende Meldung ausgegeben."
            );
		setHelp(22, 
				"The local app PIN can be changed. The procedure is protected and requires input of the current "+
				"local PIN. If password protection is not activated, the user is notified. "+
				"To activte password protection, set the database password first.",
				"Die PIN des Apps für das aktuelle Gerät kann geändert werden. Der Vorgang wird "+
				"durch Eingabe der aktuellen PIN geschutzt. Ist Passwortschutz nicht aktiviert, "+
				"kann die PIN nicht gesetzt werden. Um Passwortschutz zu aktivieren, erstmal ein "+
				"Datenbank-Passwort setzen."
            );
		// Last core hint. 23 is the largest core number and so sets the minimum for the
		// constructor's argument.
		setHelp(23, 
				"This function allows the database password to be changed, or a password to be set for the first time. Setting the password in the case where a password was not previously set activates the data security module and will require the definition of a local PIN for the app as well. "+
				"If data security is already activated, you can change the password without changing the PIN. "+
				"Note that the password must be changed (or set) identically on ALL devices between which "+
				"the app synchronises data. See the Brightvale Common Functions Manual for details.",
				"Hiermit kann das Passwort der Datenbank geändert werden oder ein Passwort erstmallig gesetzt und "+
				"damit die Datensicherheitsfunktion aktiviert werden. Wird das Passwort erstmallig gesetzt, "+
				"muss auch eine lokale App-PIN definiert werden. Ist Datensicherheit schon aktiviert, "+
				"kann das Passwort geändert werden, ohne die lokalen App-PIN zu ändern. "+
				"WICHTIG: Das Passwort muss auf ALLEN Geräten, auf denen der App Daten snchronisiert, identisch geändet bzw. gesetzt wenden. "+
				"Weitere Information dazu steht im Brightvale COmmon Functions Manual"
		);

	}
}
