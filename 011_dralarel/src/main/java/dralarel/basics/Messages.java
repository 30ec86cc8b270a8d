/*
 * Every text constant is an array indexed by the static language number: 0 for English and 1 for
 * German. That number is taken from the default locale when the class loads, and setLanguage can
 * change it later. The get methods choose the element for the current language and fall back to
 * index 0 when an array is shorter. Since texts are picked when get is called, a text fetched
 * earlier keeps its old language after the setting changes. Arguments fill numbered placeholders,
 * and a text's line breaks are kept for multi-line dialogs such as MessageDialog.
 */
package dralarel.basics;

import java.util.Locale;

/**
 * The texts of the framework, each in English and German ({english, german}, with %1, %2, ...
 * for the arguments), and the language setting that picks one of them.
 */
public class Messages {
	/**
	 * Its length limits the values setLanguage accepts, and each position matches that index in
	 * every text array.
	 */
	private static final String[] LANGUAGE_NAMES = { "English", "Deutsch" };
	/**
	 * A default locale with the language "de" selects German; any other locale selects English.
	 */
	private static int language = Locale.getDefault().getLanguage().equals("de") ? 1 : 0;

	/**
	 * Constants that have the same texts, such as RENAME_FAILED and READ_RENAME_FAILED, are still
	 * separate arrays, so editing one does not change the other.
	 */
	public static final String[] BACKUP_NOT_DELETED = { "The backup file %1 could not be deleted", "Die Sicherungsdatei %1 konnte nicht gelöscht werden" };
	public static final String[] BUTTON_CANCEL = { "Cancel", "Abbrechen" };
	public static final String[] BUTTON_CHANGE = { "Change", "Ändern" };
	public static final String[] BUTTON_KEEP = { "Keep", "Beibehalten" };
	public static final String[] CHOOSE_PROMPT = { "Choose how to go on:", "Wählen Sie, wie es weitergeht:" };
	public static final String[] CLOSE_BUTTON = { "Close", "Schließen" };
	public static final String[] CLOSE_DIALOG_KIND = { "Close", "Schließen" };
	public static final String[] CLOSE_ERROR_TITLE = { "Error on closing a file", "Fehler beim Schließen einer Datei" };
	public static final String[] CONFLICT_TITLE = { "Close", "Schließen" };
	public static final String[] CONTINUE_BUTTON = { "Continue", "Weiter" };
	/**
	 * Takes two arguments, the line and then the column.
	 */
	public static final String[] CSV_POSITION = { "Line %1, column %2:", "Zeile %1, Spalte %2:" };
	public static final String[] DIRECTORY_NOT_CREATED = { "The folder %1 could not be created", "Der Ordner %1 konnte nicht angelegt werden" };
	public static final String[] DIRECTORY_NOT_SET = { "The folder setting %1 is not set", "Die Ordnereinstellung %1 ist nicht gesetzt" };
	public static final String[] EMPTY_ITEM = { "(none)", "(keine)" };
	public static final String[] ENTRY_LABEL = { "Entry", "Eintrag" };
	public static final String[] ERROR_DIALOG_KIND = { "OK", "OK" };
	public static final String[] ERROR_LABEL = { "Error", "Fehler" };
	public static final String[] FILE_ERROR = { "File error", "Dateifehler" };
	public static final String[] FILE_NOT_READABLE = { "The file %1 cannot be read", "Die Datei %1 kann nicht gelesen werden" };
	public static final String[] MERGE_TITLE = { "Apply", "Anwenden" };
	public static final String[] MORE = { "More...", "Mehr..." };
	public static final String[] NOT_A_DIRECTORY = { "%1 is not a folder", "%1 ist kein Ordner" };
	public static final String[] NOT_OPEN_FOR_READ = { "The file is not open for reading", "Die Datei ist nicht zum Lesen geöffnet" };
	public static final String[] NOT_OVERRIDABLE = { "The entry cannot be taken over as it is.", "Der Eintrag kann nicht so übernommen werden." };
	public static final String[] NOT_SKIPPABLE = { "The entry cannot be skipped.", "Der Eintrag kann nicht übersprungen werden." };
	public static final String[] OK_BUTTON = { "OK", "OK" };
	public static final String[] ONLY_OPTION = { "Only choice: ", "Einzige Wahl: " };
	public static final String[] OPEN_READ_FAILED = { "The file %1 could not be opened for reading", "Die Datei %1 konnte nicht zum Lesen geöffnet werden" };
	public static final String[] OPEN_WRITE_FAILED = { "The file %1 could not be opened for writing", "Die Datei %1 konnte nicht zum Schreiben geöffnet werden" };
	public static final String[] OPTION_ACCEPT = { "Accept", "Übernehmen" };
	public static final String[] OPTION_DELETE = { "Delete", "Löschen" };
	public static final String[] OPTION_DISCARD = { "Discard", "Verwerfen" };
	public static final String[] OPTION_EDIT_LATER = { "Edit later", "Später bearbeiten" };
	public static final String[] OPTION_EDIT_NOW = { "Edit now", "Jetzt bearbeiten" };
	public static final String[] OPTION_REPLACE = { "Replace", "Ersetzen" };
	public static final String[] OPTION_REPLACE_EXISTING = { "Replace the existing entry", "Vorhandenen Eintrag ersetzen" };
	public static final String[] OPTION_SKIP = { "Skip", "Überspringen" };
	public static final String[] PROBLEM_DELETED_RETURNED = { "%1 was deleted here but comes back changed", "%1 wurde hier gelöscht, kommt aber geändert zurück" };
	public static final String[] PROBLEM_EXISTING_REPLACED = { "%1 was changed on both sides", "%1 wurde auf beiden Seiten geändert" };
	public static final String[] PROBLEM_MISSING_CURRENT = { "%1 is missing in the other copy", "%1 fehlt in der anderen Kopie" };
	public static final String[] PROBLEM_MISSING_EXPIRED = { "%1 has expired and is missing in the other copy", "%1 ist abgelaufen und fehlt in der anderen Kopie" };
	public static final String[] PROBLEM_NEW_INVALID = { "The new entry %1 is not valid", "Der neue Eintrag %1 ist ungültig" };
	public static final String[] PROBLEM_UPDATE_INVALID = { "The changed entry %1 is not valid", "Der geänderte Eintrag %1 ist ungültig" };
	public static final String[] READ_AFTER_END = { "Read past the end of the file after line %1", "Lesen nach dem Dateiende nach Zeile %1" };
	public static final String[] READ_BACKUP_NOT_DELETED = { "The old backup %1 could not be deleted", "Die alte Sicherung %1 konnte nicht gelöscht werden" };
	public static final String[] READ_ERROR = { "Read error after line %1: %2", "Lesefehler nach Zeile %1: %2" };
	public static final String[] READ_RENAME_FAILED = { "%1 could not be renamed to %2", "%1 konnte nicht in %2 umbenannt werden" };
	public static final String[] RENAME_FAILED = { "%1 could not be renamed to %2", "%1 konnte nicht in %2 umbenannt werden" };
	public static final String[] SELECTION_ERROR_TITLE = { "Invalid selection", "Ungültige Auswahl" };
	public static final String[] SELECT_DIRECTORY = { "Select folder", "Ordner wählen" };
	/**
	 * The embedded "\n" separates lines; MessageDialog counts them, up to 12, to size its text
	 * area.
	 */
	public static final String[] SETUP_DIRECTORY = { "%1 writes backups and exports to the folder\n%2\nChange the folder or keep it?", "%1 schreibt Sicherungen und Exporte in den Ordner\n%2\nOrdner ändern oder beibehalten?" };
	public static final String[] SETUP_NOTE = { "Welcome to %1.\nIts data is kept in the folder\n%2\nChange the folder or keep it?", "Willkommen bei %1.\nDie Daten liegen im Ordner\n%2\nOrdner ändern oder beibehalten?" };
	public static final String[] SETUP_TITLE = { "Setup", "Einrichtung" };
	public static final String[] STILL_INVALID = { "%1 is still not valid", "%1 ist immer noch ungültig" };
	public static final String[] TITLE = { "OK", "OK" };
	public static final String[] UNEXPECTED_END = { "Unexpected end of the file after line %1", "Unerwartetes Dateiende nach Zeile %1" };
	public static final String[] WRITER_STILL_OPEN = { "The file was still open for writing", "Die Datei war noch zum Schreiben geöffnet" };

	/** The text in the current language, with %1, %2, ... replaced by the arguments. */
	public static String get(String[] text, Object... args) {
		// An array shorter than the language index falls back to English; a one-element array
		// gives its single text even in German mode.
		String result = text[language < text.length ? language : 0];
		// Placeholders are replaced from the highest number down. With ten arguments, replacing %1
		// first would turn "%10" into the first argument followed by "0". A null argument becomes
		// "null", extra arguments with no placeholder are ignored, and a placeholder with no
		// argument stays as written.
		for (int i = args.length; i > 0; i--)
			result = result.replace("%" + i, String.valueOf(args[i - 1]));
		return result;
	}

	/** The list in the current language. */
	public static String[] get(String[][] lists) {
		// Falls back to the English list in the same way as get.
		return lists[language < lists.length ? language : 0];
	}

	/** The texts in the current language. */
	public static String[] getList(String[]... texts) {
		String[] result = new String[texts.length];
		for (int i = 0; i < texts.length; i++)
			result[i] = texts[i] == null ? null : get(texts[i]);
		return result;
	}

	public static String localize(String english, String german) {
		// Only language 1 chooses the German text; any other value gives the English text.
		return language == 1 ? german : english;
	}

	public static int getLanguage() {
		return language;
	}

	public static void setLanguage(int index) {
		// An index out of range leaves the setting unchanged without any error.
		if (index >= 0 && index < LANGUAGE_NAMES.length)
			language = index;
	}

	public static String[] getLanguageNames() {
		// Returns a copy, so callers cannot change the names that limit setLanguage.
		return LANGUAGE_NAMES.clone();
	}
}
