/*
 * Drives a bank-export import: csv when the account's decimals field is 1, and qif otherwise.
 * Settings and column mappings are loaded from the Account in the constructor, edited through
 * dialogs whose listeners write into this object's fields, and stored back by applyMappings.
 * readHeaderColumns and the import methods need the reader that FileSelectListener opens after
 * chooseFile. importCsv maps fields through session.indexes, which applyMappings rebuilds from the
 * edited columns. The reader, lineNumber and columns are shared across these steps, and results
 * reach the caller through Task.run codes: -1 on cancel, 0 once the file is open, 1 after a
 * complete import.
 */
package dralarel.geld;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ListIterator;
import java.util.Vector;

import dralarel.basics.Callback;
import dralarel.basics.CsvException;
import dralarel.basics.DateValue;
import dralarel.basics.Dialog;
import dralarel.basics.FileChooserDialog;
import dralarel.basics.FileException;
import dralarel.basics.MessageDialog;
import dralarel.basics.Messages;
import dralarel.basics.Formats;
import dralarel.basics.Task;
import dralarel.basics.TextFile;

/**
 * Drives a bank-file import: choose the file, set format options and column meanings, then add
 * each parsed transaction, with the replacement rules of Registry.replacementRules applied, to Registry.bankTransactions.
 */
public class TransactionImporter
{
	// choices offered in the parameter dialogs
	final String[] separators = { ",",";" };
	/**
	 * A null entry stands for no quote character; indexOfOption matches it against a null
	 * quoteChar, and the parsers then pass '\0' as the quote.
	 */
	final String[] quoteChoices = { null,"\"","\'" };
	/**
	 * Each pattern is 10 characters long; the csv options dialog appends "yy" to a shorter stored
	 * pattern, so "dd.MM.yy" becomes "dd.MM.yyyy" and selects index 1.
	 */
	final String[] dateFormats = { "dd/MM/yyyy", "dd.MM.yyyy", "MM/dd/yyyy" };
	/**
	 * Parallel to the charChoices labels of the option dialogs: the same index picks both the
	 * label and the encoding name.
	 */
	final String[] encodings= { "Windows-1252", "UTF-8", "ISO-8859-1", "ISO-8859-2", "ISO-8859-3", "ISO-8859-4", "ISO-8859-15" };
	// column meanings in "en" and "de"; the index is the mapping value of a column
	private static final String[][] labels = { { "Ignore", "Transaction date", "Boooking date (Opt.)", "Value", "Payee", "Notes (Opt.)" },
			{ "Ignorieren", "Transaktionsdatum", "Buchungsdatum (Opt.)", "Wert", "Zahlungsempfänger", "Notizen (Opt.)" } };

	// instance variables
    dralarel.basics.Diagnostics log = new dralarel.basics.Diagnostics("Importer");
	/**
	 * Absolute path of the chosen file, set by FileSelectListener; holds "No file" until then.
	 */
	String filePath;
	/**
	 * Opened by FileSelectListener and read by every header and import method, so those need a
	 * chosen file first.
	 */
	TextFile reader;
	// account based on which the mapping is done.
	Account session;
	/**
	 * Count of lines read so far, used as the line number in CsvException reports; after
	 * FileSelectListener skips the start lines it equals startLine.
	 */
	int lineNumber;
	/**
	 * Passed as the parent callback to every dialog created here.
	 */
	Callback owner;
	/**
	 * Replaced at the start of each import from dateFormatPattern, so the pattern set here is only
	 * a default.
	 */
	private DateFormat dateFormat;
	// properties determined by the dialog
	String encoding;
	/**
	 * Each setting is loaded from, and saved by applyMappings to, an Account field: startLine from
	 * sortKey, quoteChar from label, separator from listSeparator, decimalComma from active,
	 * dateFormatPattern from dateFormat, and encoding from encoding.
	 */
	int startLine;
	String quoteChar;
	String separator;
	boolean decimalComma;
	String dateFormatPattern;
	// fields determined in step 1:
	Vector<ImportColumn> columns;
	/**
	 * Raw text of the header line, split into columns by parseHeaderLine.
	 */
	String headerLine;
	
	String getFilePath() { return filePath; }
	// returns the account holding the import settings
	Account getSettings() { return session; }


	
	/**
	 * Loads the import settings from the given account and replaces Registry.bankTransactions with
	 * a new list of capacity 10, so each importer collects its transactions into a fresh list.
	 */
	public TransactionImporter(Account sourceOrTarget, Callback parent)
	{
		lineNumber = 0;
		filePath = "No file";
		owner = parent;
		separator = null;
		dateFormatPattern = null;
		dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		session = sourceOrTarget;
		Registry.bankTransactions = new TransactionList2(10);
		columns = null;
		encoding = session.encoding;
		startLine = session.sortKey;
		quoteChar = session.label;
		separator = session.listSeparator;
		decimalComma = session.active;
		dateFormatPattern = session.dateFormat;
		if(session.indexes != null)
		{
			int[] intArray = new int[session.indexes.length];
			for(int k=0; k<intArray.length; k++)
				intArray[k] = session.indexes[k];
		}
	}
	
	void setOwner(Callback parent) { owner = parent; }

	Account getAccount() { return session; }
	

	/**
	 * Makes the lines consumed so far the start line; e.g. after one header line was read,
	 * lineNumber 1 becomes startLine 1, which applyMappings then saves.
	 */
	void applyStartLine() { startLine = lineNumber; }

	// lets the user pick the bank export file; the listener opens it.
	void chooseFile(Task caller)
	{
		// A decimals value of 2 offers the qif filter and any other value offers csv; the filter
		// extension is the lower-case type name.
		String fileType;
		if(session.decimals == 2)
			fileType = "QIF";
		else
			fileType = "CSV";
		String extension = fileType.toLowerCase();
		String filterLabel = MessageBundle.localize("Bank export file - " + fileType + " format", "Bankexportdatei - Format " + fileType );

		// The listener receives the chosen file and continues with caller once the file is open.
		FileSelectListener listener = new FileSelectListener(this, caller);
		FileChooserDialog fcd = new FileChooserDialog(MessageBundle.localize("Select file", "Datei auswählen"), Registry.program.getDirectory(owner), false, 0, listener, owner);
		fcd.setFilter(filterLabel, extension);
		fcd.show();
	}
	
	void closeReader() { reader.closeQuietly(owner); }
	
	
	/**
	 * Only decimals 1 takes the csv path; applyMappings sets that value when csv settings are
	 * saved.
	 */
	void importFile(Task caller)
	{
		if(session.decimals == 1)
			importCsv(caller);
		else
			importQif(caller);
	}
	
	// reads all remaining csv lines as transactions; stops with an error message
	// on the first invalid line or on a transaction within an earlier reconciliation period.
	private void importCsv(Task caller)
	{
		String message = "";
		// Rebuilt on each import so the pattern from the options dialog applies; non-lenient
		// parsing rejects out-of-range dates such as 32/01/2020 instead of rolling them over to
		// 01/02/2020.
		dateFormat = new SimpleDateFormat(dateFormatPattern);
		dateFormat.setLenient(false);
		
		// displayed in message dialog on transaction within 
		// a reconciled period
		String[] transactionWarning = {
			"Warning: Record for %1 is within previous reconciliation period",
			"Warnung: Eingabe für %1 ist innerhalb des Zeitraums eines früheren Abgleichs"
		};
		try
		{
			String line;
			for(;;)
			{
				// lineNumber is incremented before the end check, so it holds the number of the
				// line just read when a CsvException is built.
				line = reader.readLine();
				lineNumber++;
				if(line == null) break;
				try
				{
					BankTransaction trx;
					// A fresh field reader is built for each line. Only the first character of
					// separator and quoteChar is used, and '\0' stands for no quoting.
					QuotedFieldReader fieldReader = new QuotedFieldReader(this, line, separator.charAt(0), quoteChar == null ? '\0' : quoteChar.charAt(0), lineNumber);
					trx = new BankTransaction();
					trx.reference = "";
					// Field position counted from 0, used by parseCsvField as the index into
					// session.indexes.
					int index = 0;
					String token = fieldReader.nextField();
					while(token != null)
					{
						parseCsvField(token, index, trx);
						token = fieldReader.nextField();
						index++;
					}
					// finish reading the data fields and ensure we have a transaction date.
					if(trx.date == null)
						throw(new CsvException(lineNumber, 0, MessageBundle.localize("Transaction line does not specify a date", "Transaktion ohne Datum")));
					// Without a booking date column, the value date defaults to the transaction
					// date.
					if(trx.valueDate == null) trx.valueDate = new DateValue(trx.date);
					// Replacement rules run before the transaction is stored, so the list holds
					// the rewritten data.
					Registry.replacementRules.applyRule(trx);
					// The transaction is added before the reconciliation check below, so a line
					// that triggers the warning stays in the list while the import stops there.
					Registry.bankTransactions.add(trx);
					// issue a warning if the date is inside a reconciled interval
					if(session.limit != null && trx.date.compareDate(session.limit) <= 0)
						throw(new CsvException(lineNumber, 0, MessageBundle.get(transactionWarning, trx.date.format())));
				}
				catch (CsvException ex)
				{
					// report the faulty line and stop the import
					message = MessageBundle.localize("Invalid data on line ", "Ungültige Data in Zeile ") + ex.getLine() + " / Token " +
					ex.getColumn() + MessageBundle.localize(" Reason: ", " Grund: ") + ex.getReason();
					// The first CsvException ends the import: transactions already added remain in
					// Registry.bankTransactions, and caller.run(1) is not reached.
					MessageDialog dlg = new MessageDialog(MessageBundle.get(MessageBundle.CONTINUE_BUTTON), MessageBundle.get(MessageBundle.importTask), MessageBundle.localize("Invalid CSV Line", "CSV-Daten ungültig"), message, caller, owner);
					return;
				}
			}
		}
		catch (FileException ex)
		{
			// A read error also ends the import, showing the file error message.
			MessageDialog dlg = new MessageDialog(null, Messages.get(Messages.OK_BUTTON), Messages.get(Messages.FILE_ERROR), ex.getFullMessage(), caller, owner);
			return;
		}
		// valid import with no fatal errors.
		caller.run(1);
		return;
	}
	
	
	/**
	 * Maps one csv token by its position through session.indexes, not through columns, so mappings
	 * edited in the field dialog take effect only after applyMappings. Tokens past the end of
	 * indexes, and empty tokens, are skipped. E.g. with indexes {1,0,3,4}, the line
	 * "01/02/2020,x,12.50,Shop" yields a date, an ignored field, the amount and the payee.
	 */
	private void parseCsvField(String token, int field, BankTransaction txn) throws CsvException
	{
		if(field >= session.indexes.length) return;
		if(token.length() == 0) return;
		int mapping = session.indexes[field];
		switch(mapping)
		{
		case 1:	// transaction date
		case 2: // booking date
			DateValue theDate;
			try
			{
				// Mapping 1 sets the transaction date and mapping 2 the value date; both use the
				// dateFormat built in importCsv.
				Date date = dateFormat.parse(token);
				theDate = new DateValue(date.getTime());
			}
			catch(ParseException x)
			{
				throw(new CsvException(lineNumber, field, MessageBundle.localize("Invalid date " + token.trim(), "Ungültiges Datum " + token.trim())));
			}
			if(mapping == 1)
				txn.date = theDate;
			else
				txn.valueDate = theDate;
			break;
		case 3:	// value
			try
			{
				// Parsed with the account currency's decimal count and the decimal-comma option;
				// any exception from the parser becomes a CsvException naming the field.
				txn.amount = Formats.parseAmount(token, session.currency.decimals, decimalComma);
			}
			catch(Exception ex)
			{
				throw(new CsvException(lineNumber, field, MessageBundle.localize("Invalid number format for " + token.trim(), "Ungültige Nummer " + token.trim())));
			}
			break;
		case 4: // payee
			txn.description = token;
			break;
		case 5: // notes
			// Several notes columns are joined with a space, e.g. "A" and "B" give "A B";
			// importCsv sets reference to "" first so that the length check can run.
			if(txn.reference.length() == 0)
				txn.reference = token;
			else
				txn.reference = txn.reference + " " + token;
			break;
		case 0:
			break;
		default:
			// Mapping values outside 0 to 5 are not shown to the user but handed to log.abort.
			log.abort("Invalid csv mapping value " + mapping);
		}
		return;
	}
	
	/**
	 * Reads a qif file block by block. The header check runs only when lineNumber is 0, e.g. when
	 * no start lines were skipped. "!Type:Bank" passes: it has at least 8 characters, its first
	 * five are "!type" ignoring case, and the text from position 6, trimmed, is "Bank".
	 */
	private void importQif(Task caller)
	{
		String message = "";
		dateFormat = new SimpleDateFormat(dateFormatPattern);
		dateFormat.setLenient(false);
		
		// first read the header. If the file is not a QIF file, do not read
		// it without a warning.
		try
		{
			reader.forbidEof();
			String line;
			if(lineNumber == 0)
			{
				line = reader.readLine();
				lineNumber++;
				String exceptionMessage = MessageBundle.localize("The file does not start with a " + 
						"\"Bank\" or \"CCard\" tag. The file is probably not a qif file.",
						"Die Datei beginnt nicht mit eine \"Bank\"- or \"CCard\"-Anweisung. Sie ist wahrscheinlich keine gültige qif-Datei.");

				if(line.length() < 8) throw(new CsvException(1, 0, exceptionMessage));
				if(! line.substring(0, 5).equalsIgnoreCase("!type"))
					throw(new CsvException(1, 0, exceptionMessage));
				if(! (line.substring(6).trim().equalsIgnoreCase("Bank") ||
					(line.substring(6).trim().equalsIgnoreCase("CCard"))))
					throw(new CsvException(1, 0, exceptionMessage));
			}
			// forbidEof covered the header read; from here a null readLine result ends the block
			// loop below.
			reader.setEofIsError(false);
			for(;;)
			{
				line = reader.readLine();
				lineNumber++;
				if(line == null) break;
				// Blank lines between blocks are skipped; every other line starts a block, which
				// parseQifLine consumes through its "^" line.
				if(line.trim().length() == 0) continue;
				parseQifLine(line);
			}
		}
		catch (CsvException ex)
		{
			// report the faulty line and stop the import
			message = MessageBundle.localize("Invalid data on line ", "Ungültige Data in Zeile ") + ex.getLine() +
			MessageBundle.localize(" Reason: ", " Grund: ") + ex.getReason();
			// As in importCsv, the first error ends the import, and blocks added before it are
			// kept.
			MessageDialog dlg = new MessageDialog(MessageBundle.get(MessageBundle.CONTINUE_BUTTON), MessageBundle.get(MessageBundle.importTask), MessageBundle.localize("Invalid CSV Line", "CSV-Daten ungültig"), message, caller, owner);
			return;
		}
		catch (FileException ex)
		{
			String doing = Messages.get(Messages.OK_BUTTON);
			MessageDialog dlg = new MessageDialog(null, doing, Messages.get(Messages.FILE_ERROR), ex.getFullMessage(), caller, owner);
			return;
		}
		// valid import with no fatal errors.
		caller.run(1);
		return;
	}
	
	
	/**
	 * Consumes the lines of one block, starting with the given line, up to and including the "^"
	 * line, then adds the finished transaction. Each line is matched by its first character
	 * against tags: indices 0 to 5 and 7 are handled, while C, L, S, $ and E are accepted and
	 * ignored. Blank lines inside a block are skipped.
	 */
	private void parseQifLine(String line) throws FileException, CsvException
	{
		String[] tags = { "^", "D", "T", "U", "N", "M", "C", "P",  "L", "S", "$", "E" };
		String[] transactionWarning = { "Warning: Record for %1 is within previous reconciliation period",
				"Warnung: Eingabe für %1 ist innerhalb des Zeitraums eines früheren Abgleichs" };
		// forbidEof applies within the block; the end tag calls setEofIsError(false) again before
		// returning.
		reader.forbidEof();
		BankTransaction trx = new BankTransaction();
		// read the lines of one block up to the end tag "^"
		for(;;)
		{
			if(line.trim().length() == 0)
			{
				line = reader.readLine();
				lineNumber++;
				continue;
			}
			// identify the tag that starts the line
			int tagIndex = -1;
			for(int k=0; k<tags.length; k++)
			{
				if(line.startsWith(tags[k]))
				{
					tagIndex = k;
					break;
				}
			}
			// An unmatched first character throws, and the handler in importQif then ends the
			// whole import.
			if(tagIndex < 0)
				throw(new CsvException(lineNumber, 0, MessageBundle.get(new String[] {
					"The file contains an unknown tag %1: it is possibly not a valid qif file. The block will be ignored.",
					"Die Datei enthält einen ungültigen Tag %1: sie ist möglicherweise keine qif-Datei. Der Block wird ignoriert." }, line.substring(0, 1))));
			// duplicates of the date and payee tags are rejected, the others can be overwritten
			boolean allowRepeat = true;
			String[] duplicateError = { "The block contains a duplicate tag \"%1\": to accept data, set option \"Allow repeat tags\". The block will be ignored.",
					"Der Block enthält zweimal den Tag \"%1\": um diesen Block zu bearbeiten, Option \"Tag-Duplikate erlauben\" setzen. Der Block wird ignoriert." };
			switch(tagIndex)
			{
			// tag D specifies the date
			case 1:
				if(trx.date != null && allowRepeat)
					throw(new CsvException(lineNumber, 0, MessageBundle.get(duplicateError, tags[tagIndex])));
				// The date is checked against session.limit as soon as it is parsed, so a block
				// dated on or before the limit throws before its end tag and is never added,
				// unlike on the csv path.
				String textDate = line.substring(1).trim();
				try
				{
					Date date = dateFormat.parse(textDate);
					trx.date = new DateValue(date.getTime());
				}
				catch(ParseException x)
				{
					throw(new CsvException(lineNumber, 0, MessageBundle.localize("Invalid date " + textDate, "Ungültiges Datum " + textDate.trim())));
				}
				// issue a warning if the date is inside a reconciled interval
				if(session.limit != null && trx.date.compareDate(session.limit) <= 0)
					throw(new CsvException(lineNumber, 0, MessageBundle.get(transactionWarning, trx.date.format())));
				break;
				
			// tag T and U specify the value.
			case 2:
			case 3:
				// T and U both set amount, so the later of the two lines in a block wins.
				String amountString = line.substring(1);
				try
				{
					trx.amount = Formats.parseAmount(amountString, session.currency.decimals, decimalComma);
				}
				catch(Exception ex)
				{
					throw(new CsvException(lineNumber, 0, MessageBundle.localize("Invalid number format for " + amountString.trim(), "Ungültige Nummer " + amountString.trim())));
				}
				break;
			
			// record M or N goes into the reference field
			case 4:
			case 5:
				// N and M lines are combined with " / " once reference is non-null; e.g. if
				// reference starts null, "N123" then "MRent" gives "123 / Rent".
				if(trx.reference != null)
					trx.reference = trx.reference + " / " + line.substring(1).trim();
				else
					trx.reference = line.substring(1).trim();
				break;
			case 7:	// payee
				if(trx.description != null && allowRepeat)
					throw(new CsvException(lineNumber, 0, MessageBundle.get(duplicateError, tags[tagIndex])));
				trx.description = line.substring(1).trim();
				break;
			case 0:	// end of record
				// A block is stored only with a date, a payee and a non-zero amount; the value
				// date defaults to the date.
				if(trx.date == null)
					throw(new CsvException(lineNumber, 0, MessageBundle.localize("Transaction does not specify a date", "Transaktion ohne Datum")));
				if(trx.valueDate == null) trx.valueDate = new DateValue(trx.date);
				if(trx.description == null)
					throw(new CsvException(lineNumber, 0, MessageBundle.localize("Transaction does not specify a payee", "Transaktion ohne Empfänger")));
				if(trx.amount == 0)
					throw(new CsvException(lineNumber, 0, MessageBundle.localize("Transaction does not have a value or has value zero",
							"Transaktion ohne Wertangabe oder Wertangabe Null")));
				Registry.replacementRules.applyRule(trx);
				Registry.bankTransactions.add(trx);
				reader.setEofIsError(false);
				return;
			}
			// Every tag other than "^" ends up here, and the next line of the block is read.
			line = reader.readLine();
			lineNumber++;
		}
	}
	
	/**
	 * index is a column mapping value from 0 to 5; the label comes in the current language.
	 */
	String getLabel(int index)
	{
		return MessageBundle.get(labels)[index];
	}
	
	
	Vector<ImportColumn> readHeaderColumns()
	{
		if(columns == null)
		{
			columns = new Vector<ImportColumn>(5);
			if(session.indexes != null)
			{
				for(int k=0; k<session.indexes.length; k++)
				{
					ImportColumn col = new ImportColumn(this);
					col.index = k;
					col.mapping = session.indexes[k];
					columns.add(col);
				}
			}
		}
		String message = "";
		try
		{
			headerLine = reader.readLine();
			lineNumber++;
			if(headerLine == null)
			{
				// already EOF therefore, reopen with new encoding.
				reader.close();
				if(reader.getLineCount() == 1)
				{
					message = MessageBundle.localize("The file is empty", "Die Datei ist leer");
					MessageDialog md = new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.localize("Invalid file", "Daten ungültig"), message, null, owner);
					return columns;
				}
				else
				{
					reader.setEncoding(encoding);
					if(!reader.openRead())
					{
						MessageDialog md = new MessageDialog(Messages.get(Messages.OK_BUTTON), null, Messages.get(Messages.FILE_ERROR), reader.getError(), null, owner);
						return columns;
					}
				}
				lineNumber = 0;
				headerLine = reader.readLine();
			}
		}
		catch (FileException ex)
		{
			message = MessageBundle.localize("Analysis aborted due to read error on file\n", "Analyse wegen Lesefehler in Datei abgebrochen\n") + ex.getFullMessage();
			MessageDialog md = new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.localize("Invalid CSV Line", "CSV-Daten ungültig"), message, null, owner);
			return null;
		}
		 return parseHeaderLine(); 
	}
	
	// reopens the file and reads the header line again
	Vector<ImportColumn> reloadColumns()
	{
		// Closes and reopens the file with the current encoding, then reparses its header line;
		// lineNumber is left at 0 afterwards.
		reader.closeQuietly(owner);
		reader.setEncoding(encoding);
		if(!reader.openRead())
		{
			MessageDialog md = new MessageDialog(Messages.get(Messages.OK_BUTTON), null, Messages.get(Messages.FILE_ERROR), reader.getError(), null, owner);
			return columns;
		}
		try
		{
			headerLine = reader.readLine();
		}
		catch (FileException ex)
		{
			String message = MessageBundle.localize("Analysis aborted due to read error on file\n", "Analyse wegen Lesefehler in Datei abgebrochen\n") + ex.getFullMessage();
			MessageDialog md = new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.localize("Invalid CSV Line", "CSV-Daten ungültig"), message, null, owner);
			return null;
		}
		lineNumber = 0;
		return parseHeaderLine();
	}
	
	/**
	 * Updates the text of existing columns and appends new columns with mapping 0 for extra header
	 * fields; columns beyond the header's field count are kept. E.g. stored mappings {1,3} and
	 * header "Date;Amount;Payee" keep mappings 1 and 3 on the first two columns and add "Payee"
	 * with mapping 0. Returns null after a parse error.
	 */
	Vector<ImportColumn> parseHeaderLine()
	{
		try
		{
			QuotedFieldReader fieldReader = new QuotedFieldReader(this, headerLine, separator.charAt(0), quoteChar == null ? '\0' : quoteChar.charAt(0), lineNumber);
			int index = 0;
			String token = fieldReader.nextField();
			while(token != null)
			{
				ImportColumn col;
				if(columns.size() <= index)
				{
					col = new ImportColumn(this);
					col.text = token;
					col.index = index;
					col.mapping = 0;
					columns.add(col);
				}
				else
				{
					col = columns.get(index);
					col.text = token;
				}
				token = fieldReader.nextField();
				index++;
			}
		}
		catch (CsvException ex)
		{
			String exceptionMessage = MessageBundle.localize("Analysis aborted - file line cannot be read. Reason: ", "Analyse abgebrochen - Dateielement nicht lesbar. Grund: ") + ex.getReason();
			MessageDialog md = new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.localize("Invalid CSV Line", "CSV-Daten ungültig"),
					exceptionMessage, null, owner);
			return null;
		}
		return columns;
	}
	
	/**
	 * Row indexes passed to setChoices, setChecked and setValue follow the order of the labels
	 * array. A stored pattern shorter than 10 characters is shown in its four-digit-year form with
	 * the two-digit box checked, so "dd.MM.yy" selects "dd.MM.yyyy". A null pattern matches no
	 * option and falls back to index 0.
	 */
	void showCsvOptions(Task caller)
	{
		String[] labels = { MessageBundle.localize("Separator", "Trennzeichen"),
				MessageBundle.localize("Quote character", "Anführungszeichen"),
				MessageBundle.localize("Date format", "Datumsformat"),
				MessageBundle.localize("Year as only two digits", "Jahr nur zweistellig "),
				MessageBundle.localize("Decimal separator", "Dezimaltrennzeichen"),
				MessageBundle.localize("Start at line", "Lesen ab Zeile"),
				MessageBundle.localize("Character encoding", "Zeichensatz") };
		String[] sepChoices = { "Comma (,)", "Semicolon (;)" };
		String[] quoteLabels = { MessageBundle.localize("None", "Keiner"), "Double quote (\")", "Single quote (')" };
		String[] dateChoices = { "Day, month, year : dd/mm/yyyy", "Day, month , year : dd.mm.yyyy", "Month, day, year : mm/dd/yyyy" };
		String[] charChoices = { "Windows-1252 (Western Europe)", "UTF-8 (Unicode)",
				"ISO-8859-1 (Western Europe)", "ISO-8859-2 (Central Europe)", "ISO-8859-3 (Southern Europe)",
				"ISO-8859-4 (Turkish)", "ISO-8859-15 W. Europe extended" };
		String[] decimalChoices = { MessageBundle.localize("Point (.)", "Punkt (.)"), MessageBundle.localize("Comma (,)", "Komma (,)") };
		int[] columnWidths = { 600, 5, 30 };
		Dialog d = new Dialog(labels, MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL), columnWidths,
				MessageBundle.localize("Global import parameters", "Allgemeine Formatparameter"), null, new ImportSettingsListener(this, caller, false), owner);
		// Ensure that the y has two digits.
		boolean twodigit = dateFormatPattern != null && dateFormatPattern.length() < 10;
		String currentDateFormat = twodigit ? dateFormatPattern + "yy" : dateFormatPattern;
		d.setChoices(0, sepChoices, indexOfOption(separators, separator),null);
		d.setChoices(1, quoteLabels, indexOfOption(quoteChoices, quoteChar),null);
		d.setChoices(2, dateChoices, indexOfOption(dateFormats, currentDateFormat),null);
		d.setChecked(3, twodigit);
		d.setChoices(4, decimalChoices, decimalComma ? 1 : 0, null);
		d.setValue(5, Integer.toString(startLine));
		d.setChoices(6, charChoices, indexOfOption(encodings, encoding), null);
		d.show();
	}
	
	/**
	 * The qif variant has four rows. twodigit is true unless the stored pattern has exactly 10
	 * characters; a null pattern becomes "nullyy", which matches no option and falls back to index
	 * 0.
	 */
	void showQifOptions(Task caller)
	{
		String[] labels = { MessageBundle.localize("Date format", "Datumsformat"),
				MessageBundle.localize("Year as only two digits (yy)", "Jahr nur zweistellig (yy)"),
				MessageBundle.localize("Decimal separator", "Dezimaltrennzeichen"),
				MessageBundle.localize("Character encoding", "Zeichensatz") };
		String[] dateChoices = { "Day, month, year : dd/mm/yyyy", "Day, month , year : dd.mm.yyyy", "Month, day, year : mm/dd/yyyy" };
		String[] charChoices = { "Windows-1252 (Western Europe)", "UTF-8 (Unicode)",
				"ISO-8859-1 (Western Europe)", "ISO-8859-2 (Central Europe)", "ISO-8859-3 (Southern Europe)",
				"ISO-8859-4 (Turkish)", "ISO-8859-15 W. Europe extended" };
		String[] decimalChoices = { MessageBundle.localize("Point (.)", "Punkt (.)"), MessageBundle.localize("Comma (,)", "Komma (,)") };
		int[] columnWidths = { 600, 5, 30 };
		Dialog d = new Dialog(labels, MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL), columnWidths,
				MessageBundle.localize("Global import parameters", "Allgemeine Formatparameter"), null, new ImportSettingsListener(this, caller, true), owner);
		// Ensure that the y has two digits.
		boolean twodigit = dateFormatPattern == null || dateFormatPattern.length() != 10;
		String currentDateFormat = twodigit ? dateFormatPattern + "yy" : dateFormatPattern;
		d.setChoices(0, dateChoices, indexOfOption(dateFormats, currentDateFormat),null);
		d.setChecked(1, twodigit);
		d.setChoices(2, decimalChoices, decimalComma ? 1 : 0, null);
		d.setChoices(3, charChoices, indexOfOption(encodings, encoding), null);
		d.show();
	}
	
	/**
	 * field must be a valid index into columns; its current mapping is preselected, and
	 * FieldMappingListener stores the new choice in that column.
	 */
	void showFieldDialog(Task caller, int field)
	{
		String[] fieldLabels = { null };
		int[] columnWidths = null;
		Dialog d = new Dialog(fieldLabels, MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL), columnWidths,
				MessageBundle.localize("Field meaning", "Bedeutung des Feldes"), null, new FieldMappingListener(this, caller, field), owner);
		int currentSelection = columns.get(field).mapping;
		d.setChoices(0, MessageBundle.get(labels), currentSelection, null);
		d.show();
	}
	
	/**
	 * Uses null-aware equality; an unknown value returns 0, so the dialog preselects the first
	 * option, e.g. separator "|" shows as comma.
	 */
	private int indexOfOption(String[] list, String value)
	{
		int index = 0;
		for(int k=0; k<list.length; k++)
		{
			if(list[k] != null && list[k].equals(value) || list[k] == null && value == null)
				return k;
		}
		return 0;
	}
	
	
	// returns true if columns are mapped to date, value and payee;
	// notes and booking date are optional
	boolean validateMappings()
	{
		// A mapping may appear in several columns. One message line is added per missing required
		// field; e.g. with only a date mapped, the dialog lists value and payee and false is
		// returned.
		boolean dateMissing = true;
		boolean payeeMissing = true;
		boolean amountMissing = true;
		ListIterator<ImportColumn> it = columns.listIterator();
		ImportColumn col;
		while(it.hasNext())
		{
			col = it.next();
			if(col.mapping == 1)
				dateMissing = false;
			else if(col.mapping == 3)
				amountMissing = false;
			else if(col.mapping == 4)
				payeeMissing = false;
		}
		String message = "";
		boolean isOk = true;
		if(dateMissing)
		{
			message = message + MessageBundle.get(MessageBundle.missingField, getLabel(1)) + "\n";
			isOk = false;
		}
		if(amountMissing)
		{
			message = message + MessageBundle.get(MessageBundle.missingField, getLabel(3)) + "\n";
			isOk = false;
		}
		if(payeeMissing)
		{
			message = message + MessageBundle.get(MessageBundle.missingField, getLabel(4)) + "\n";
			isOk = false;
		}
		if(! isOk)
		{
			MessageDialog md = new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK),
					null, MessageBundle.get(MessageBundle.invalidMapping),
					message, null, owner);
		}
		return isOk;
	}
	
	// using the entered parameter and field mapping, transfers the column
	// info to the mapping structure and saves the imported parameters.
	void applyMappings()
	{
		// Setting decimals to 1 makes importFile take the csv path. indexes is rebuilt so that
		// position k holds the mapping of column k. The reader is closed as the last step.
		session.encoding = encoding;
		session.sortKey = startLine;
		session.label = quoteChar;
		session.listSeparator = separator;
		session.active = decimalComma;
		session.dateFormat = dateFormatPattern;
		session.decimals = 1;
		session.indexes = new int[columns.size()];
		for(int k=0; k<session.indexes.length; k++)
			session.indexes[k] = columns.get(k).mapping;
		session.save();
		reader.closeQuietly(owner);
	}
	
	/**
	 * Like closeReader, but passes null instead of owner to closeQuietly.
	 */
	void releaseReader() { reader.closeQuietly(null); }

}
