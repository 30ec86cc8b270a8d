package dralarel.basics;

import java.io.File;

/**
* Dralarel Text File with encryption
*
*/

public class EncryptedTextFile extends TextFile {

protected Cipher encryptor = null;

/**
* Constructor with file name.
* <p>
* This constructor requires a non-null password.
*
* @param name File name, absolute or relative (java runtime directory).
* @param pwd Encryption password
*/

public EncryptedTextFile (String name,String pwd) {
	super (name);
	// A null password aborts through the logger, which throws, so the Cipher below is never built
	// without one.
	if (pwd == null) logger.abort ("Invalid (null) password");
	encryptor = new Cipher (pwd);
}

/**
* Constructor with file name and base directory.
*
* @param dir Base directory.
* @param name File name, absolute or relative (java runtime directory).
* @param pwd Encryption password
*/
public EncryptedTextFile (String dir,String name,String pwd) {
	super (dir,name);
	if (pwd == null) logger.abort ("Invalid (null) password");
	encryptor = new Cipher (pwd);
}

/**
* Constructor with file reference.
*
* @param file File.
* @param pwd Encryption password
*/
public EncryptedTextFile (File file,String pwd) {
	super (file);
	if (pwd == null) logger.abort ("Invalid (null) password");
	encryptor = new Cipher (pwd);
}

/**
* Internal encryption.
*
* @param line Line to encode
* @return Encoded line
*/
@Override
protected String encode (String line) {
	if (encryptor == null) logger.abort ("Encryptor not set on encryption");
	// Each written string is encrypted on its own, so the text must be split the same way when it
	// is read back.
	return encryptor.encrypt (line);
}

/**
* Internal decryption.
*
* @param line Line to decode
* @return Decoded line
*/
@Override
protected String decode (String line) throws FileException {
	if (encryptor == null) logger.abort ("Encryptor not set on decryption");
	// readLine passes null at end of file, so decrypt must handle null; a line that this password
	// did not encrypt gives null too, which is code 6, not the end of the file.
	String text = encryptor.decrypt (line);
	if (text == null && line != null) throw new FileException (this,6,Messages.localize ("Wrong password","Falsches Passwort"));
	return text;
}

/**
* Prepare the encryptor for writing and open file for write.
*
*  @param mode Open mode (see TextFile)
*  @return  true: The file is opened.
*/
@Override
protected boolean openWriter (int mode) {
	if (encryptor == null) logger.abort ("Encryptor not set on open");
	// The cipher is prepared before the base open, whose backup renames and temp file come later;
	// mode 1 is used for writing, 0 for reading.
	encryptor.prepare (1,this);
	return super.openWriter (mode);
}

/**
* Prepare the encryptor for reading and open file for read.
*
*  @param mode Open mode (see TextFile)
*  @return  true: The file is opened.
*/
@Override
protected boolean openReader (int mode) {
	if (encryptor == null) logger.abort ("Encryptor not set on open");
	encryptor.prepare (0,this);
	return super.openReader (mode);
}


}
