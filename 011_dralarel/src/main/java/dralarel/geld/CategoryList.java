/*
 * Keeps categories as a tree on BaseTree, creating empty Category items when records are loaded,
 * and resolves a path of labels to a node, creating missing nodes on request.
 */
package dralarel.geld;

import java.util.Vector;

/** Account category list. */

class CategoryList extends dralarel.basics.BaseTree
{

CategoryList(int keysInUse)
{	super(keysInUse, Category.levelLimits);
}

@Override
	protected int getVersion()
{	return(1);
}

protected Category newEmptyItem()
{	return(new Category(null));
}

@Override
protected dralarel.basics.IdGenerator getKeyRegistry()
{	return(Category.typeKey);
}

@Override
public String toString()
{	return("Transaction category list items");
}

/**
 * Only key 2 is handled: it returns another record with the same parent and a label equal ignoring
 * case, or null; any other key returns null.
 */
public Category getItemAt(int key, Category args)
{	Category retval;
	
	retval = null;
	switch(key)
	{	case 2: retval = args.findSibling(null, this); break;
	}
	return(retval);
}

public dralarel.basics.ListItem getItemAt(int key, dralarel.basics.ListItem args)
{	return(getItemAt(key, (Category) args));
}

@Override
protected dralarel.basics.ListItem createItem()
{	return(newEmptyItem());
}

Category findOrCreatePath(String[] path, boolean create)
{	int i;
	int size;
	Category node, node2;
	dralarel.basics.SearchCursor cursor;

	size = path.length;
	// The walk starts at the first record that has no parent key under key 1.
	node = (Category) find(1, null);
	
	// Any blank component makes the whole lookup return null before the tree is searched.
	for (String aName : path)
	{	if (aName.trim().length() == 0) return null;
	}

	for (i = 0; i < size; i++)
	{	cursor = new dralarel.basics.SearchCursor();
		// The children of node are the records whose parent key equals node.key; labels must match
		// exactly, case included.
		for (node2 = (Category) searchFirst(1, cursor, node.key);
			 node2 != null;
			 node2 = (Category) next(cursor))
		{	if (path[i].equals(node2.categoryName)) break;
		}
		if (node2 != null) node = node2;

		else
		{	if (create)
			{	node = createChain(node, path, i);
			}
			else node = null;
			break;
		}
	}
	return node;
}

Category createChain(Category node, String[] path, int offset)
{	int i;
	int max;
	Category newNode;

	newNode = null;
	max = path.length;
	for (i = offset; i < max; i++)
	{	newNode = new Category();
		newNode.categoryName = path[offset];
		Registry.categories.combine(newNode, node);
	}
	return newNode;
}
	
public Category getAncestorAt(Category node, int height)
{	int i;
	Vector<Category> ancestors;
	Category top;
	
	ancestors = new Vector<Category>(5);
	top = node;

	ancestors.add(node);
	while (node.name != null)
	{	node = (Category) findRequired(0, node.name);
		ancestors.add(node);
	}
	
	// Example: for Power under Home under Root the ancestors are Power, Home, Root; height 0 gives
	// index 2 (Root), height 1 gives Home, and any height that leaves the index at 0 or below
	// returns node itself.
	i = ancestors.size() - height - 1;
	if (i > 0) top = (Category) ancestors.elementAt(i);
	return top;
}
	
}
