package dralarel.basics;

/**
 * A name and date recorded by a list, for example when an item is deleted.
 */

final class NamedEntry
{
	//------------------------------------------------------------------------
	// Fields
	//------------------------------------------------------------------------

	String		name;
	/**
	 * The date recorded with the name, such as an item's last date at deletion; saveTo() writes
	 * it, or zero, after the name.
	 */
	DateValue	key;
	final SortedIndexList owner;

	//------------------------------------------------------------------------
	// Constructor
	//------------------------------------------------------------------------

	NamedEntry(SortedIndexList owner, String name, DateValue key)
	{
		this.owner = owner;
		this.name = name;
		this.key = key;
	}
}
