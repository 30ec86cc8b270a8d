/*
 * Holds the application's setup parameters and named value filters, loads them from a parameter
 * file, saves them back, and starts the setup dialogue when no usable file exists. loadOrSetup is
 * the entry point. It calls readFile, which parses a header line whose fields depend on the stored
 * format version, then an optional payload line, a flags line, the filter block, the subclass's
 * section through readExtra, and a closing End line. writeFile always writes format version 24, in
 * the same order, and readFile calls it after reading any older file so that the file is upgraded.
 * Subclasses supply the names, the titles, the extra file section and the step taken once setup
 * completes.
 */
package dralarel.general;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.ListIterator;
import java.util.Vector;

import dralarel.basics.AppMode;
import dralarel.basics.Callback;
import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.DateValue;
import dralarel.basics.Diagnostics;
import dralarel.basics.EncryptedTextFile;
import dralarel.basics.FileException;
import dralarel.basics.Formats;
import dralarel.basics.MessageDialog;
import dralarel.basics.Messages;
import dralarel.basics.SortedIndexList;
import dralarel.basics.Task;
import dralarel.basics.TextFile;

public abstract class SettingsBase {

	/**
	 * Parameter file name, chosen in the constructor from getBaseName; a debug run uses a
	 * different name, so debug and normal runs keep separate files.
	 */
	protected String fileName;

//------------------------------------------------------------------------------
//-- Members	

	/** Diagnostics for error handling	*/
	public Diagnostics log;

	public String password;
	public String encryptedPassword;
	public String pin;
	/**
	 * Set by the setup dialogue once the password and the PIN were each entered twice identically;
	 * both flags are stored in the file header.
	 */
	boolean passwordVerified;
	boolean pinVerified;
	public boolean passwordProtected;

	public int deviceNo;
	public String clientName;
	public int mode;
	public DateValue baseDate;
	
	/**
	 * Static, so it is shared by every instance; readFile sets it after a complete load.
	 */
	private static boolean loaded  = false;
	public String accountNo;
	public String subAccountNo;
	public long counter;
	public String sequenceNo;
	
	public boolean flagA;
	public String idCode;
	
	public boolean authorized;
	
	public boolean exported;
	public Object payload;
	
	public int dataVersion;
	
	/**
	 * Named filters in insertion order, searched linearly by getFilter. currentFilter is the entry
	 * that the filter block reader appends values to while readFile runs.
	 */
	private Vector<FilterEntry> filters;
	private FilterEntry currentFilter;
	private String errorMessage;
	
	public String note;
	
	public int state;

	public DateValue lastDate;
	
	/** Fallback date used when no valid parameter file is loaded	*/
	public DateValue fallbackDate;

	public String appKey;
	
	/**
	 * A single shared object that loadOrSetup assigns to fallbackDate by reference, not as a copy,
	 * whenever it finds no usable file.
	 */
	public static final DateValue DEFAULT_DATE = new DateValue(2010, Calendar.JANUARY, 1);
							
	public boolean resetRequired;
	public boolean forceMonthly;

	public String comment;
	public String expiryText;
	
	public String licenseType;
	public String extraHeader;
	public String altName;
	public String extraPayload;
	public String checksum;
	public String hashValue;
	
	/**
	 * One flag per feature; a file older than version 22 and a fresh setup both get 20 flags, all
	 * set to true.
	 */
	public boolean[] featureFlags;
	
	public boolean flagsEnabled;

	public int deviceId;
	
//------------------------------------------------------------------------------
//-- Constructor	

/** Creates setup object with error logging enabled in debug mode */
	public SettingsBase(boolean debug) {
		// These are the defaults for a fresh setup; readFile overwrites only the fields present in
		// the file's version, so fields missing from older formats keep these values.
		log = new Diagnostics("IParams");
		deviceNo = 1;
		clientName = null;
		mode = 1;
		flagA = false;
		accountNo = null;
		subAccountNo = null;
		counter = 0;
		sequenceNo = "0";
		idCode = null;	
		authorized = false;
		exported = false;
		payload = null;
		dataVersion = 1;
		note = null;
		lastDate = null;
		fallbackDate = null;
		appKey = null;
		baseDate = null;
		resetRequired = false;
		forceMonthly = false;
		comment = null;
		expiryText = "9999-99-99";
		licenseType = "1";
		extraHeader = null;
		altName = null;
		extraPayload = null;
		checksum = null;
		hashValue = null;
		password = null;
		encryptedPassword = null;
		pin = null;
		passwordVerified = false;
		pinVerified = false;
		passwordProtected = false;

		filters = new Vector<FilterEntry>(5);
		currentFilter = null;
		state = 0;
		// getBaseName runs inside this constructor, before any subclass field initialiser, so its
		// result can rest only on what is already set at that point.
		fileName = getBaseName() + "_Params.txt";
		errorMessage = null;
		// Debug mode enables logging and switches to the debug parameter file.
		if (debug) {
			log.enable();
			fileName = getBaseName() + "_Params_Debug.txt";
			}
		}
	
//------------------------------------------------------------------------------
//-- Create new filter list	

protected void clearFilters() {
	// Replaces the list rather than emptying it; currentFilter still refers to an entry of the old
	// list until the next filter block sets it.
	filters = new Vector<FilterEntry>(5);
	}
	
//------------------------------------------------------------------------------
//-- Get existing filter or create it if not found	
	
private FilterEntry getFilter(String name, boolean create) {
	FilterEntry entry = null;
	boolean found = false;
	// Linear search comparing names with equals; the first match ends the loop.
	for (ListIterator<FilterEntry> iter = filters.listIterator(); iter.hasNext();) {
		entry = iter.next();
		if (entry.name.equals(name)) {
			found = true;
			break;
			}
		}
	// With create set, an unknown name gets a new entry with two empty value lists, appended at
	// the end, so later lookups and writeFilters see it.
	if (!found && create) {
		entry = new FilterEntry(this);
		entry.name = name;
		entry.excludedValues = new Vector<String>(5);
		entry.includedValues = new Vector<String>(5);
		filters.add(entry);
		}
	return entry;
	}
	
//------------------------------------------------------------------------------
//-- Accessors	
	
public Vector<String> getIncluded(String name) {
	return getFilter(name, true).excludedValues;
	}

public Vector<String> getExcluded(String name) {
	return getFilter(name, true).includedValues;
	}
	
//------------------------------------------------------------------------------
//-- Filter maintenance methods	
	
public void removeFilter(String name) {
	FilterEntry entry = getFilter(name, false);
	if (entry != null)
		filters.remove(entry);
	}

public void copyFilter(String oldName, String newName) {
	FilterEntry oldEntry = getFilter(oldName, false);
	if (oldEntry == null)
		log.abort("Filters for " + oldName + " not found");
	// The target is looked up or created, then both of its lists are replaced by shallow clones of
	// the source lists. Later changes to either filter's lists do not reach the other, while the
	// immutable String elements are shared.
	FilterEntry newEntry = getFilter(newName, true);
	newEntry.excludedValues = (Vector<String>)oldEntry.excludedValues.clone();
	newEntry.includedValues = (Vector<String>)oldEntry.includedValues.clone();		
	}
	
//------------------------------------------------------------------------------
//-- Write filters to TextFile
	
private void writeFilters(TextFile file, String separator) {
	ListIterator<FilterEntry> iter;
	ListIterator<String> iterStr;
	String value;
	FilterEntry entry;
	// Each filter becomes one code-0 line with its name, followed by one code-1 line per included
	// value and one code-2 line per excluded value. A single code-9 line after all filters closes
	// the block, and readFilterLine relies on it to stop.
	for (iter = filters.listIterator(); iter.hasNext();) {
		entry = iter.next();
		file.write(0 + separator + entry.name + separator + "\n");
		for (iterStr = entry.includedValues.listIterator(); iterStr.hasNext();) {
			value = iterStr.next();
			file.write(1 + separator + value + "\n");
			}
		for (iterStr = entry.excludedValues.listIterator(); iterStr.hasNext();) {
			value = iterStr.next();
			file.write(2 + separator + value + "\n");
			}
		}
	file.write(9 + separator + "\n");	
	}

//------------------------------------------------------------------------------
//-- Read filter line from file	
	
private boolean readFilterLine(CsvTokenizer reader, String line) throws CsvException {
	String value;
	int pos;
	boolean finished = false;
	// The leading integer code selects the action; only code 9 returns true, which ends the read
	// loop in readFile.
	switch (reader.readInt()) {
		case 0:
			// Code 0 makes the named filter current, creating it if needed, so values on the
			// following lines go to that filter.
			currentFilter = getFilter(reader.readString(), true);
			break;
		case 1:
			// The value is cut from the raw line instead of being tokenized. With the written
			// separator of space, separator character, space, a line made of a one-digit code and
			// a value has the character at index 2, and pos + 2 = 4 skips it and the space after
			// it. Everything after that point is kept as the value, including any further
			// separator characters.
			pos = line.indexOf("\u00a7");
			value = line.substring(pos + 2);
			currentFilter.includedValues.add(value);
			break;
		case 2:
			pos = line.indexOf("\u00a7");
			value = line.substring(pos + 2);
			currentFilter.excludedValues.add(value);
			break;
		case 9:
			finished = true;
			break;
		default:
			// Any other code throws, and the exception passes through readFile to loadOrSetup,
			// which shows it and starts the error path of the setup dialogue.
			throw new CsvException(reader.getLine(), reader.getColumn(), "Invalid line id in filter block");
			}
	return finished;		
	}

//------------------------------------------------------------------------------
//-- Get application-specific base name 
	
abstract public String getBaseName();

//------------------------------------------------------------------------------
//-- Get application product name 
	
protected abstract String getProductName();
	
//------------------------------------------------------------------------------
//-- Read extra settings section of file
	
protected abstract void readExtra(TextFile file, int state, int version) throws FileException, CsvException;

//------------------------------------------------------------------------------
//-- Write extra settings section of file
	
protected abstract void writeExtra(TextFile file) throws FileException;

//------------------------------------------------------------------------------
//-- Get title (application name)
	
protected abstract String getTitle();
	
//------------------------------------------------------------------------------
//-- Get version text
	
abstract protected String getVersionText();
	
//------------------------------------------------------------------------------
/**
 *	Called when the first-start setup process completes.
*/
	
protected abstract void onSetupComplete(Task followOn);
	
protected abstract String	getCaption();

/** Returns number of entries offered in the language selection */
protected abstract int getEditionCount();

protected abstract String getTemplateName();

protected abstract String getDataPath();

protected abstract HelpHints getFilterSet();

//-------------------------------------------------------------------------------------
/**
 * Create new plain or password-protected file - object method
 * @param fileName name of file	
 * @param password null or password
 * @return file
 */

public TextFile createFile(String fileName, String password) {
	// A null password gives a plain TextFile; any other value gives an EncryptedTextFile created
	// with that password.
	if (password == null)
		return new TextFile(fileName);
	else
		return new EncryptedTextFile(fileName, password);
	}

//------------------------------------------------------------------------------
/**
 * Try to load parameter file or bring up setup dialogue
 */

public boolean loadOrSetup(Task task) {
	boolean result;
	String message;
	String fileName;
	TextFile file;
	SetupDialog dialog;
	
	// Only the file under this object's name is tried, and its existence decides between loading
	// it and a fresh setup.
	fileName = this.fileName;
	file = new TextFile(fileName);
	if (file.exists()) {
		try {
			// true here means the file was fully read. Every failure path returns false and leaves
			// the rest to a SetupDialog, which continues task when its sequence ends.
			result = readFile(file);
			}
		catch (CsvException e) {
	  	// The file is closed before it is handed to the dialogue, which renames it later in its
	  	// error step.
	  	file.close();
			message = Localizer.get(Localizer.LOAD_ERROR) + "\n" + e.getDescription();
			dialog = new SetupDialog(this, message, file, task);
			// Both error paths pass the message and the file to the dialogue, which shows the
			// message before setting up from scratch, and both set fallbackDate to DEFAULT_DATE.
			fallbackDate = DEFAULT_DATE;
			dialog.start();
		  result = false;
			}
		catch (FileException e) {
			message = Localizer.get(Localizer.LOAD_ERROR) + "\n" + e.getFullMessage();
			dialog = new SetupDialog(this, message, file, task);
			fallbackDate = DEFAULT_DATE;
			dialog.start();
			result = false;
			}
		}
	else {
		// With no file at all, the full setup starts, with today's date as baseDate.
		fallbackDate = DEFAULT_DATE;
		result = false;
		baseDate = new DateValue();
		dialog = new SetupDialog(this, task);
		dialog.start();
		}
	return result;
	}

//------------------------------------------------------------------------------
/**	Default implementation returns null */

public String getExtraHelp() {
		return null;
		}

//------------------------------------------------------------------------------
/**
 * Load setup object from saved configuration file - object method
 * @param file parameter file
 * @return true if setup has been loaded
 */
 
private boolean readFile(TextFile file) throws FileException, CsvException {
	boolean finished;
	NumberFormat format;
	DateFormat dateFormat;
	CsvTokenizer reader;
	int version;
	String field;
	String line;
	String productName;
	
	// The same number and date formats are used for every tokenizer in this method, so every line
	// is parsed the same way.
	format = Formats.numberFormat();
	dateFormat = Formats.dateFormat();	
	finished = false;
	// A failure to open is reported as a CsvException, so loadOrSetup handles it on the same path
	// as a parse error.
	if (file.openRead()) {
		file.forbidEof();
		} 
	else
		throw new CsvException(0, 0, Localizer.get(Localizer.OPEN_ERROR));
	
	line = file.readLine();
	if (line == null)				
		throw new CsvException(0, 0, Localizer.get(Localizer.READ_EMPTY_ERROR));
	// The header line holds a fixed identifier, the format version, then fields whose presence
	// depends on that version, so each later read is gated by the version in which the field was
	// added.
	reader = new CsvTokenizer(line, 1, "\u00a7", format, dateFormat);
	field = reader.readString();

	// A different first field means the file is not a parameter file.
	if (field.equals("KWARE_Archive"))
		version = reader.readInt();
	else
		throw new CsvException(0, 0, Localizer.get(Localizer.NOT_SETTINGS_ERROR));
	// The thresholds are exclusive: version > 22 means the field exists from version 23 on.
	if (version > 22)
		baseDate = reader.readDate(true);
	productName = null;
	if (version > 15) 
		productName = reader.readString();
	else
		productName = null;
	// A file saved by a different product keeps its other values but gets today's date as
	// baseDate. A missing product name, as in files before version 16, counts as a match.
	if (productName == null || productName.equals(getProductName()))
		;
	else
		baseDate = new DateValue();
	// Sets the application-wide language as a side effect of reading.
	if (version > 4)
		Messages.setLanguage(reader.readInt());
	mode = reader.readInt();
	// Versions 10 to 13 hold one extra integer before dataVersion; it is read and discarded to
	// keep the following fields aligned.
	if (version > 9) {
		if (version < 14) 
			reader.readInt();
		dataVersion = reader.readInt();
		}
	// deviceId and deviceNo go into AppMode as soon as they are read, so they are already in
	// effect if a later field fails to parse.
	if (version > 1) {
		deviceId = reader.readInt();
		AppMode.setDeviceId(deviceId);
		}
	deviceNo = reader.readInt();
	AppMode.setDeviceNo(deviceNo);

	flagA = reader.readBoolean();	
	// Versions 11 and later carry client and account data; for older files sequenceNo is set to
	// "0".
	if (version > 10) {
		clientName = reader.readField(true);
		accountNo = reader.readField(true);
		if (version > 19) {
			subAccountNo = reader.readField(true); 	
			counter = reader.readLong(true);
			}
		sequenceNo = reader.readString();
		idCode = reader.readField(true);			
		// The notified flag belongs to SortedIndexList, not to this object, and is restored there.
		SortedIndexList.setNotified(reader.readBoolean());	
		if (version < 14) 
			fallbackDate = reader.readDate(true);
		if (version > 11) 
			authorized = reader.readBoolean();
		}
	else
		sequenceNo = "0";
	if (version > 17)
		exported = reader.readBoolean();
	// From version 17 on, license-related strings follow. A non-null extraHeader means that one
	// more raw line, extraPayload, follows the header line, matching writeFile.
	if (version > 16) {
		extraHeader = reader.readField(true);
		expiryText = reader.readField(true);
		licenseType = reader.readField(true);
		altName = reader.readField(true);
		if (version > 18)
			checksum = reader.readField(true);
		if (version > 23)
			hashValue = reader.readField(true);
		// Verification flags and the encrypted password exist from version 21 on.
		if (version > 20) {
			passwordVerified = reader.readBoolean();
			pinVerified = reader.readBoolean();
			encryptedPassword = reader.readField(true);
			}
		if (extraHeader != null)
			extraPayload = file.readLine();
		}
	// From version 22 on, the flags line holds flagsEnabled, the feature flag array and the filter
	// set's state, read in that order from one tokenizer, so the filter set continues where the
	// flags end.
	if (version > 21) {
		line = file.readLine();
		reader = new CsvTokenizer(line, 1, "\u00a7", format, dateFormat);
		flagsEnabled = reader.readBoolean();
		featureFlags = reader.readBooleanArray();
		getFilterSet().resetFromReader(reader);
		}
	else {
		featureFlags = new boolean[20];
		Arrays.fill(featureFlags, true);
		}
	// From version 15 on, a filter block follows and is read line by line until code 9; reaching
	// the end of the file first is reported as an empty-read error.
	if (version > 14) {
		do {
			line = file.readLine();
			if (line == null)
				throw new CsvException(0, 0, Localizer.get(Localizer.READ_EMPTY_ERROR));
			reader = new CsvTokenizer(line, 1, "\u00a7", format, dateFormat);
			finished = readFilterLine(reader, line);
			} while (!finished);
		}
	finished = false;

	// Files older than version 24 have these fields cleared, whatever was read, and are then saved
	// again in the current format further down.
	if (version < 24) {
		resetRequired = false;
		extraHeader = null;
		altName = null;
		hashValue = null;
		extraPayload = null;
		}
	// The subclass reads its own section next, at state 1, and has to stop just before the End
	// line checked below.
	readExtra(file, 1, version);
	
	// Anything other than an exact End line, including the end of the file, makes the whole load
	// fail, even after every field was read.
	line = file.readLine();
	if ((line == null) || (!line.equals("End")))
		throw new CsvException(0, 0, Localizer.get(Localizer.MISSING_END_ERROR));
	file.close();
	loaded = true;
	// The upgrade save runs after the file is closed; its boolean result is ignored, so the load
	// still returns true.
	if (version < 24)
		writeFile();
	return true;
	}

//------------------------------------------------------------------------------
/**
 * Save parameter setup to file, reporting a failure in a message dialog - object method
 * @param parentWindow parent of the error message dialog
 * @return true if file has been saved
 */

public boolean saveWithMessage(Callback parentWindow) {
	boolean saved;

	// When the save fails, writeFile has already put the reason in errorMessage, which the dialog
	// shows under the save-error text.
	saved = writeFile();
	if (!saved)
		new MessageDialog(Localizer.get(Localizer.OK_BUTTON), null, Localizer.get(Localizer.SAVE_ERROR_TEXT), 
			errorMessage, null, parentWindow);
	return saved;
	}

//------------------------------------------------------------------------------
/**
 * Save setup parameters to parameter file
 * @return true if write has been successful
 */
 
public boolean writeFile() {
	String separator;
	TextFile file;
	String line;
	String flagsLine;

	// The whole file is rewritten on each save. If opening fails, errorMessage gets the file's own
	// error text and nothing is written.
	file = new TextFile(fileName);
	if (!file.openWriteSecure()) {
		errorMessage = Localizer.get(Localizer.WRITE_OPEN_ERROR) + "\n" + file.getError();
		return false;
		}
	// The fields are separated by space, separator character, space; the pos + 2 offset in
	// readFilterLine depends on the space after the character.
	separator = " \u00a7 ";
	// The header writes its fields in the exact order readFile expects for version 24, with the
	// literal 24 right after the identifier. The encrypted password is written only when
	// pinVerified is set; otherwise a null field takes its place.
	line = CsvTokenizer.writeString(separator, "KWARE_Archive") + 24L + separator
			+ CsvTokenizer.writeDate(separator, baseDate) + getProductName() + separator + Messages.getLanguage() + separator  
			+ mode + separator + dataVersion + separator + deviceId + separator + deviceNo + separator  
			+ CsvTokenizer.writeBoolean(separator, flagA) + CsvTokenizer.writeString(separator, clientName) +
			CsvTokenizer.writeString(separator, accountNo) +
			CsvTokenizer.writeString(separator, subAccountNo) + counter + separator + CsvTokenizer.writeString(separator, sequenceNo) +
			CsvTokenizer.writeString(separator,  idCode) + CsvTokenizer.writeBoolean(separator, SortedIndexList.isNotified())+ 
			CsvTokenizer.writeBoolean(separator, authorized) + CsvTokenizer.writeBoolean(separator,  exported) 
			+ CsvTokenizer.writeString(separator, extraHeader) + CsvTokenizer.writeString(separator, expiryText) +
			CsvTokenizer.writeString(separator, licenseType) + CsvTokenizer.writeString(separator, altName) +
			CsvTokenizer.writeString(separator, checksum) + CsvTokenizer.writeString(separator, hashValue) + 
			CsvTokenizer.writeBoolean(separator, passwordVerified) + CsvTokenizer.writeBoolean(separator, pinVerified) +
			CsvTokenizer.writeString(separator, pinVerified ? encryptedPassword : null) + "\n";
	// The payload line is written only when the header is non-null, which is the same condition
	// readFile uses to decide whether to read it.
	if (extraHeader != null) 
		line += extraPayload + "\n";
	// The flags line holds flagsEnabled, the feature flags, then what the filter set writes, in
	// the same order readFile reads them back.
	flagsLine = CsvTokenizer.writeBoolean(separator, flagsEnabled) + CsvTokenizer.writeBooleanArray(separator, featureFlags) + 
			getFilterSet().unshownIndices(separator) + "\n";
	
	// The write order here is the file layout: header with its optional payload, flags line,
	// filter block, subclass section, End.
	try {
		file.write(line);
		file.write(flagsLine);
		writeFilters(file, separator);								
		writeExtra(file);
		file.write("End\n");
		file.close();
		}
	catch (FileException e) {
		// A failure part-way through returns false with the reason in errorMessage, for
		// saveWithMessage to show.
		errorMessage = Localizer.get(Localizer.WRITE_ERROR) + "\n" + e.getFullMessage();
		return false;
		}
	return true;
	}

//------------------------------------------------------------------------------
/*
 * Determine if application control password is required	*/
 
public boolean isPasswordRequired() {
	boolean answer;
	
	// A password is needed only when authorized is set and, in mode 1, an account number exists
	// or, in mode 0, altName is set; any other mode gives false.
	if ((mode == 1 && authorized && accountNo != null) || (mode == 0 && authorized && altName != null))
		answer = true;
	else
		answer = false;
	return answer;
	}

}
