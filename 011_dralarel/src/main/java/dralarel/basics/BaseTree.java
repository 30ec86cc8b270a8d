package dralarel.basics;

/**
 * Tree kept in a sorted list: each node's name holds its parent's key, and a root has a null name.
 */
public abstract class BaseTree <T extends TreeNode2> extends SortedIndexList<T>
{
 public BaseTree(int alloc, int[] attributes)
 {
  super (alloc, attributes);
 } // ctor



 //=============================================================================
 // Add a node to the tree, given parent. This sets name.
 // This or the super class deletes must be used for maintenance.
//=============================================================================
 public void combine(T newNode, T parentNode)
 {
  // Only one root per list may be added here; a null parent on a non-empty list aborts.
  if (parentNode == null)
  {
   if (super.size() != 0) log.abort("Can't add root to existing tree");
   newNode.name = null;
  }
  else newNode.name = parentNode.key;

  // The parent link is set before adding, so the node is indexed under its parent from the start.
  super.add(newNode);
 } // combine


 //=============================================================================
 // Does child contain another node? 0: same node, 1: contained, -1: not contained.
//=============================================================================
 public int containsNode(T child, T adopted)
 {
  // Equal keys count as the same node, so this is checked before any walk of the subtree.
  if (child.key.compareTo(adopted.key) == 0) return 0; // The same node
  int result=-1;
  // A child whose key is not found yields a null iterator here, and the loop below would then
  // fail.
  TreeIterator it = childIterator(child);
  TreeNode2 searched;
  // The iterator also returns the start node, which the key check above has already ruled out.
  while ((searched = it.nextNode()) != null)
  {
   if (searched.key.compareTo(adopted.key) == 0)
   {
    result = 1;
    break;
   }
  }
  return result;
 } // containsNode

  

 //=============================================================================
 // Get an iterator for this tree or a root node.
// =============================================================================
 public TreeIterator childIterator (TreeNode2 node)
 {
  TreeNode2 searched;
  // A null node starts from the entry found by rank 1 with a null value, taken here as the root.
  if (node == null) searched = (TreeNode2)find(1, null);
  else              searched = (TreeNode2)find(0, node.key);
  // No matching node gives null, not an empty iterator; callers must check for it.
  if (searched == null) return null;
  return new TreeIterator (this, searched);
 } // childIterator


 //=============================================================================
 // Remove a node together with everything below it.
// This or the super class' deletes must be used for maintenance.
//=============================================================================
 @Override
 public void delete(T deleted)
 {
  // Queue every node of the subtree as a pending delete, then mark the list
  // as unsorted and changed.

  TreeIterator it = new TreeIterator(this, deleted);
  // The walk starts at the deleted node itself, so it is queued along with all its descendants.
  TreeNode2 node = it.nextNode();
  while (node != null)
  {
   // Nodes go into the front slots counted by pendingDeletes; the list is only marked unsorted
   // here.
   items[pendingDeletes] = node;
   pendingDeletes++;
   String name = node.key;
   log.debug("Deleting from tree " + name);
   addNamedEntry(name, node.endDate);
   node = it.nextNode();
  }
  // Clearing sorted forces a later re-sort, which is where the queued entries are dealt with.
  sorted = false;
  markChanged();

 } // delete
} // class
