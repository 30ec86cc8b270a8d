package dralarel.basics;

//===========================================================================
/**
  This is a base class for tree nodes. The tree structure is kept in the list
  through the name of each node, which holds the key of its parent.

    A consequence of this tree structure is that any object can only appear once.
   This means, that the same thing in 2 or more places in a hierarchy needs to
   be represented by separate objects (e.g. by office 1 function A and office 2
   function A).
*/
public abstract class TreeNode2 extends ListItem
{
 /** The NAME is here used to point to the parent entry.*/
 public String name = null;

 /**
  * A new node starts active.
  */
 protected boolean active = true;

 public Object attachment = null;
 //===========================================================================
 /** Constructor to inheriting classes.  
 */
 protected TreeNode2(IdGenerator idg) {super(idg);}
 protected TreeNode2() {}
   
 //===========================================================================
 @Override
 protected void copyBase (ListItem source)
 {
  // Dates are copied into new DateValue objects so the copy does not share them; a null deleted
  // date stays null.
  startDate = new DateValue(source.startDate);
  lastDate = new DateValue(source.lastDate);
  endDate = source.endDate == null ? null :new DateValue(source.endDate);
  persistent = source.persistent;
  // The parent link and active flag are copied as well, so the copy sits at the same tree
  // position.
  name = ((TreeNode2)source).name;
  active = ((TreeNode2)source).active;  
 } // copyBase


 public boolean isActive()          {return active;} 
 public void    setActive(boolean b){active = b;}

 //===========================================================================
 // Key matching; rank 0 compares with the own key.
//===========================================================================
 @Override
 public int compareKey (int keyRank, Object value)
 {
  int result;
  // Rank 0 compares against the node's own key as a String, and other ranks go to the subclass.
  if (keyRank == 0) result = compareText(key, (String)value);
  else              result = compareFieldValue (keyRank, value);
  // A result of 9 means the rank is not supported, and that aborts.
  if (result == 9) this.log.abort ("Invalid key no. " + keyRank + " referenced");
  return result;
 } // compareKey

 
 //===========================================================================
 // Key access; rank 0 is the own key.
//===========================================================================
  @Override
  public Object keyFor(int rank)
 {
  // Ranks at or above getFieldCount() abort before any lookup.
  if (rank >= getFieldCount()) log.abort("Invalid key no. " + rank + " referenced in keyFor");
  return rank == 0 ? key : getField(rank);
 }  // keyFor
} // class
