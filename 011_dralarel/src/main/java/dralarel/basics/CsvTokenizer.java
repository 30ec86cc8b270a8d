package dralarel.basics;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

//===========================================================================
/** This class extends StringTokenizer to read tokens based on separators encountered.
E.g. reading from an Excel file, where embedded separators are translated.
*/
public class CsvTokenizer extends StringTokenizer
{
 Diagnostics log = new Diagnostics ("KcsvToken");
 private String pending = null;
 private boolean commentLine = false;
 private String separator;
 private int column = 0; // The column, at which the pending token is.
 private int line = 0;
 Boolean flag = false;
 NumberFormat numberFormat;
 DateFormat dateFormat;

 
 /**
  * Set up for reading a line.
  * @param line0 The contents of the line
  * @param lineNum    The line number (for error messages)
  * @param sep   The separator token
  * @param numberFormat  The number format for reading numbers
  * @param dateFormat    The date format
  */
 public CsvTokenizer (String line0, int lineNum, String sep, NumberFormat numberFormat, DateFormat dateFormat)
 {
  // Separators come back as tokens too, so an empty field shows up as two separators in a row.
  super (line0, sep, true);
  this.numberFormat = numberFormat;
  this.dateFormat = dateFormat;
  separator = sep;
  line = lineNum; 
  // A line with no tokens at all is treated as a comment line, and every later read then throws.
  if (!this.hasMoreTokens())
  {
   commentLine = true;
   return;
  }
  
  // The first token is read ahead here; a blank line or one starting with a separator counts as a
  // comment line.
  pending = nextToken().trim();
  if (pending.length() == 0 || pending.equals(separator))
  {
   pending = null;
   commentLine = true;
   return;
  }
  // The column is 1-based, and it names the field held in pending.
  column = 1;
  // Each field must be followed by a separator; anything else means the tokenizer is out of step
  // and aborts.
  if (this.hasMoreTokens() // Next must be a separator
      && !nextToken().trim().equals(separator)) log.abort("Inconsistent token analysis");
 } // ctor


//===========================================================================

/**
 * Get a token (and check we got one if required)
 * @param optional    No error, if no token is found (returns null).
 * @return The token.
 * @throws CsvException - error semantics
 */
//===========================================================================
public String readToken (boolean optional)
 throws CsvException
 {
  String result;

  // Every read fails on a comment line, including optional ones.
  if (commentLine) throw new CsvException (line, column, "Unexpected comment line");
  // The field read ahead by the constructor is returned first, and the column is not advanced for
  // it.
  if (pending != null)
  {
   result = pending;
   pending = null;
  }
  else
  {
   // The column counts fields read, and is advanced first so error messages point at the field that failed.
   column ++;
   if (!this.hasMoreTokens())
   {
    if (!optional) throw new CsvException (line, column, "Unexpected EOL");
    result = null;
   }
   else
   {
    result = nextToken().trim();
    // A separator where a field was expected means an empty field; that is an error unless
    // optional, and then null.
    if (result.equals(separator))
    {
     if (!optional) throw new CsvException (line, column, "Unexpected empty field");
     result = null;
    }
    else
    {
     // A field of only blanks trims to empty and is treated like a missing field.
     if (result.length() == 0)
     {
      if (!optional) throw new CsvException (line, column, "Unexpected empty field");
      result = null;
     }
     // The separator after the field is consumed here, so the next call starts at the next field.
     if (this.hasMoreTokens() // Next must be a separator
         && !nextToken().trim().equals(separator)) log.abort("Inconsistent token analysis");
    }
   }
  }
  return result;
 } // readToken


//===========================================================================
/**
 * Read a token as a text, i.e. replacing embedded line feeds
 * @param optional    No error, if no token is found (returns null).
 * @return The token as modified text.
 * @throws CsvException - error semantics
 */
//===========================================================================
 public String readText(boolean optional)
 throws CsvException
 {
  String raw, result=null; 
  raw = readField (optional);
  if (raw != null)
   result = raw.replace("<br/>", "\n");
  return result;
 } // readText
 

 
//===========================================================================
/**
 * Read a string
 * @return The string read
 * @throws CsvException - error semantics
 */
//===========================================================================
 public String readString()
 throws CsvException
 {
  return readField(false);
 } // readString

 
//===========================================================================
/**
 * Read a string, restoring embedded separators
 * @param optional    No error, if no token is found (returns null).
 * @return  The string read
 * @throws CsvException - error semantics
 */
//===========================================================================
 public String readField (boolean optional)
 throws CsvException
 {
  String raw, result=null; 
  raw = readToken (optional);
  // Reverses writeString: each <sep/> marker becomes the untrimmed separator passed to the
  // constructor.
  if (raw != null)
   result = raw.replace("<sep/>", separator);
  return result;
 } // readField
 
 
//===========================================================================
/**
 * Read a date in the special CSV format. Special translations are encoded
 * (currently an "%bcal" token ahead, telling is was written with this program.
 * @return  The date read
 * @throws CsvException - error semantics
*/
//===========================================================================
 public DateValue readDate ()
 throws CsvException
 { 
  return readDate (false);
 } // readDate


//===========================================================================
/**
 * Read a date in the special CSV format. Special translations are encoded
 * (currently an "%bcal" token ahead, telling is was written with this program.
 * @param optional    No error, if no token is found (returns null).
 * @return  The date read
 * @throws CsvException - error semantics
*/
//===========================================================================
 public DateValue readDate (boolean optional)
 throws CsvException
 {
  String flag;
  DateValue result;

  // A written date takes two steps: a %bcal marker field, then DateValue reads its own fields from
  // this tokenizer.
  flag = readToken (optional);
  if (optional && flag == null) result = null;
  else
   // This date with %bcal
   if (flag == null || !flag.equals("%bcal")) throw new CsvException (line, column, "Invalid or absent date/time input");
   else result = new DateValue(this);
  return result;
 }  // readDate


//===========================================================================
/**
 * Read a date/time when given as a long (timestamp) in the file
 * @return  The date read or null
 * @throws CsvException - error semantics
*/
//===========================================================================
 public DateValue readTimestamp()
   throws CsvException
 {
  long millis;
  millis = readLong(false);
  // 0 stands for "no timestamp", so it reads back as null; a missing optional value cannot occur
  // here.
  return millis == 0 ? null : new DateValue(millis);
 } // readTimestamp
 

//===========================================================================
/**
 * Read an integer
 * @return  The integer
 * @throws CsvException - error semantics
*/
//===========================================================================
 public int readInt()
   throws CsvException
 {
  return readInt(false);
 } // readInt

 
//===========================================================================
/**
 * Read an integer
 * @param optional    No error, if no token is found (returns 0).
 * @return  The integer
 * @throws CsvException - error semantics
*/
//===========================================================================
public int readInt (boolean optional)
 throws CsvException
 {
  String integer;
  int result=0;

  integer = readToken (optional);
  // A missing optional field gives 0, which cannot be told apart from a written 0.
  if (integer != null)
   try
   { result = Integer.parseInt(integer); }
  catch (NumberFormatException e) {throw new CsvException (line, column, "Invalid integer: " + e.getMessage());}
  return result;
 } // readInt


//===========================================================================
/**
 * Read a long integer
 * @param optional    No error, if no token is found (returns 0).
 * @return  The long (0 if absent)
 * @throws CsvException - error semantics
*/
//===========================================================================
public long readLong (boolean optional)
 throws CsvException
 {
  String integer;
  long result=0;

  integer = readToken (optional);
  if (integer != null)
   try
   { result = Long.parseLong(integer); }
  catch (NumberFormatException e) {throw new CsvException (line, column, "Invalid long integer: " + e.getMessage());}
  return result;
 } // readLong

 
//===========================================================================
/**
 * Read a boolean
 * @return  The boolean
 * @throws CsvException - error semantics
*/
//===========================================================================
 public boolean readBoolean()
   throws CsvException
 {
  return readBoolean(false);
 } // readBoolean

 
//===========================================================================
/**
 * Read a boolean
 * @param optional    No error, if no token is found (returns false).
 * @return  The boolean
 * @throws CsvException - error semantics
*/
//===========================================================================
public boolean readBoolean (boolean optional)
 throws CsvException
 {
  String text;
  boolean result=false;

  text = readToken (optional);
  if (text != null) 
  {
   // Only t/true and f/false are accepted, case-sensitive; anything else throws.
   if (text.equals("t") || text.equals("true")) result=true;
   else
    if (text.equals("f") || text.equals("false")) result=false;
    else throw new CsvException (line, column, "Value not true/false");
  }
  return result;
 } // readBoolean

 
//===========================================================================
/**
 * Read a float.
 * @return  The float
 * @throws CsvException - error semantics
*/
//===========================================================================
 public float readFloat()
   throws CsvException
 {
  return readFloat(false);
 } // readFloat

 
//===========================================================================
/**
 * Read a float
 * @param optional    No error, if no token is found (returns 0).
 * @return  The float
 * @throws CsvException - error semantics
*/
//===========================================================================
 public float readFloat (boolean optional)
 throws CsvException
 {
  String text;
  float result=0;

  text = readToken (optional);
  if (text != null) 
   try
   { result = numberFormat.parse(text).floatValue(); }
   catch (ParseException e) {throw new CsvException (line, column, "Number format invalid");}
  return result;
 } // readFloat

 
//===========================================================================
/**
 * Read a list of items in the DRALAREL format.
 * @return  The (possibly empty) list of strings.
 * @throws CsvException - error semantics
*/
//===========================================================================
 public Vector<String> readList()
 throws CsvException
 {
  return readList(false);
 } // readList

 
//===========================================================================
/**
 * Read a list of items in the DRALAREL format.
 * @param optional    No error, if no token is found (returns null).
 * @return  The (possibly empty) list of strings.
 * @throws CsvException - error semantics
 */
//===========================================================================
 public Vector<String> readList(boolean optional)
 throws CsvException
 {
  Vector<String> list;
  String value;
  String flag;
  boolean ending = false;

  // A missing start marker gives null instead of an empty list, telling an absent list from an
  // empty one.
  flag = readField(optional);
  if (flag == null) list = null;
  else
   if (!flag.equals("%blist")) throw new CsvException(line, column, "List start not found");
   else
   {
    list = new Vector<String>(5);
    while (!ending)
    {
     // In optional mode an empty field adds a null element; reaching the end of line throws.
     value = readField(optional);
     // In non-optional mode a missing item throws, so a list must close with %elist on the same
     // line.
     if (value == null)
     {
      if (!this.hasMoreTokens()) throw new CsvException(line, column, "List end not found");
      list.add(value);
     }
     else
      if (value.equals ("%elist")) ending=true;
      else list.add(value);
    } // while
   } // If list start
  return list;
 } // readList

 
//===========================================================================
/**
 * Read an integer array as defined ("count=.. items")in the DRALAREL format.
 * @return  The array or null, if not count given.
 * @throws CsvException - error semantics
*/
//===========================================================================
 public int[] readIntArray()
   throws CsvException
 {
  return readIntArray(false);
 } // readIntArray

 
//===========================================================================
/**
 * Read an integer array as defined ("count=.. items")in the DRALAREL format.
 * @param optional    No error, if the count is zero (returns null).
 * @return  The array or null, if not count given.
 * @throws CsvException - error semantics
*/
//===========================================================================
 public int[] readIntArray (boolean optional)
 throws CsvException
 {
  int[] result = null;
  int count;

  // The count is always required, even when optional; only a zero count is excused by the optional
  // flag.
  count = readInt();
  // A count of zero gives null either way, matching how writeIntArray writes a null array.
  if (count == 0) {if (!optional) throw new CsvException(line, column, "Unexpected empty integer array");}
  else
  {
   result = new int[count];
   // Elements are read as optional, so missing ones become 0 while the array keeps its full
   // length.
   for (int i=0; i < count; i++) result[i] = readInt(true);
  } // non-Zero count
  return result;
 } // readIntArray
  
 
//===========================================================================
/**
 * Read a boolean array as defined ("count=.. items")in the DRALAREL format.
 * @return  The array or null, if not count given.
 * @throws CsvException - error semantics
*/
//===========================================================================
 public boolean[] readBooleanArray()
   throws CsvException
 {
  return readBooleanArray(false);
 } // readBooleanArray
 
 
//===========================================================================
/**
 * Read a boolean array as defined ("count=.. items")in the DRALAREL format.
 * @param optional    No error, if the count is zero (returns null).
 * @return  The array or null, if not count given.
 * @throws CsvException - error semantics
*/
//===========================================================================
 public boolean[] readBooleanArray (boolean optional)
 throws CsvException
 {
  boolean[] result = null;
  int count;

  count = readInt();
  if (count == 0) {if (!optional) throw new CsvException(line, column, "Unexpected empty boolean array");}
  else
  {
   result = new boolean[count];
   // Missing elements are read as false.
   for (int i=0; i < count; i++) result[i] = readBoolean(true);
  } // non-Zero count
  return result;
 } // readBooleanArray

 
//===============DATE PROCESSING OUTPUT=======================================
// These functions write SINGLE fields of particular types and return the string
// that is to be added to the file.
// These write methods are static, because they have nothing to do with the
// internal tokenisation - that just has to be in step with the write() calls.
//===========================================================================
/**
 * Write a date/time field with a null check and returns the string to be output.
 * @param separator  The separator
 * @param date    The date/time to write
 * @return The string to be output
*/
//===========================================================================
 public static String writeDate (String separator, DateValue date)
 {
  String result;
  
  // Null writes just the separator, giving an empty field that readDate rejects unless optional.
  if (date == null) result = separator;
  else result = date.format(separator);
  return result;
 } // writeDate


//===========================================================================
/**
 * Write a date/time field with a null check and returns the string to be output,
 * replacing nulls by "0".
 * @param separator  The separator
 * @param date    The date/time to write
 * @return Separator or a zero date followed by the separator
*/
//===========================================================================
public static String writeDateOrZero (String separator, DateValue date)
{
  String result;
  // Null writes as 0, which reads back as no date in readTimestamp.
  if (date == null) result="0" + separator;
  else result = date.formatOrZero(separator);
  return result; 
} // writeDateOrZero

 
//===============STRING PROCESSING OUTPUT=====================================
 
//===========================================================================
/**
 * Write a string field with a null check and returns the string to be output.
 * Replaces the separator character in the data values by a special token.
 * @param separator  The separator
 * @param value    The string to write
 * @return The string to be output
*/
//===========================================================================
 public static String writeString (String separator, String value)
 {
  String result,s;
  
  if (value == null) result = separator;
  else
  {
   // The separator is trimmed before replacing, so a separator with spaces such as " ; " still
   // hides a bare ";" in the data.
   s=separator.trim();
   value = value.replace(s, "<sep/>");
   result = value + separator;
  }
  return result;
 } // writeString

 
//===========================================================================
/**
 * Write a text field with a null check and returns the string to be output.
 * Replaces line feeds by a special token and writes any embedded separators
 * as an XML-like token.
 * @param separator  The separator
 * @param value    The string to write
 * @return The string to be output
*/
//===========================================================================
 public static String writeText (String separator, String value)
 {
  if (value != null) value = value.replace("\n", "<br/>");
  // Line feeds are replaced first, then separators inside writeString; readText undoes this in the
  // reverse order.
  return writeString(separator, value);
}  // writeText

 
//===============LIST PROCESSING OUTPUT=======================================
 
//===========================================================================
/**
 * Write a list field with a null check and returns the string to be output.
 * Preserves embedded separators by replacing them.
 * @param separator  The separator
 * @param list    The list
 * @return The string to be output
*/
//===========================================================================
 public static String writeList (String separator, Vector<String> list)
 {
  String result,l;
  String item;
  
  if (list == null) result = separator;
  else
  {
   // Layout: %blist, each item, %elist, each followed by a separator. A null list is one empty
   // field, which reads back as null.
   l =  "%blist" + separator;
   ListIterator<String> li = list.listIterator();
   while (li.hasNext())
   {
    item = li.next();
    // A null item writes an empty field, which readList(true) reads back as a null element.
    l = l + writeString(separator, item);
   }
   result = l + "%elist" + separator;
  }
  return result;
 } // writeList


//================NUMBER PROCESSING OUTPUT====================================

 //===========================================================================
/**
 * Write an integer field with a null (i.e. possibly size-less) check and returns
 * the string to be output.
 * Returns the separator meaning size = 0.
 * @param separator  The separator
 * @param ints    The array of integers
 * @return The string to be output. If none, a sie=0 and separator.
*/
//===========================================================================
 public static String writeIntArray (String separator, int[] ints)
 {
  String result,l,f1;
  
  // Null and empty arrays both write "0", so both read back as null.
  if (ints == null) result = "0" + separator;
  else
  {
   f1 = Integer.toString (ints.length);
   // Example: {4,7} with ";" gives "2;4;7;" with the count first.
   l =  f1 + separator; // Size
   for (int i=0; i < ints.length; i++)
    l = l + Integer.toString(ints[i]) + separator;
   result = l;
  }
  return result;
 }  // writeIntArray

 
//===========================================================================
/**
 * Write a boolean array field with a null (i.e. possibly size-less) check and returns
 * the string to be output.
 * Returns the size = 0.
 * @param separator  The separator
 * @param booleans true/false array
 * @return The string to be output. If none, a size=0 only.
*/
//===========================================================================
 public static String writeBooleanArray (String separator, boolean[] booleans)
 {
  String result,l,bl;
  
  if (booleans == null) result = "0" + separator;
  else
  {
   l =  Integer.toString (booleans.length) + separator; // Size
   for (int i=0; i < booleans.length; i++)
   {
    // Uses the short forms that readBoolean accepts.
    bl = (booleans[i] ? "t":"f");
    l = l + bl + separator;
   }
   result = l;
  }
  return result;
 }  // writeBooleanArray

 
//===========================================================================
/**
 * Write a boolean field.
 * @param separator  The separator
 * @param value    A true/false values
 * @return The string to be output.
*/
//===========================================================================
 public static String writeBoolean (String separator, boolean value)
 {
  return (value ? "t":"f") + separator;
 }  // writeBoolean

 
//===============Positoning functions========================================
 
//===========================================================================
/** Current column for reading fields. */
 public int getColumn() {return column;}

 
//===========================================================================
/** Current line for reading fields. */
 public int getLine() {return line;}

} // class
