package dralarel.general;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;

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
import dralarel.basics.SortedIndexList;
import dralarel.basics.Task;
import dralarel.basics.TextFile;

/** Application-specific data file manager.
  * Status codes: 0 = o.k., 1 = bad archive, 2 = too new, 3 = wrong product,
  * 4 = bad file, 5 = password mismatch.
  * @see DataLoader
*/
public abstract class DataManager {

  protected ProjectWorkspace database;           // Database adapted
  public Callback parentFrame;
/** Diagnostic object. */
  protected Diagnostics log = new Diagnostics("Data manager");
  protected Task session;
  protected String message;
  /**
   * Set only after a load that returned status 0; saveData refuses to write while it is false, so
   * a failed load cannot overwrite good data.
   */
  public static boolean dataLoaded = false;  // Ensure consistent data on last save
  /**
   * Static, so one lock covers every manager instance; each save entry point checks it first.
   */
  private static boolean locked = false;        // Data changes locked

/** Constructor taking database definition, window to be locked.
 *  @param db Data source / save definition
 *  @param f Viewer window to be locked
 */
  protected DataManager(ProjectWorkspace db, Callback f) {
    database = db;
    parentFrame = f;
  }

/** Lock session by any object from all data changes.
 */
  public static void lock() {
     locked = true;
  }

/** Lift the lock for all data changes. */
  public static void unlock() {
     locked = false;
  }

/** Lock activity query.
 *  @return Lock status
 */
  public static boolean isLocked() {
    return locked;
  }

/** getter for Message. 
 * @return message as String
 */
  protected String getMessage() {
    return message; 
  }


/** Run-time getter for load IndexLists (table).
 *  @return Select loaded records
 */
  protected abstract SortedIndexList [] getLoadRecords();

/** Run-time getter for save IndexLists (table).
 *  @return Select saved records
 */
  protected abstract SortedIndexList [] getSaveRecords();

/** Additional steps on finishing data load.
 */
  protected abstract void finishLoad();

/** Read in data archive.
 *  @param file Input file
 *  @return Status code
 */
  public int startLoad(TextFile file) {
    int status;
    file.useUtf8();
    // A missing or unopenable file gives status 4 without attempting to parse.
    if (file.exists() && file.openRead()) {
      status = loadArchive(file);
      if (status == 0)
        dataLoaded = true;
    } else {
      status = 4;
      message = Localizer.get(Localizer.ERROR_BAD_FILE);
    }
    return status; }

  /** Read in data archive.
 * @param file File input, archive containing backup
 * @return Status code
 */
  public int loadArchive(TextFile file) {
    return loadRecords(file, false);
  }

/** Read in data records, typically from backup.
 *  @param file Input file
 *  @param archive true to merge into the saved records instead of a plain load
 *  @return Status code, 0 if o.k.
 */
  public int loadRecords(TextFile file, boolean archive) {
    // The update and notify flags are captured here so a successful load can restore them; the
    // error paths return early and leave them as the load left them.
    boolean previousUpdate = SortedIndexList.isUpdated();
    boolean previousNotify = SortedIndexList.isNotified();
    message = null;
    // Stays -1 until a specific cause is known; the CsvException handler maps -1 to the generic
    // status 1 with a built message.
    int file_status = -1;
    file.forbidEof();
    NumberFormat nf = Formats.numberFormat();
    DateFormat df = Formats.dateFormat();
    String dataString;
    try {
      dataString = file.readLine();
      CsvTokenizer line = new CsvTokenizer(dataString, 1, "\u00a7", nf, df);
      String product = line.readString();
      // Product mismatch is checked first, and the status is set before throwing so the handler
      // keeps 3 and uses the exception reason.
      if (!product.equals(database.getProductName())) {
        file_status = 3;
        throw new CsvException(0, 0, Localizer.get(Localizer.ERROR_WRONG_PRODUCT)); 
        }
      int header_size = line.readInt();
      String version = "0.0.1";
      // Headers of size 2 or less carry no version and are treated as "0.0.1", which always passes
      // the compatibility check.
      if (header_size>2) version = line.readString();
      if (!isVersionCompatible(version)) {
        file_status = 2;
        throw new CsvException(file.getLineCount(), 0, Localizer.get(Localizer.ERROR_VERSION_TOO_NEW,
                               version, database.getProductName())); 
        }
      
      // Archive mode merges into the save lists and keeps the current dates and key; a plain load
      // replaces them from the header.
      if (archive) {
        SortedIndexList [] records = getSaveRecords();
        for (int i = 0; i<records.length; i++) {
          records[i].resetCounts();
          records[i].merge(file, database.fallbackDate);
          records[i].invalidate();
          }
      } else {
        database.lastDate = line.readDate();
        // Size 1 headers hold only lastDate, so the fallback date and key get defaults instead.
        if (header_size > 1) {
          database.fallbackDate = line.readDate();
          // These two ids are read only to advance the tokenizer past them.
          int id_no = line.readInt();
          int id_nr = line.readInt();
          database.appKey = line.readString();
        } else {
          database.fallbackDate = ProjectWorkspace.DEFAULT_DATE;
          database.appKey = "No definition";
        }
        SortedIndexList [] records = getLoadRecords();
        
        for (int i = 0; i<records.length; i++)
          records[i].load(file);
      }
      
      String s1 = file.readLine();
      CsvTokenizer l1 = new CsvTokenizer(s1, file.getLineCount(), "\u00a7", nf, df);
      String tag = l1.readString();
      int total = l1.readInt();
      int file_count = file.getLineCount();
      
      // The closing "-End" line must follow the last record, otherwise the whole load counts as a
      // bad archive (status 1).
      if (!tag.equals("-End"))
        throw new CsvException(file.getLineCount(), 0,
                               Localizer.get(Localizer.ERROR_MISSING_END));
      
      // finishLoad runs only for a plain load, after the end tag has been verified.
      if (!archive) finishLoad();
      file.close();
    } catch (CsvException e) {
      String info = e.getDetail();
      if (file_status < 0) {
        message = Localizer.get(Localizer.ERROR_LOAD_PREFIX) + e.getDescription();
        file_status = 1;
        if (info != null)
          message += "\n" + Localizer.get(Localizer.ERROR_DETAIL_PREFIX) + info;
        }
      else message = e.getReason();
      log.traceDebug(message);
      file.tryClose();
      return file_status;
      }
    catch (FileException f) {
      file.tryClose();
     	// File code 1 maps to status 1; line number 0 means the file was not found, otherwise it
     	// was locked.
     	if (f.getCode() == 1) {
        message = (f.getLineNumber() == 0) ? Localizer.get(Localizer.ERROR_FILE_NOT_FOUND)
                                           : Localizer.get(Localizer.ERROR_FILE_LOCKED);
      return file_status = 1; }
      else
        if (f.getCode() == 6) {
          message = Localizer.get(Localizer.ERROR_PASSWORD_ABORT);
          return file_status = 5; }
        else {
          message= Localizer.get( Localizer.ERROR_FILE_PREFIX) + "\n" + f.getFullMessage();
          return file_status = 4; }
      }
    if (!previousUpdate) SortedIndexList.clearUpdated();
    SortedIndexList.setNotified(previousNotify);
    return 0; }

/** Save (the whole) database to sync file.
 *  @param path New (or existing) folder validated 
 *  @return File path if o.k., null otherwise
 */
  public String getSyncSavePath (String path) {
    if (locked) {
      message = Localizer.get(Localizer.ERROR_LOCKED_SESSION);
      return null; }
    path = path + File.separator + database.getBaseName() + "_syncsav.txt";
    TextFile file = database.createFile(path, database.password);
    file.useUtf8();
    // The save runs only if opening for write succeeded, by short-circuit.
    if (dataLoaded && file.openWrite() && saveData(file)) return path;
    else {
      message = Localizer.get(Localizer.ERROR_SYNC_PREFIX) + "\n" + file.getError();
      return null; }
  }

/** Write data file, encrypted if a key is given.
 *  @param path Application data path
 *  @param key Encryption key, null for UTF-8 text
 *  @return true if o.k.
 */
  public boolean exportData(String path, String key) {
    if (locked) {
      message = Localizer.get(Localizer.ERROR_LOCKED_SESSION);
      return false; }
    path = path + File.separator + database.getBaseName() + "_data.kbk";
    TextFile file;
    if (key == null) file = new TextFile(path);
    else
      file = new EncryptedTextFile(path, key);
    file.useUtf8();
    // Written through a temporary file; a null key gives plain UTF-8 text, otherwise encrypted
    // output.
    boolean status = file.openTemp() && saveData(file);
    if (!status) {
      message = Localizer.get(Localizer.ERROR_SYNC_PREFIX) + "\n" + file.getError();
      return false; }
    return true;
  }

/** Save raw database to text file.
 *  @param path Application data path
 *  @return true if o.k.
 */
  public boolean saveDataFile (String path) {
    if (locked) {
      message = Localizer.get(Localizer.ERROR_LOCKED_SESSION);
      return false; }
    path = path + File.separator + database.getBaseName() + "_data.txt";
    TextFile file = database.createFile(path, database.password);
    file.useUtf8();
    if (dataLoaded && file.openWriteSecure() && saveData(file)) {
      // Only this save clears the global updated flag; the sync and encrypted saves leave it set.
      SortedIndexList.clearUpdated();
      return true; }
    else {
      message = Localizer.get(Localizer.ERROR_SYNC_PREFIX) + "\n" + file.getError();
      return false; }
  }

/** Save program data to file.
 *  @param file Output file
 *  @return true if written, false otherwise
 */
  private boolean saveData (TextFile file) {
    try {
      if (!dataLoaded) {
        message = "No save - data load never completed";
        log.traceDebug("No save - data load never completed");
        file.close();
        return false; }
      DateValue d = new DateValue();
      String delimiter = " \u00a7 ";


      log.debug("Starting data save to " + file.getPath());
      // A null fallback date is replaced before the header is written, so writeDate never receives
      // null.
      if (database.fallbackDate == null) database.fallbackDate = ProjectWorkspace.DEFAULT_DATE;
      
      // Header size 3 is written so the loader reads version, dates, ids and key back in the same
      // order.
      file.write(database.getProductName() + delimiter +
          3 + delimiter + database.getProductName() + delimiter + 
          CsvTokenizer.writeDate(delimiter, d) +
          CsvTokenizer.writeDate(delimiter, database.fallbackDate) + 
          AppMode.getMode() + delimiter + AppMode.getNumber() + delimiter +
          AppMode.getLabel() + " Nr. " + AppMode.getNumber() +
          " saved " + d.format() + " sync " +
          ((database.fallbackDate == null) ? "never" :
            (database.fallbackDate.compareTo(ProjectWorkspace.DEFAULT_DATE) == 0) ? "never" :
                database.fallbackDate.format()) + delimiter + "\n");
      // n counts lines: header plus each list's saved lines plus the end tag, e.g. 1 + 10 + 5 + 1
      // = 17 for two lists of 10 and 5.
      int n = 1;                              // Header line
      SortedIndexList [] records = getSaveRecords();
      for (int i = 0; i <records.length; i++)
        n += records[i].saveTo(file);
      
      ++n;                                    // Count close tag
      file.write("-End" + delimiter + n + delimiter); // Add close tag
      file.close();
      log.debug("Data saved: " + n + " records");
      return true; }
   catch (Exception e) {
     file.tryClose();
     // close() reports FileException without declaring it
     if (!(e instanceof FileException)) throw e;
     message= Localizer.get( Localizer.ERROR_SAVE_PREFIX) + "\n" + ((FileException) e).getFullMessage();
     return false; }
  }

public void showErrorDialog(Callback f) {
  new MessageDialog(Localizer.get(Localizer.TITLE_ERROR), null, Localizer.get(Localizer.BUTTON_OK), getMessage(), null, f); 
}

/** This method will check if a string in the format
 * "int.int.int" is compatible with "x.y.z" in the 
 * format "int.int.int" when compare the first two
 * positions
 * @param version A string in the format "int.int.int"
 * @return true / false if compatible
 * @throws CsvException if a version cannot be parsed
 */
  private boolean isVersionCompatible(String version) throws CsvException {
    // Only major and minor are compared; a newer saved major, or an equal major with a newer
    // minor, is incompatible, and the patch part is ignored.
    boolean compatible = true;
    try {
      String[] save_Version = version.split("\\.");
      String[] current_Version = database.getProductName().split("\\.");
      for (int i = 0; i<2; i++) {
        if (Integer.parseInt(save_Version[i]) > Integer.parseInt(current_Version[i])) {
          compatible = false;
          break;
        }
        else if (Integer.parseInt(save_Version[i]) < Integer.parseInt(current_Version[i])) break;
      }
      return compatible;
    } catch (Exception e) {
        throw new CsvException(0, 0,
              Localizer.get(Localizer.ERROR_VERSION_PARSE));
    }
  }
}
