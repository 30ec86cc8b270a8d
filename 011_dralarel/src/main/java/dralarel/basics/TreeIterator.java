package dralarel.basics;

import java.util.Vector;

//===========================================================================
/** This class provides a way for traversing a tree built in a list using "name".
    There may be several trees in a list.
    Each run of the iterator starts at a non-null node and iterates over the
    tree showing the descendants of that object.

    There may be orphaned object not linked from any node.
*/
public class TreeIterator
{
 /**
  * Depth-first walk driven by the parent-key index: each stacked cursor is an open child search at
  * one level.
  */
 final BaseTree tree;
 private SearchCursor current;
 private TreeNode2 node;
 private Vector<SearchCursor> stack;
 private int depth, lastDepth;

 /** This iterator iterates on the next level of a tree in the list.
     @param    list   The tree to be searched.
     @param    target The first node we want to process. This and then the
                      children of each will be retrieved (depth first)
 */
 TreeIterator (BaseTree list, TreeNode2 target)
 {
  tree = list;
  stack = new Vector<SearchCursor>(5);
  node = target;
  depth = 0;
  lastDepth = 0;
  current=null;
 } // ctor

 //==========================================================================
 /** Returns the next search item or null. */
 public TreeNode2 nextNode()
 {
  TreeNode2 result, continuation;
  // The level reported by getLevel is the depth before this call moves on, so it belongs to the
  // node returned.
  lastDepth=depth;
  if (node==null)
   return null;
  else
   if (current != null) stack.add(current);
   // The depth grows on every call and shrinks only when unwinding, so getLevel counts levels
   // below the start node.
   depth++;
   current = new SearchCursor();
   // Looks for the first child of the current node, meaning entries whose rank-1 key equals its
   // key.
   continuation = (TreeNode2)tree.searchFirst(1, current, node.key);
   if (continuation == null)
   { // Nothing left down this path?
    while (true)
    {
     // An empty stack means every level is done: the last node is returned and the walk ends with
     // null afterwards.
     if (stack.isEmpty())
     {
      result = node;
      node = null;
      return result;
     }
     current = stack.lastElement();
     stack.remove(current);
     depth--;
     // Moves to the next sibling at the parent level; when there is none, the loop unwinds one
     // more level.
     continuation = (TreeNode2)tree.next(current);
     if(continuation != null)
     {
      result=node;
      node=continuation;
      return result;
     }
    } // while unwinding the stack.
   }
   else
   { // Go down tree depth-first.
    // The node is returned before its first child, so output is in preorder with parents ahead of
    // descendants.
    result=node;
    node = continuation;
    return result;
   }
 } // nextNode

 //=========================================================================
 /** After a nextNode call, this tells, which level was reached. 0 for top item. */
 public int getLevel()
 {
  return lastDepth;
 } // getLevel
} // class
