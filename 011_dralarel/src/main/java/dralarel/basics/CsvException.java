package dralarel.basics;

// The following exception signals, that an input line could not be read.
public class CsvException extends Exception
{
 /**
  * Line and column are taken when the exception is thrown, so they show the reader's position at
  * the failure.
  */
 private int line=0, column=0;
 private String reason;
 /**
  * Detail is never set in this class, so getDetail returns null.
  */
 private String detail=null;

 public CsvException (int line0, int column0, String reason0)
 {
  line = line0;
  column = column0;
  reason = reason0;
 } // CsvException


//===========================================================================
/**
 * Get a detailled description of the problem caused for the exception.
 * @return The description
 */
//===========================================================================
 public String getDescription()
 {
  // Builds the position text from the message table with the reason on its own line below it.
  return Messages.get(Messages.CSV_POSITION, Integer.toString(line), Integer.toString(column)) + "\n" + reason;
 } // getDescription
 
 
//===========================================================================
/**
 * Get the reference of the line number of the file that is involved in the exception.
 * @return The line number
 */
//===========================================================================
 public int getLine()
 {
  return line;
 } // getLine


//===========================================================================
/**
 * Get the column in the file that is involved in the exception.
 * @return The column number
 */
//===========================================================================
 public int getColumn()
 {
  return column;
 } // getColumn
  
 
//===========================================================================
/**
 * Gets the reason of the exception as a string message.
 * @return The reason message
 */
//===========================================================================
 public String getReason()
 {
  return reason;
 } // getReason

 
//===========================================================================
/**
 * Get some further (technical) detail about the exception cause.
 * @return The detail message
 */
//===========================================================================
 public String getDetail()
 {
  return detail;
 } // getDetail  
 
 
} // class
