/*
 * Orders ListItem objects for sorting: null objects go last, then items compare by key string for
 * index 0, or by the item's own compareKey for any other key index.
 */
package dralarel.basics;

import java.util.Comparator;

//===========================================================================
/**
 * Compares list items on their key or on a key rank. Null items sort last.
 */
public class ObjectComparator implements Comparator
{
    private int keyIndex;
 Diagnostics log = new Diagnostics ("Sorter");
    protected ObjectComparator (int index)
    {
        keyIndex = index;
    } // ctor
    
    
    @Override
    public int compare (Object o1, Object o2)
   {
    int result;
    result = nullCompare (o1, o2);
    // 9 means neither object is null; a 9 coming back from compareKey means an invalid key index
    // and aborts.
    if (result == 9)
    {
     if (keyIndex == 0)
      result = compareStrings (((ListItem)o1).key, ((ListItem)o2).key);
     else
      result = ((ListItem)o1).compareKey (keyIndex, (ListItem)o2);
     if (result == 9)
      log.abort("Invalid object compare: Key used: " + keyIndex +
                    " Referenced 1: " + ((ListItem)o1).key + " / " + o1.toString() +
                    " Referenced 2: " + ((ListItem)o2).key + " / " + o2.toString());
    }
    return result;
   } // compare
    
    
    /**
     * Never equal to anything, including itself.
     */
    @Override
    public boolean equals (Object o1) {return false;} 	
	
    private int nullCompare (Object o1, Object o2)
    {
        if (o1 == null)
        {
         if (o2 == null) return 0;
         return 1;
        }
	  
        if (o2 == null) return -1;
	  
        return 9;
    } // nullCompare
    
    
    protected int compareStrings (String s1, String s2)
    {
        int result;
        // Null key strings sort first, unlike null objects; results are cut to -1, 0 or 1, e.g.
        // "abc" against "abd" gives -1.
        if (s1 == null) return s2 == null ? 0 : -1;
	  
        if (s2 == null) return 1;
	  
        result = s1.compareTo(s2);
        if (result != 0) result = result > 0 ? 1 : -1;
        return result;
    } // compareStrings

} // ObjectComparator
