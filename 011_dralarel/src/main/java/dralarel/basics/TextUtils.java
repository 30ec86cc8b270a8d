/*
 * Compares strings with null handling: two nulls are equal and one null is not; by default case
 * and surrounding spaces are ignored.
 */
package dralarel.basics;

//===========================================================================
public final class TextUtils
{
  //===========================================================================
  public static boolean textEquals(String s1, String s2)
 {
  return textEquals(s1, s2, false);
 } // textEquals
 
//===========================================================================
public static boolean textEquals(String s1, String s2, boolean caseful)
{
 boolean result;
 // Caseful mode does not trim, so "a " and "a" differ there but match otherwise.
 if (s1==null) result = s2 == null;
 else if (s2==null) result = false;
 else
  if (caseful) result = s1.equals(s2);
  else
   result = s1.trim().equalsIgnoreCase(s2.trim());
 return result;
} // textEquals

}
