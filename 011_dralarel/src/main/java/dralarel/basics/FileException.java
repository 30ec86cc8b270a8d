package dralarel.basics;

/**
* Dralarel file exception
*
*/

public class FileException extends Exception {

private TextFile file;
private int code;
private String fullMessage = null;
private int lineNumber = 0;

/**
* Exception for file problems.
*
* @param file Dralarel TextFile
* @param code Exception code
* @param text Message text
*/
public FileException (TextFile file,int code,String text) {

// super() leaves getMessage() null; the text is available only through getFullMessage().
super ();

this.file = file;
this.code = code;
// The message is built eagerly from the file's name; a null file throws here.
fullMessage =  Messages.localize("File: ","Datei: ") +
		this.file.fileName +
		"\n" + text;
// The line number is copied when the exception is created, so later reads do not change it.
lineNumber = this.file.getLineCount();
}

/**
* Returns the Dralarel file.
*
* @return Dralarel file
*/
public TextFile getFile () {
	return file;
}

/**
* Returns the exception code.
*
* @return Exception code
*/
public int getCode () {
	return code;
}

/**
* Get the full exception message including the file name.
*
* @return Exception message without line number
*/
public String getFullMessage () {
	return fullMessage;
}

/**
* Get the line number at the time of the exception.
*
* @return Line number
*/
public int getLineNumber () {
	return lineNumber;
}

}
