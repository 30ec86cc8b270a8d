package dralarel.basics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Calendar;

import lombok.SneakyThrows;

/**
* Dralarel simple basic text file access
*
*/

public class TextFile {

/**
 * Every file gets its own logger, and misuse such as a double open or a bad mode aborts through
 * it.
 */
protected Diagnostics logger = new Diagnostics ("KFile");
private File file;
protected String fileName;
private BufferedWriter writer;
protected BufferedReader reader;
private Boolean writeMode;
private int lineCount = 0;
protected Charset charset = null;

private File tempFile = null;

private boolean secureMode = false;
private boolean endReached = false;
private boolean eofIsError = false;
private String error = null;
protected boolean closed = false;

/**
* Empty constructor for subclasses.
*/
protected TextFile () {
	writer = null;
	reader = null;
	writeMode = false;
}

/**
* Basic constructor with file name.
*
* @param name File name, absolute or relative (java runtime directory).
*/
public TextFile (String name) {
	file = new File (name);
	writer = null;
	reader = null;
	writeMode = false;
	fileName = file.getName ();
}

/**
* Constructor with file name and base directory.
*
* @param dir Base directory.
* @param name File name, absolute or relative (java runtime directory).
*/
public TextFile (String dir,String name) {
	file = new File (dir,name);
	writer = null;
	reader = null;
	writeMode = false;
	fileName = file.getName();
}

/**
* Constructor with file reference.
*
* @param f File.
*/
public TextFile (File f) {
	file = f;
	writer = null;
	reader = null;
	writeMode = false;
	fileName = file.getName();
}

/**
* Constructor with file reference and extension (if required).
*
* @param f File reference.
* @param ext Extension - must include the '.'
*/
public TextFile (File f,String ext) {
	String name = f.getAbsolutePath();
	int i = name.lastIndexOf('.');
	int j = name.lastIndexOf(File.separatorChar);
	String fx = null;
	// An extension counts only when the last dot lies after the last separator, so a dot in a
	// directory name is ignored. Example: "/a.b/c" with ".txt" becomes "/a.b/c.txt".
	if (i >= 0 && i >= j) fx = name.substring(i);
	// The comparison is exact and case-sensitive, so "x.TXT" with ".txt" becomes "x.TXT.txt".
	if (fx == null || fx.compareTo(ext) != 0) {
		name = name + ext;
		f = new File (name);
	}
	file = f;
	writer = null;
	reader = null;
	writeMode = false;
	fileName = file.getName();
}

/**
* Set file encoding.
* 
* @param enc Encoding name
*/
public void setEncoding (String enc) {
	// The charset is read only when a stream opens, so changing it on an open file would not take
	// effect; hence the abort.
	if (writer != null || reader != null) logger.abort ("Encoding set on open file");
	try {
		charset = Charset.forName (enc);
	}
	catch (Exception e) {
		logger.abort (e.getMessage());
	}
}

/**
* Set UTF-8 encoding.
*/
public void useUtf8 () {
	setEncoding ("UTF-8");
}

/**
* Internal encoding.
* <p>
* Overwritten for encryption.
*
* @param text Text to encode
* @return Encoded text
*/
protected String encode (String text) {
	return text;
}

/**
* Internal decoding.
* <p>
* Overwritten for encryption.
*
* @param text to be decoded
* @return Decoded text
*/
protected String decode (String text) throws FileException {
	return text;
}

/**
* Determines if file exists.
*
*  @return true: File exists,
*          false: No file set or file does not exist
*/
public boolean exists () {
	boolean ok = true;
	if (file == null || !file.exists()) ok = false;
	return ok;
}

/**
* Rename file.
* <p>
* The file name gets modified while the file path name is unchanged.
*
* @param newName New file name
*/
public void rename (String newName) {
	if (writer != null || reader != null) logger.abort ("Rename on open file forbidden");
	String name = file.getAbsolutePath();
	int i = name.lastIndexOf(File.separatorChar);
	// If no separator is found, i is -1 and the whole path is replaced by the new name.
	name = name.substring(0,i+1) + newName;
	File target = new File (name);
	// An existing target is deleted first; the result of delete is not checked, and the name
	// is updated only if renameTo succeeds.
	if (target.exists()) target.delete();
	if (file.renameTo(target)) {
		file = target;
		fileName = file.getName();
	}
}

/**
* Forbid regular EOF
* <p>
* The end of file will result in a forced close with an exception
*/
public void forbidEof () {
	setEofIsError (true);
}

/**
* Forbid regular EOF
* <p>
* The end of file will result in a forced close with an exception
* unless this condition is reset
*
* @param noeof End of file treated as error
*/
public void setEofIsError (boolean noeof) {
	// Only an open writer is rejected; the flag may be changed while reading.
	if (writer != null) logger.abort ("Illegal forbid EOF");
	eofIsError = noeof;
}

	/**
	* Derive backup and temporary file name.
	* <p>
	* An existing extension is split off before the name is derived.
	*
	*@param  mode 0: backup name (.bak), 1: numbered backup (_n.bak),
	*        2: dated version name, 3: temporary name (.tmp)
	*@return derived path name, null if it equals the file itself (modes 0 and 3)
	*/
	private String deriveFilename (int mode) {
		if (mode > 3) logger.abort ("Invalid mode for derive_filename");
		// if there is an extension, keep it out
		String name = file.getAbsolutePath();
		int i = name.lastIndexOf('.');
		int j = name.lastIndexOf(File.separatorChar);
		String fx = null;
		if (i >= 0 && i >= j) {
			fx = name.substring(i);
			name = name.substring(0,i);
		}
		if (mode == 0 || mode == 3) {
			name += ( mode == 0 ? ".bak" : ".tmp" );
			// make sure we are not about to delete the existing file
			if (file.getAbsolutePath().compareTo(name) == 0) name = null;
			return name;
		}
		// numbered names: the first one not yet existing is used
		if (mode == 2) {
			Calendar now = Calendar.getInstance();
			int day = now.get(Calendar.DATE);
			int month = now.get(Calendar.MONTH)+1;
			int year = now.get(Calendar.YEAR);
			// Example: "/d/report.txt" in mode 2 on the 5th of March 2024 gives
			// "/d/report-2024-03-05_V1.txt", or _V2 and so on if that name exists.
			name += ("-" + year + "-");
			if (month < 10) name += '0';
			name += (month + "-");
			if (day < 10) name += '0';
			name += (day + "");
			name += "_V";
		}
		else {
			// The numbered backup always uses ".bak", dropping the original extension: "/d/x.txt"
			// gives "/d/x_1.bak".
			fx = ".bak";
			name += "_";
		}
		int v = 1;
		// The loop ends only at the first free number; each step checks the file system, so the
		// name can be taken between this check and its use.
		while (true) {
			String fname = name + v;
			if (fx != null) fname += fx;
			File f = new File (fname);
			if (!f.exists()) {
				name = fname;
				return name;
			}
			v++;
		}
	}	

/**
* Open file for rewrite.
* <p>
* An existing file is overwritten.
*
* @return true: The file is opened.
*/
public boolean openWrite () {
	return openWriter (0);
}

/**
* Open file for append.
*
*/
public boolean openAppend () {
	return openWriter (1);
}

/**
* Open file for secure write.
* <p>
* The existing file is kept as ".bak" file and the data is first written
* to a temporary file. Upon regular close, the temporary file is renamed
* to the original file name.
*/
public boolean openWriteSecure () {
	// secureMode is never reset, so every later open of this object also writes to a temp file and
	// renames it on close.
	secureMode = true;
	return openWriter (2);
}

/**
* Open a new file named after the current date for write.
*/
public boolean openTemp () {
	return openWriter (4);
}

/**
* Open file for write.
*
*  @param mode 0: rewrite, 1: append, 2: keep existing file as backup,
*              3: keep existing file as numbered backup, 4: dated file name
*  @return  true: The file is opened.
*           false: The file could not be opened, see getError().
*/
protected boolean openWriter (int mode) {
	Boolean append = false;
	if (writer != null || reader != null) logger.abort ("Open twice on same write file");
	writeMode = true;
	switch (mode) {
		
		case 0:
			break;
			
		case 1:
			append = true;
			break;
			
		// Mode 2 moves the current file to ".bak" before writing. If deriveFilename returns null
		// (file already named .bak), the open fails.
		case 2: // must rotate
		if (file.exists()) {
			String t1 = deriveFilename(0);
			if (t1 == null) {
				error = Messages.get (Messages.RENAME_FAILED,fileName,fileName);
				return false;
			}
			File f1 = new File (t1);
			if (f1.exists() && !f1.delete()) {
				error = Messages.get (Messages.BACKUP_NOT_DELETED,f1.getName());
				return false;
			}
			if (!file.renameTo(f1)) {
				error = Messages.get (Messages.RENAME_FAILED,fileName,f1.getName());
				return false;
			}
		}
		break;
		
		// Numbered backups never overwrite older ones, because deriveFilename(1) picks a free
		// name.
		case 3: // numbered backup
		if (file.exists()) {
			String t2 = deriveFilename(1);
			File f2 = new File (t2);
			if (!file.renameTo(f2)) {
				error = Messages.get (Messages.RENAME_FAILED,fileName,f2.getName());
				return false;
			}
		}
		break;
		
		case 4: // derive file name for temporary files
		String name = deriveFilename (2);
		file = new File (name);
		break;
		
		default:
		logger.abort ("Invalid file open mode (write)");
	}
	// In secure mode the real target is kept in tempFile and the writer goes to the ".tmp" name;
	// close() renames it back.
	if (secureMode) {
		String temp = deriveFilename (3);
		tempFile = file;
		file = new File (temp);
	}
	try {
		if (charset == null) {
			// With no charset set, FileWriter uses the platform default encoding.
			FileWriter output = new FileWriter (file,append);
			writer = new BufferedWriter (output);
		}
		else {
			FileOutputStream writeFile = new FileOutputStream (file,append);
			OutputStreamWriter output = new OutputStreamWriter (writeFile,charset);
			writer = new BufferedWriter (output);
		}
	}
	catch (IOException e) {
		error = Messages.get (Messages.OPEN_WRITE_FAILED,fileName) + ":\n" + e.getMessage();
		return false;
	}
	return true;
}

/**
* Open file for read.
* 
*  @return  true: The existing file is opened.
*           false: The file could not be opened, see getError().
*/
public boolean openRead () {
	return openReader (10);
}

/**
* Open file for read.
*
* @param mode 10: read the file, 11: move the file to its backup name and read the backup
* @return true: The file is opened.
*/
protected boolean openReader (int mode) {
	lineCount = 0;

	if (writer != null || reader != null) logger.abort ("Open twice on same write file " + file.getName());
	writeMode = false;
	
	// Mode 11 reads the file under its backup name, so the original name is free for a new file
	// while the old contents are read.
	if (mode == 11 ) {
		String bak = deriveFilename (0);
		File f1 = new File (bak);
		if (f1.exists()) {
			if (!f1.delete()) {
				error = Messages.get (Messages.READ_BACKUP_NOT_DELETED,bak);
				return false;
			}
		}
		if (!file.renameTo(f1)) {
			error = Messages.get (Messages.READ_RENAME_FAILED,fileName,bak);
			return false;
		}
		file = f1;
	}

	try {
		if (charset == null) {
			FileReader input = new FileReader (file);
			reader = new BufferedReader (input);
		}
		else {
			FileInputStream readFile = new FileInputStream (file);
			InputStreamReader input = new InputStreamReader (readFile,charset);
			reader = new BufferedReader (input);
		}
	}
	catch (IOException e) {
		error = Messages.get (Messages.OPEN_READ_FAILED,fileName) + ":\n" + e.getMessage();
		return false;
	}
	endReached = false;
	return true;
}

/**
* Close the file.
* <p>
* In secure mode the temporary file is renamed to the original file name.
* Errors are thrown as FileException.
*/
@SneakyThrows
public void close () {
	BufferedWriter w;
	BufferedReader r;

	// writeMode is set by each open, so close() follows the branch of the stream opened last.
	if (writeMode) {
		if (writer != null) {
			w = writer;
			try {
				// The field is cleared before closing and restored on failure, so a failed close
				// can be retried and closeQuietly can tell the writer is still open.
				writer = null;
				w.close();
			}
			catch (IOException e) {
				String evt1 = "Close error on " + file + ":\n" +
							 e.getMessage();
				writer = w;
				throw new FileException (this,4,evt1);
			}
			if (secureMode) {
				// The rename happens only after a successful close, so the original file is
				// replaced only by a completely flushed temp file.
				if (!file.renameTo(tempFile)) {
					String evt1 = "Close error on " + file + ":\n" +
						"Secure close rename " + file.getName() +
						" to " + tempFile.getName();
					throw new FileException (this,5,evt1);
				}
				file = tempFile;
			}
		}
	}
	else {
		if (reader != null) {
			r = reader;
			reader = null;
			try {
				r.close();
			}
			catch (IOException e) {
				String evt1 = "Close error on " + file + ":\n" +
							 e.getMessage();
				reader = r;
				throw new FileException (this,4,evt1);
			}
		}
	}
}

/**
* Close the file and report errors as message instead of exception.
*
* @param oops Callback used for error messages, null for none
* @return true: file closed
*/
public boolean closeQuietly (Callback oops) {
	boolean ok = true;
	try {
		close();
	}
	catch (Exception e) {
		// close() reports FileException without declaring it
		if (!(e instanceof FileException)) throw e;
		ok = false;
		String evt = ((FileException) e).getFullMessage();
		// After a failed close the writer field is restored, so this tells the user that the file
		// is still open.
		if (writer != null) evt += ("\n" + Messages.get (Messages.WRITER_STILL_OPEN));
		if (oops != null) {
			MessageDialog dialog = new MessageDialog (Messages.get (Messages.CLOSE_DIALOG_KIND),
									null,Messages.get (Messages.CLOSE_ERROR_TITLE),evt,null,oops);
		}
		error = evt;
	}
	return ok;
}

/**
* Close the file ignoring secure mode.
*
* @return true: file closed without error
*/
public boolean tryClose () {
	boolean ok = true;
	try {
		// Close errors are only reported in the result, and both fields are always cleared; the
		// secure rename is skipped, so the data stays in the ".tmp" file.
		if (writer != null) writer.close();
		else if (reader != null) reader.close();
	}
	catch (IOException e) {
		ok = false;
	}
	reader = null;
	writer = null;
	return ok;
}

/**
* Read a line from the file.
* <p>
* If platform specific handling is required, then it can be realized
* with overwritten called methods.
*
*/
public String readLine () throws FileException {
	String line = "";
	if (writer != null) logger.abort ("Inconsistent use (R/W) on " + fileName);
	if (reader == null) throw new FileException (this,3,Messages.get (Messages.NOT_OPEN_FOR_READ));
	// Reading again after end of file is an error: the file is closed and code 2 is thrown.
	if (endReached) {
		String evt = Messages.get (Messages.READ_AFTER_END,Integer.toString(lineCount));
		close();
		throw new FileException (this,2,evt);
	}
	else {
		try {
			// The count is raised before the read, so at end of file it includes the failed read
			// and error messages report that line number.
			lineCount++;
			line = reader.readLine();
			// decode receives null at end of file, so an overriding decode must accept null.
			line = decode (line);
		}
		catch (EOFException e) {
			line = null;
		}
		catch (IOException e) {
			String evt = Messages.get (Messages.READ_ERROR,Integer.toString(lineCount),e.getLocalizedMessage());
			close ();
			throw new FileException (this,0,evt);
		}
	}
	if (line == null) {
		if (eofIsError) {
			String evt = Messages.get (Messages.UNEXPECTED_END,Integer.toString(lineCount));
			close();
			throw new FileException (this,1,evt);
		}
		else endReached = true;
	}
	return line;
}

/**
* Write a string to the file.
* <p>
* If platform specific handling is required, then it can be realized
* with overwritten called methods.
*
* 	@param  text 	The string to be written to the file
*/
public void write (String text) {
	if (writer == null || reader != null) logger.abort ("Invalid use (R/W) on " + file.getName());
	try {
		// No newline is added; callers include their own line endings.
		text = encode (text);
		writer.write (text);
	}
	catch (IOException e) {
		String message = "Write error: " + e.getMessage();
		logger.abort (message);
	}
}

/**
* Current line count
*
* @return Line count
*/
public int getLineCount () {
	return lineCount;
}

/**
* Error text
*
* @return Error text
*/
public String getError () {
	return error;
}

/**
* Path name of data file.
*
* @return Full path name of data file.
*/
public String getPath () {
	return file.getPath();
}

/**
* File name of data file.
*
* @return File name of data file.
*/
public String getName () {
	return file.getName();
}

}
