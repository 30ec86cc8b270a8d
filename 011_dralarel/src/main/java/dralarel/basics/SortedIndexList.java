package dralarel.basics;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.ListIterator;
import java.util.Vector;

import lombok.SneakyThrows;

/**
 * A list of items kept sorted on several keys at once. Additions and deletions
 * are held as pending until the next access, when the indexes are re-sorted.
 * The list can be saved to, loaded from and merged with a text file.
 */

public abstract class SortedIndexList<T extends ListItem> 
{
	//------------------------------------------------------------------------
	// Change flags (static)
	//------------------------------------------------------------------------

	private static boolean		updated		= false;
	private static boolean		notified	= false;

	//------------------------------------------------------------------------
	// Instance data
	//------------------------------------------------------------------------

	protected Diagnostics		log;
	private int					capacity;
	private int					growth;
	private int					sortedCount;
	private int					pendingCount;
	/**
	 * Number of entries at the start of items[] that are pending deletion.
	 */
	protected int				pendingDeletes;
	private int					keyCount;
	private int					generation;
	protected boolean			sorted;
	/**
	 * Class name of the list: used for diagnostic purposes only.
	 */
	private String				className;
	/**
	 * Stores the type of each key: keys of type 1 or 3 are checked for
	 * uniqueness.
	 */
	private int[]				keyTypes;

	private SortIndex<T>		indexes[];
	protected ListItem			items[];
	private Vector				namedEntries;
	private int					counts[];
	private Vector				problems;
	int[]						solutions;

	//------------------------------------------------------------------------
	// Constructor
	//------------------------------------------------------------------------

	/**
	 * Construct the list.
	 * 
	 * @param numEntries initial capacity of the list, also used as the step by
	 * which it grows.
	 * @param newKeyTypes the type of each key.
	 */
	@SuppressWarnings("unchecked")
	public SortedIndexList(int numEntries, int[] newKeyTypes)
	{
		capacity = numEntries;
		growth = numEntries;
		keyCount = newKeyTypes.length;
		keyTypes = newKeyTypes;
		indexes = new SortIndex[keyCount];
		items = new ListItem[capacity];

		for (int i = 0; i < keyCount; ++i) 
		{
			indexes[i] = new SortIndex<T>(this);
			indexes[i].comparator = new ObjectComparator(i);
			indexes[i].entries = (T[]) new ListItem[capacity];
		}

		sortedCount = 0;
		sorted = false;
		pendingCount = 0;
		pendingDeletes = 0;
		className = getClass().getName();
		log = new Diagnostics(className, false);
		namedEntries = new Vector(10);
	}

	/**
	 * Add an entry to the list. The entry is held as pending until the list is
	 * next sorted.
	 * 
	 * @param value the entry to add.
	 */
	public void add(T value)
	{
		// Count after this add, pending entries included, so a full list grows before the slot at
		// sortedCount + pendingCount is written.
		int cnt = sortedCount + pendingCount + 1;

		if (cnt > capacity)
		{
			log.debug("List overflow on " + className + " " + capacity + " entries exceeded: list extended");
			grow(cnt);
		}

		// New entries go after the sorted block in every index; they are not ordered until sort()
		// runs, and items[] is left untouched.
		for (int i = 0; i < keyCount; ++i)
			indexes[i].entries[sortedCount + pendingCount] = value;

		++pendingCount;
		sorted = false;
		markChanged();
	}

	@SuppressWarnings("unchecked")
	private void grow(int required)
	{
		int newSize;

		// Grow in whole steps of the original size: capacity 10, growth 10, required 11 gives 20;
		// required 25 gives 30.
		for (newSize = capacity; newSize < required; newSize += growth)
			;

		T[] newItems;

		for (int i = 0; i < keyCount; ++i)
		{
			newItems = (T[]) new ListItem[newSize];

			// Only the first capacity slots exist in the old arrays; the rest of each new array
			// stays null.
			for (int j = 0; j < capacity; ++j)
			{
				newItems[j] = (T) indexes[i].entries[j];
			}

			indexes[i].entries = newItems;
		}

		ListItem[] newItemsTemp;
		newItemsTemp = new ListItem[newSize];

		// items[] grows with the indexes so delete() can still write at pendingDeletes once that
		// count passes the first capacity.
		for (int j = 0; j < capacity; ++j)
		{
			newItemsTemp[j] = items[j];
		}

		items = newItemsTemp;
		capacity = newSize;
	}

	/**
	 * Delete entry from the list. The deletion takes effect when the list is
	 * next sorted, and the entry's key is recorded as a named entry.
	 * 
	 * @param value the entry to delete.
	 */
	public void delete(T value)
	{
		// Pending deletions fill items[] from the start; nothing checks that the same item is not
		// queued twice, nor that pendingDeletes stays below capacity.
		items[pendingDeletes] = value;
		++pendingDeletes;
		sorted = false;
		markChanged();
		String key = value.key;
		log.debug("Deleting " + key);
		// The deleted item's key is kept as a named entry with its last date so a later merge can
		// tell it was removed here rather than never present.
		addNamedEntry(key, value.lastDate);
	}

	/**
	 * Run through the items marked as deleted, removing them from every key
	 * index. The items to be deleted are held at the <i>start</i> of items[]:
	 * see delete().
	 */
	private void applyDeletes()
	{
		int[] found;
		int n;

		found = new int[pendingDeletes];
		// Set before the searches because binarySearch() would otherwise call sort() again and
		// recurse back into this method.
		sorted = true;

		// The outer loop is over the key indices. A key match may belong to
		// another object, so step forward from the match until the object
		// being deleted is found.

		for (int i = 0; i < keyCount; i++)
		{
			for (int j = 0; j < pendingDeletes; j++)
			{
				// Positions are found for every pending delete before any slot is cleared, so the
				// searches run on an index with no null gaps in it.
				found[j] = binarySearch(i, items[j].keyFor(i), false);
				n = found[j];

				if (n >= 0)
				{
					// Several entries may share a key, so step forward from the first match until
					// the very object is reached; -1 if the end of the array comes first.
					while (indexes[i].entries[n] != items[j])
					{
						++n;

						if (n >= indexes[i].entries.length)
						{
							found[j] = -1;
							break;
						}

						found[j] = n;
					}
				}

				else
				{
					found[j] = -1;
				}
			}

			for (int j = 0; j < pendingDeletes; j++)
			{
				n = found[j];

				if (n >= 0)
				{
					// Cleared slots stay null until the next sort; the later sort and the
					// sortedCount decrement in sort() both depend on this.
					indexes[i].entries[n] = null;
				}
			}
		}
	}

	/**
	 * Sort every key index, then apply any pending deletions.
	 */
	private void sort()
	{
		// Pending adds join the sorted part before sorting, so every access afterwards sees them.
		sortedCount += pendingCount;
		pendingCount = 0;

		for (int i = 0; i < keyCount; ++i)
			Arrays.sort(indexes[i].entries, 0, sortedCount, indexes[i].comparator);

		sorted = true;
		// Bumped on every sort so open cursors can detect that positions have moved; next() aborts
		// on a mismatch.
		generation++;

		if (pendingDeletes > 0)
		{
			log.debug("Deletes waiting - will delete now");
			applyDeletes();

			// Re-sort after clearing the deleted slots, and only then shrink sortedCount by the
			// number of deletes, so the nulls fall beyond the live range.
			for (int i = 0; i < keyCount; ++i)
				Arrays.sort(indexes[i].entries, 0, sortedCount, indexes[i].comparator);

			sortedCount -= pendingDeletes;
			pendingDeletes = 0;
		}

		log.debug("List " + toString() + " sorted");
	}

	/**
	 * Start a sequential stream based on a particular key, returning the <i>
	 * first</i> matching item. Subsequent calls to next() stop at the end of
	 * the matching items.
	 * 
	 * @param index the index to use in retrieving the object.
	 * @param position the cursor to use in retrieving the object.
	 * @param key the key to search on.
	 * @return the first matching object, or NULL if the key is not found.
	 */
	public T searchFirst(int index, SearchCursor position, Object key)
	{
		// Exact cursors make next() stop at the first entry whose key differs from the search key.
		position.exact = true;

		return searchInternal(index, position, key, false);
	}

	/**
	 * Start sequential access to each item in the list using the given index.
	 * 
	 * @param index the index to use.
	 * @param cursor the cursor variable to be used for retrieving data.
	 * @return the first object in the list, or NULL if the list is empty.
	 */
	public T startScan(int index, SearchCursor cursor)
	{
		// Without a key the scan starts at position 0 and runs to sortedCount.
		cursor.exact = false;

		return searchInternal(index, cursor, null, true);
	}

	/**
	 * Start a sequential stream at the first item matching the key or, if none
	 * matches, at the first item following it.
	 * 
	 * @param index the index to access.
	 * @param position the cursor to be used for retrieving the object.
	 * @param key the key to search on.
	 * @return the first object found, or NULL if there is none.
	 */
	public T searchLast(int index, SearchCursor position, Object key)
	{
		// Not exact, so next() runs on past the matching items to the end of the list.
		position.exact = false;

		return searchInternal(index, position, key, true);
	}

	/**
	 * Start an iterator.
	 * 
	 * @param index the index to use in retrieving the object.
	 * @param position the cursor to use in retrieving the object.
	 * @param key the key to search on. This will be NULL if NOT searching by
	 * key.
	 * @param before if true and no item matches, start at the item following
	 * the key.
	 * @return the first object found, or NULL if the key is not found.
	 */
	@SuppressWarnings("unchecked")
	private T searchInternal(int index, SearchCursor position, Object key, boolean before)
	{
		T nextUp;

		// Sort first so the position found below is valid for the current generation.
		if (!sorted)
			sort();

		// Without a key, start from the first entry of the index.

		if (key != null)
		{
			position.position = binarySearch(index, key, before);

			if (position.position < 0)
			{
				// Marked done so callers can tell a missed search from an end-of-stream.
				position.done = true;
				position.current = null;

				return null;
			}
		}

		else
		{
			// An empty list still reads entries[0] here; that slot is null when nothing has ever
			// been sorted in, so null is returned.
			position.position = 0;
		}

		// The generation stamp lets next() detect a re-sort started after this search.
		position.generation = generation;
		position.keyIndex = index;
		position.current = indexes[position.keyIndex].entries[position.position];
		position.searchKey = key;
		nextUp = (T) position.current;

		return nextUp;
	}

	/**
	 * Retrieve the next item in the series.
	 * 
	 * @param position the cursor variable to be used for retrieving data.
	 * @return the next object in the list, or null if the end of the list (or
	 * of the matching items) has been reached.
	 */
	@SuppressWarnings("unchecked")
	public T next(SearchCursor position)
	{
		T nextUp;

		// Any add, delete or invalidate followed by an access re-sorts and shifts positions, so
		// continuing a read across it aborts.
		if (position.generation != generation)
			log.abort(className + " re-sorted during sequential read");

		++position.position;

		// Stops at sortedCount, not the array length, so slots beyond the live range are never
		// returned.
		if (position.position >= this.sortedCount)
		{
			position.done = true;

			return null;
		}

		if (position.exact)
		{
			// The end of an exact run returns null but leaves done false.
			if (indexes[position.keyIndex].entries[position.position].compareKey(position.keyIndex, position.searchKey) != 0)
			{
				return null;
			}
		}

		nextUp = (T) indexes[position.keyIndex].entries[position.position];

		return nextUp;
	}

	/**
	 * Find the position of the first object matching the key provided, using
	 * binary search.
	 * <p>
	 * Note that any results from the search are only valid <i>prior</i> to
	 * any calls being made to add() or delete(), as that may cause the array
	 * to be re-sorted (pushing the objects to different array locations).
	 * 
	 * @param index the index.
	 * @param key the key to search for.
	 * @param firstIfMatch if true and no item matches, return the position of
	 * the item following the key, if any.
	 * @return the position found. If no position is found, or the list is
	 * empty, a negative value is returned.
	 */
	private int binarySearch(int index, Object key, boolean firstIfMatch)
	{
		int lower;
		int upper;
		int pos;
		int result;
		boolean found = false;

		// Searching unsorted entries would give wrong positions, so a pending add or delete is
		// sorted in first.
		if (!sorted)
			sort();

		if (sortedCount == 0)
		{
			return -1;
		}

		upper = sortedCount - 1;
		lower = 0;

		do
		{
			// Written this way so lower + upper cannot overflow.
			pos = lower + (upper - lower) / 2;
			result = indexes[index].entries[pos].compareKey(index, key);

			// Only stop on a match when the previous entry does not match too.

			if (result == 0 && (pos == 0 || indexes[index].entries[pos - 1].compareKey(index, key) != 0))
			{
				found = true;

				break;
			}
			
			if (indexes[index].entries[pos].compareKey(index, key) < 0)
			{
				lower = pos + 1;
			}
			
			else
			{
				upper = pos - 1;
			}
		}
		
		while (upper >= lower);

		// With no match, result still holds the last comparison: if that entry sorts below the
		// key, step one on, then check that the result is still in range.
		if (!found && firstIfMatch)
		{
			if (result < 0)
				++pos;

			if (pos < sortedCount)
				found = true;
		}

		if (!found)
			pos = -1;

		return pos;
	}

	/**
	 * Find the first object matching the key provided.
	 * 
	 * @param index the index to search on.
	 * @param key the key to search for.
	 * @param firstIfMatch see binarySearch().
	 * @return the object found, or null if none is found.
	 */
	@SuppressWarnings("unchecked")
	private T findExact(int index, Object key, boolean firstIfMatch)
	{
		int pos = binarySearch(index, key, firstIfMatch);
		T nextUp;
	
		if (pos < 0)
		{
			nextUp = null;
		}
	
		else
		{			
			nextUp = (T) indexes[index].entries[pos];
		}

		return nextUp;
	}

	public T find(int index, Object key)
	{
		return findExact(index, key, false);
	}

	public T findRequired(int index, Object key)
	{
		T result = findExact(index, key, false);

		if (result == null)
		{
			// Aborts rather than returning null, so callers may use the result directly.
			log.abort("finda failure: Key used: " + index + " Value: " + key);
		}

		return result;
	}

	/**
	 * Get an item from a particular index position. The item returned is <i>
	 * read</i> only.
	 * 
	 * @param index index on which to search.
	 * @param position position within the index of the item required.
	 */
	@SuppressWarnings("unchecked")
	public T get(int index, int position)
	{
		if (!sorted)
			sort();

		if (index >= keyCount)
			log.abort("Reference to nonexistent key");

		// A negative position is not checked here.
		if (position >= sortedCount)
			log.abort("Invalid index " + position + " on index list " + index);

		return (T) indexes[index].entries[position];
	}

	public int size()
	{
		if (!sorted)
			sort();

		return sortedCount;
	}

	/**
	 * Get the position of a given search value within the list.
	 * 
	 * @param index the index to search by.
	 * @param value the item value to search for.
	 * @return the position, or -1 if not found.
	 */
	public int indexOf(int index, Object value)
	{
		return binarySearch(index, value, false);
	}

	/**
	 * Mark the list as invalid so it will be re-sorted before the next
	 * access.
	 */
	public void invalidate()
	{
		sorted = false;
		markChanged();
	}

	/**
	 * Set both the updated and the notified flags.
	 */
	public static synchronized void markChanged()
	{
		updated = true;
		notified = true;
	}

	/**
	 * Clear the updated flag.
	 */
	public static synchronized void clearUpdated()
	{
		updated = false;
	}

	/**
	 * Test whether a list has been updated since the flag was last cleared.
	 * 
	 * @return true if an update is pending.
	 */
	public static boolean isUpdated()
	{
		return updated;
	}

	/**
	 * Set whether changes should be notified.
	 */
	public static synchronized void setNotified(boolean set)
	{
		notified = set;
	}

	/**
	 * Clear the notified flag.
	 */
	public static synchronized void clearNotified()
	{
		notified = false;
	}

	/**
	 * Test the notified flag.
	 * 
	 * @return true if notification is pending.
	 */
	public static boolean isNotified()
	{
		return notified;
	}

	//------------------------------------------------------------------------
	// Named entries
	//------------------------------------------------------------------------

	/**
	 * Clear the list of named entries.
	 */
	public void clearNamedEntries()
	{
		namedEntries.clear();
	}

	/**
	 * Add a named entry to the stored names. The names are checked when a file
	 * is merged, to find items that were deleted here.
	 * 
	 * @param name the name to add. Should be unique, but this is not checked.
	 * @param key the date to associate with the name.
	 */
	public void addNamedEntry(String name, DateValue key)
	{
		namedEntries.add(new NamedEntry(this, name, key));
	}

	/**
	 * Find a named entry that matches the specified name.
	 * 
	 * @param name the name to match against.
	 * @return the entry found, or NULL if none is found.
	 */
	private NamedEntry findNamedEntry(String name)
	{
		ListIterator i = namedEntries.listIterator();
		NamedEntry entry;

		while (i.hasNext())
		{
			entry = (NamedEntry) i.next();

			if (entry.name.equals(name))
			{
				return entry;
			}
		}

		return null;
	}

	/**
	 * Check whether a named entry is listed.
	 * 
	 * @param name name to check for.
	 */
	private boolean hasNamedEntry(String name)
	{
		return findNamedEntry(name) != null;
	}

	//------------------------------------------------------------------------
	// Abstract methods
	//------------------------------------------------------------------------

	@Override
	public abstract String toString();

	/**
	 * @return a new, empty object of type T.
	 */
	protected abstract T createItem();

	/**
	 * Return the ID registry this list is linked to.
	 * @return the ID registry.
	 */
	protected abstract IdGenerator getKeyRegistry();

	/**
	 * Return the collection version this list is linked to.
	 * @return the collection version.
	 */
	protected abstract int getVersion();

	//------------------------------------------------------------------------
	// Load/save - general
	//------------------------------------------------------------------------

	/**
	 * Save the list to a file. A header line holding the version and the named
	 * entries is written first, then each item in the order of the first key,
	 * then a closing line.
	 * 
	 * @param file the file to save to.
	 * @return one plus the sum of the items' writeRecords() results, plus one for the
	 * closing line.
	 */
	public int saveTo(TextFile file)
	{
		// Fields are separated by a section sign with spaces around it; load() and merge() split
		// on the bare sign.
		String sep = " \u00a7 ";
		ListIterator i;
		String marker;
		T current;
		int cnt;
		NamedEntry entry;
		SearchCursor cursor;

		i = namedEntries.listIterator();
		// The header opens with "!" so load() and merge() expect a count after it, here the
		// version number.
		marker = "! " + sep + getVersion() + sep;

		while (i.hasNext())
		{
			entry = (NamedEntry) i.next();
			marker += entry.name + sep + CsvTokenizer.writeDateOrZero(sep, entry.key);
		}

		// The "%edel" token ends the named-entry list; load() stops reading names when it meets
		// it.
		file.write(marker + "%edel" + sep + "*** " + toString() + " ***\n");
		cursor = new SearchCursor();
		// Items are written in first-key order; the scan re-sorts the list if it is not already
		// sorted.
		current = startScan(0, cursor);
		cnt = 1;

		while (current != null)
		{
			marker = " + " + sep + CsvTokenizer.writeDateOrZero(sep, current.startDate) + CsvTokenizer.writeDateOrZero(sep, current.endDate)
					+ CsvTokenizer.writeDateOrZero(sep, current.lastDate) + CsvTokenizer.writeBoolean(sep, current.persistent)
					+ current.key + sep;
			cnt += current.writeRecords(sep, marker, file);
			current = next(cursor);
		}

		file.write("- " + sep + "\n");

		// The extra one counts the closing "-" line.
		return cnt + 1;
	}

	//------------------------------------------------------------------------
	// Load/save - object
	//------------------------------------------------------------------------

	/**
	 * Load the list from a file, adding each item read and recording each
	 * named entry with the key registry.
	 * 
	 * @param file the file to load the data from.
	 */
	@SneakyThrows
	public void load(TextFile file)
	{
		T item;
		String buffer;
		String sc;
		CsvTokenizer tokens;
		boolean haveList;
		NumberFormat format;
		DateFormat dateFormat;
		String marker;
		int version;
		int repeatCount;
		String nextId;

		item = null;
		format = Formats.numberFormat();
		dateFormat = Formats.dateFormat();
		buffer = file.readLine();
		sc = "\u00a7";
		tokens = new CsvTokenizer(buffer, file.getLineCount(), sc, format, dateFormat);
		marker = tokens.readString();

		// Only ":" or "!" may open a list file; anything else, or an empty file, is rejected.
		if (marker == null || !(marker.equals(":") || marker.equals("!")))
			throw new CsvException(file.getLineCount(), 1, "Invalid list start: no delete list found");

		// A "!" marker means the header carries a version number and every record
		// carries its dates, flag and key.

		haveList = marker.equals("!");
		// -1 marks a ":" file with no count; it is passed on to each item's readRecord().
		version = -1;

		if (haveList)
		{
			version = tokens.readInt();
		}

		// Check for named entries.

		while (tokens.hasMoreTokens())
		{
			nextId = tokens.readString();

			if (nextId.equals("%edel"))
				break;

			addNamedEntry(nextId, tokens.readTimestamp());

			// Ensure the ID for this name doesn't clash with any future issued.

			getKeyRegistry().recordId(nextId);
		}

		buffer = file.readLine();

		while (buffer != null)
		{
			tokens = new CsvTokenizer(buffer, file.getLineCount(), sc, format, dateFormat);
			marker = tokens.readString();

			// The "-" line, or the end of the file, ends the list.
			if (marker == null || marker.equals("-"))
			{
				break;
			}

			if (marker.equals("+"))
			{
				item = createItem();

				if (haveList)
				{
					item.startDate = tokens.readTimestamp();
					item.endDate = tokens.readTimestamp();
					item.lastDate = tokens.readTimestamp();
					item.persistent = tokens.readBoolean();
					item.key = tokens.readString();
				}

				item.readRecord(tokens, version, 0, file.getLineCount());
				// The item is added before initialize() runs, and stays pending until the next
				// access.
				add(item);
				item.initialize();
			}

			else if (marker.equals("."))
			{
				// A "." line continues the item read last, so it cannot come first.
				if (item == null)
				{
					throw new CsvException(file.getLineCount(), 1, "Invalid format: Subrecord before record");
				}

				repeatCount = 0;

				if (haveList)
					repeatCount = tokens.readInt();

				item.readRecord(tokens, version, repeatCount, file.getLineCount());
			}

			else
			{
				throw new CsvException(file.getLineCount(), 1, "Invalid format: Unrecognised control");
			}

			buffer = file.readLine();
		}
	}

	//------------------------------------------------------------------------
	// Merge routines
	//------------------------------------------------------------------------

	/**
	 * Reset the merge counters.
	 */
	public void resetCounts()
	{
		// Slot 0 counts records read, 1 items added, 2 items deleted, 3 items combined.
		counts = new int[4];

		for (int i = 0; i < counts.length; i++)
			counts[i] = 0;
	}

	public int[] getCounts()
	{
		return counts;
	}

	/**
	 * Check whether an item may be considered unique with reference to other
	 * items in the collection.
	 * 
	 * @param index index to search on.
	 * @param item the item to check.
	 * @return true if no other item clashes with it on the given key, false
	 * otherwise.
	 */
	protected final boolean isUnique(int index, T item)
	{
		return findDuplicate(index, item) == null;
	}

	/**
	 * Check whether an item may be considered unique in the collection.
	 * 
	 * @param index the index to check.
	 * @param item the item being checked.
	 * @param problem if non-null, receives the clashing item.
	 * @return true if unique, false otherwise.
	 */
	@SuppressWarnings("unchecked")
	private boolean checkKey(int index, ListItem item, MergeProblem problem)
	{
		ListItem dupe = findDuplicate(index, (T) item);

		if (problem != null)
			problem.existing = dupe;

		return dupe == null;
	}

	/**
	 * Test for the existence of another entry with the same key as the one
	 * given, for keys of a unique type.
	 * 
	 * @param index index to search on.
	 * @param item to look for.
	 * @return the other entry with that key, or NULL if none.
	 */
	protected T findDuplicate(int index, T item)
	{
		T dupe = null;

		// Only key types 1 and 3 must be unique; for other types any item passes.
		if (keyTypes[index] == 1 || keyTypes[index] == 3)
		{
			SearchCursor cursor = new SearchCursor();
			T test = searchFirst(index, cursor, item.keyFor(index));
			
			if (test != null)
			{
				// The first match may be the item itself, matched by key; then the next entry with
				// the same value is the clash.
				if (test.key.equals(item.key))
				{
					test = next(cursor);
					
					if (test != null)
						dupe = test;
				}
				
				else
				{
					dupe = test;
				}
			}
		}

		return dupe;
	}

	/**
	 * Validate an item.
	 * 
	 * @param item the item to validate.
	 * @return true if the item is valid, false otherwise.
	 */
	public boolean validate(T item)
	{
		return checkAllKeys(item, null);
	}

	/**
	 * Wrapper for checkAllKeys().
	 */
	private boolean checkProblem(MergeProblem problem)
	{
		return checkAllKeys(problem.item, problem);
	}

	/**
	 * Check the item against every key but the first, stopping at the first
	 * clash.
	 * 
	 * @return true if no key clashes.
	 */
	private boolean checkAllKeys(ListItem item, MergeProblem problem)
	{
		boolean yep;

		yep = true;

		// Starts at key 1, since key 0 is the item's own key and is matched in merge() instead.
		for (int i = 1; i < keyTypes.length; i++)
			if (!(yep = checkKey(i, item, problem)))
				break;

		return yep;
	}

	/**
	 * Determine whether an item replacing another may be deleted. The default
	 * implementation returns false.
	 * 
	 * @param item the item to check.
	 * @return true if the item may be deleted.
	 */
	protected boolean canDelete(T item)
	{
		return false;
	}

	/**
	 * Determine whether an item may be merged. The default implementation
	 * returns true.
	 * 
	 * @param item the item to check.
	 * @return true if the item may be merged.
	 */
	protected boolean isMergeable(T item)
	{
		return true;
	}

	/**
	 * Merge a text file into this collection. Conflicts are collected as
	 * problems to be resolved by resolveProblems().
	 * 
	 * @param file the file to read from.
	 * @param def the date against which item dates are compared.
	 * @throws FileException file i/o error.
	 * @throws CsvException invalid CSV format.
	 */
	public void merge(TextFile file, DateValue def) throws FileException, CsvException
	{
		String buffer;
		CsvTokenizer tokens;
		T item;
		T dupe;
		NumberFormat format;
		DateFormat dateFormat;
		int version;
		SearchCursor cursor;
		String marker;

		item = null;
		dupe = null;
		problems = new Vector(5);
		// One slot for each problem type 1 to 6, indexed directly by type; -1 means no stored
		// choice, so a dialog is shown.
		solutions = new int[7];

		for (int i = 0; i < solutions.length; ++i)
			solutions[i] = -1;

		format = Formats.numberFormat();
		dateFormat = Formats.dateFormat();

		new DateValue();

		// Mark every item as not seen.

		cursor = new SearchCursor();
		item = startScan(0, cursor);

		// Every stored item starts unseen; matches from the file set seen, and the rest are
		// checked after the read.
		while (item != null)
		{
			item.seen = false;
			item = next(cursor);
		}

		buffer = file.readLine();
		tokens = new CsvTokenizer(buffer, file.getLineCount(), "\u00a7", format, dateFormat);
		marker = tokens.readString();

		// Merge accepts only "!" files, because each record must carry its dates and key.
		if (marker == null || !marker.equals("!"))
			throw new CsvException(file.getLineCount(), 1, "Invalid list start: no delete list found");

		version = tokens.readInt();
		item = null;
		boolean skip = false;

		buffer = file.readLine();

		while (buffer != null)
		{
			tokens = new CsvTokenizer(buffer, file.getLineCount(), "\u00a7", format, dateFormat);
			marker = tokens.readString();

			if (marker == null || marker.equals("-"))
			{
				resolve(item, dupe, def);
				item = null;

				break;
			}

			if (marker.equals("+"))
			{
				counts[0]++;
				// Each "+" line first settles the record read before it; the "-" line settles the
				// last one.
				resolve(item, dupe, def);
				item = null;

				DateValue start = tokens.readTimestamp();
				DateValue end = tokens.readTimestamp();
				DateValue lastDate = tokens.readTimestamp();
				tokens.readBoolean();
				String key = tokens.readString();
				dupe = find(0, key);
				skip = false;

				if (dupe != null)
				{
					dupe.seen = true;

					// An equal last date means the stored copy already holds this record, so it is
					// skipped and its lines ignored.
					if (lastDate.compareDate(dupe.lastDate) == 0)
					{
						skip = true;

						if (!dupe.persistent)
							dupe.lastDate = null;
					}
				}

				if (!skip)
				{
					item = createItem();
					item.startDate = start;
					item.endDate = end;
					item.key = key;
					item.lastDate = lastDate;
					item.initialize();
					item.readRecord(tokens, version, 0, file.getLineCount());
				}
			}

			else if (marker.equals("."))
			{		
				if (!skip)
				{			
					if (item == null)
					{
						throw new CsvException(file.getLineCount(), 1, "Invalid format: Subrecord before record");
					}
	
					item.readRecord(tokens, version, tokens.readInt(), file.getLineCount());
				}
			}

			else
			{
				throw new CsvException(file.getLineCount(), 1, "Invalid format: Unrecognised control");
			}

			buffer = file.readLine();
		}

		resolve(item, dupe, def);

		// Raise problems for stored entries missing from the file whose end
		// date has passed.

		cursor = new SearchCursor();
		item = startScan(0, cursor);

		while (item != null)
		{
			// Items missing from the file are raised only once their end date is on or before def;
			// type 3 if their start lies after def, else type 6.
			if (!item.seen && item.endDate.compareTo(def) <= 0)
			{
				if (item.startDate.compareTo(def) > 0)
					addProblem(3, true, item);
				else
					addProblem(6, true, item);
			}

			item = next(cursor);
		}
	}

	/**
	 * Handle an item read from the file, either adding it, combining it with
	 * the matching stored item or raising a problem.
	 * 
	 * @param item if non-null, the item just read from the file.
	 * @param dupe if non-null, the matched object from the in-store list.
	 * @param def the date against which item dates are compared.
	 */
	private void resolve(T item, T dupe, DateValue def)
	{
		boolean validated;

		if (item == null)
			return;

		validated = true;

		if (dupe == null)
		{
			validated = validate(item);

			// Check via the named entries whether the item was deleted here.

			if (hasNamedEntry(item.key))
			{
				if (item.startDate.compareDate(def) > 0)
					addProblem(2, validated, item);
				else
					addProblem(6, validated, item);
			}

			else if (!validate(item))
			{
				addProblem(5, validated, item);
			}

			item.seen = true;
			// The item is added even when a problem was raised; it stays pending until the next
			// access.
			add(item);
			++counts[1];
		}

		else
		{
			// A stored non-persistent item gives a type 1 problem and loses its last date instead
			// of being combined.
			if (dupe.persistent)
			{
				if (!validate(item))
				{
					addProblem(4, false, item);

					return;
				}
			}

			else
			{
				addProblem(1, true, item);
				dupe.lastDate = null;
				return;
			}

			combine(dupe, item);
		}
	}

	/**
	 * Merge an item into an existing one.
	 * 
	 * @param existing the corresponding item in the in-store collection.
	 * @param update the item just read from the file.
	 */
	private void combine(T existing, T update)
	{
		existing.absorb(update);
		update.seen = true;
		update.lastDate = null;

		// A field count above one asks for a re-sort before the next access, as combined keys may
		// have moved.
		if (update.getFieldCount() > 1)
			invalidate();

		existing.finish();
		++counts[3];
	}

	/**
	 * Add a problem to the list.
	 * 
	 * @param type the type of problem raised.
	 * @param array the initial overridable flag of the problem.
	 * @param item the problem item.
	 */
	private void addProblem(int type, boolean array, T item)
	{
		MergeProblem prob;

		prob = new MergeProblem(this);
		prob.description = item.toString();
		prob.existing = null;
		prob.overridable = array;
		prob.type = type;
		prob.item = item;
		problems.add(prob);
	}

	/**
	 * Work through the problems raised by merge(), applying a stored solution
	 * where there is one, otherwise showing a dialog and returning.
	 * 
	 * @param run the task to run once no problems remain.
	 * @param note callback passed on to the dialogs.
	 */
	@SuppressWarnings("unchecked")
	public void resolveProblems(Task run, Callback note)
	{
		int[] buttonValues;
		String[] buttons;
		String[] dialogButtons;
		int temp;
		MergeProblem prob;
		String message = null;
		boolean complete = false;

		if (problems == null)
			log.abort("Invalid call to Sync UI");

		while (true)
		{
			complete = false;

			// Once the queue is empty it is cleared, so a second call without a new merge aborts,
			// and run is called.
			if (problems.isEmpty())
			{
				problems = null;
				run.run(0);

				return;
			}

			prob = (MergeProblem) problems.elementAt(0);
			problems.remove(0);
			buttonValues = null;
			buttons = null;
			message = null;
			// Both flags reset to true here, so the value passed to addProblem() is overwritten.
			prob.overridable = true;
			prob.skippable = true;

			switch (prob.type)
			{
			case 1:
				message = Messages.get(Messages.PROBLEM_EXISTING_REPLACED, prob.description);

				if (checkProblem(prob))
				{
					buttons = Messages.getList(Messages.OPTION_REPLACE, Messages.OPTION_SKIP);
					buttonValues = new int[] { 1, 0 };
				}

				else
				{
					buttons = Messages.getList(Messages.OPTION_EDIT_NOW, Messages.OPTION_EDIT_LATER, Messages.OPTION_SKIP);
					buttonValues = new int[] { 2, 3, 0 };
					prob.overridable = false;
				}

				break;

			case 2:
				message = Messages.get(Messages.PROBLEM_DELETED_RETURNED, prob.item.toString());

				if (isMergeable((T) prob.item))
				{
					if (checkProblem(prob))
					{
						buttons = Messages.getList(Messages.OPTION_ACCEPT, Messages.OPTION_DELETE);
						buttonValues = new int[] { 0, 6 };
					}

					else
					{
						buttons = Messages.getList(Messages.OPTION_EDIT_NOW, Messages.OPTION_EDIT_LATER, Messages.OPTION_DELETE);
						buttonValues = new int[] { 4, 5, 6 };
						prob.overridable = false;
					}
				}

				else
				{
					if (checkProblem(prob))
					{
						buttons = Messages.getList(Messages.OPTION_REPLACE);
						buttonValues = new int[] { 0 };
						prob.skippable = false;
					}

					else
					{
						buttons = Messages.getList(Messages.OPTION_EDIT_NOW, Messages.OPTION_EDIT_LATER);
						buttonValues = new int[] { 4, 5 };
						prob.skippable = false;
						prob.overridable = false;
					}
				}

				break;

			case 3:
				message = Messages.get(Messages.PROBLEM_MISSING_CURRENT, prob.description);

				if (isMergeable((T) prob.item))
				{
					buttons = Messages.getList(Messages.OPTION_SKIP, Messages.OPTION_DELETE);
					buttonValues = new int[] { 0, 6 };
				}

				else
				{
					buttons = Messages.getList(Messages.OPTION_SKIP);
					buttonValues = new int[] { 0 };
					prob.skippable = false;
				}

				break;

			case 4:
				message = Messages.get(Messages.PROBLEM_UPDATE_INVALID, prob.description);

				if (checkProblem(prob))
				{
					// A type 4 problem that no longer clashes is combined straight away with no
					// dialog.
					complete = true;
					combine(findRequired(0, prob.item.key), (T) prob.item);
				}

				else
				{
					buttons = Messages.getList(Messages.OPTION_EDIT_NOW, Messages.OPTION_EDIT_LATER, Messages.OPTION_SKIP,
							Messages.OPTION_REPLACE_EXISTING);
					buttonValues = new int[] { 2, 3, 0, 8 };
					prob.overridable = false;
				}

				break;

			case 5:
				message = Messages.get(Messages.PROBLEM_NEW_INVALID, prob.description);

				if (checkProblem(prob))
					complete = true;
				else if (isMergeable((T) prob.item))
				{
					buttons = Messages.getList(Messages.OPTION_EDIT_NOW, Messages.OPTION_EDIT_LATER, Messages.OPTION_DISCARD,
							Messages.OPTION_REPLACE_EXISTING);
					buttonValues = new int[] { 4, 5, 6, 7 };
					prob.overridable = false;
				}

				else
				{
					buttons = Messages.getList(Messages.OPTION_EDIT_NOW, Messages.OPTION_EDIT_LATER);
					buttonValues = new int[] { 4, 5 };
					prob.overridable = false;
					prob.skippable = false;
				}

				break;

			case 6:
				message = Messages.get(Messages.PROBLEM_MISSING_EXPIRED, prob.description);

				if (isMergeable((T) prob.item))
				{
					// Expired mergeable items are deleted with no prompt and counted as deletions.
					delete((T) prob.item);
					complete = true;
					++counts[2];
				}

				else
				{
					if (checkProblem(prob))
					{
						buttons = Messages.getList(Messages.OPTION_ACCEPT);
						buttonValues = new int[] { 0 };
						prob.skippable = false;
					}

					else
					{
						buttons = Messages.getList(Messages.OPTION_EDIT_NOW, Messages.OPTION_EDIT_LATER);
						buttonValues = new int[] { 4, 5 };
						prob.overridable = false;
						prob.skippable = false;
					}
				}

				break;

			default:
				log.abort("Invalid merge problem response");

				break;
			}

			if (!complete)
			{
				// A stored choice for this type is applied without a dialog; a false return means
				// an edit screen or message took control.
				temp = solutions[prob.type];

				if (temp >= 0)
				{
					if (!applySolution(prob, temp, new ProblemHandler(this, prob, run, (buttons.length == 1)
							? -buttonValues[0]
							: buttons.length, note)))
						return;
				}

				else
				{
					if (!prob.overridable)
						message += "\n" + Messages.get(Messages.NOT_OVERRIDABLE);

					if (!prob.skippable)
						message += "\n" + Messages.get(Messages.NOT_SKIPPABLE);

					message += "\n" + Messages.get(Messages.CHOOSE_PROMPT);
					dialogButtons = new String[] { null, null, Messages.get(Messages.CONTINUE_BUTTON) };
					Dialog dialog = new Dialog(dialogButtons, Messages.getList(Messages.MERGE_TITLE, Messages.CONFLICT_TITLE), null,
							Messages.get(Messages.OK_BUTTON), null,
							new ProblemHandler(this, prob, run, (buttons.length == 1) ? -buttonValues[0] : buttons.length,
									note), note);
					dialog.setText(0, message, 1);

					// With several options, offer a choice between them;
					// otherwise show the only option.

					if (buttons.length > 1)
					{
						dialog.setChoices(1, buttons, buttonValues[0], buttonValues);
						dialog.setButtonEnabled(2, false);
					}

					else
					{
						dialog.setText(1, Messages.get(Messages.ONLY_OPTION) + buttons[0], 1);
						dialog.setButtonEnabled(2, false);
					}

					dialog.show();

					// Returns after showing the dialog; its handler is expected to call back to
					// carry on with the remaining problems.
					return;
				}
			}
		}
	}

	/**
	 * Apply a solution to the current problem.
	 * 
	 * @param problem the problem to solve.
	 * @param solution the solution chosen.
	 * @param handler the handler that continues once the problem is dealt with.
	 * @return true if the next problem can be processed at once, false if
	 * control has passed to an edit screen or a dialog.
	 */
	@SuppressWarnings("unchecked")
	boolean applySolution(MergeProblem problem, int solution, ProblemHandler handler)
	{
		boolean complete = true;

		switch (solution)
		{
		
		// Do nothing
			
		case 0:
			break;

		// Replace
		
		case 1:
			combine(findRequired(0, problem.item.key), (T) problem.item);
			break;

		// Edit, then replace

		case 2:
			problem.item.showEditDialog(handler, this);
			// The edit is started, then the combine runs at once, so the item is combined in its
			// state at that point.
			combine(findRequired(0, problem.item.key), (T) problem.item);
			complete = false;
			break;

		case 3:
			if (canDelete((T) problem.item))
			{
				combine(findRequired(0, problem.item.key), (T) problem.item);
				break;
			}

			complete = false;
			new MessageDialog(null, Messages.get(Messages.MERGE_TITLE), Messages.get(Messages.OK_BUTTON),
					Messages.get(Messages.STILL_INVALID, problem.item.toString()), handler, handler.getListener());
			break;

		// Edit the new item

		case 4:
			problem.item.showEditDialog(handler, this);
			problem.item.finish();
			invalidate();
			complete = false;
			break;

		case 5:
			if (canDelete((T) problem.item))
			{
				combine(findRequired(0, problem.item.key), (T) problem.item);
				break;
			}

			complete = false;
			new MessageDialog(null, Messages.get(Messages.CONFLICT_TITLE), Messages.get(Messages.OK_BUTTON),
					Messages.get(Messages.STILL_INVALID, problem.item.toString()), handler, handler.getListener());
			break;

		// Delete
		
		case 6:
			delete((T) problem.item);
			++counts[2];
			break;

		// Delete the clashing item

		case 7:
			// Deletions are only pending, so validate() below may still find the clashing item
			// until the next sort.
			delete((T) problem.existing);

			if (!validate((T) problem.item))
			{
				complete = false;
				new MessageDialog(null, Messages.get(Messages.CONFLICT_TITLE), Messages.get(Messages.OK_BUTTON),
						Messages.get(Messages.STILL_INVALID, problem.item.toString()), handler, handler.getListener());
			}

			break;

		// Delete the clashing item, then replace

		case 8:
			delete((T) problem.existing);

			if (!validate((T) problem.item))
			{
				complete = false;
				new MessageDialog(null, Messages.get(Messages.CONFLICT_TITLE), Messages.get(Messages.OK_BUTTON),
						Messages.get(Messages.STILL_INVALID, problem.item.toString()), handler, handler.getListener());
				break;
			}

			combine(findRequired(0, problem.item.key), (T) problem.item);
			break;

		default:
			log.abort("Invalid solution " + solution + " for problem " + problem.type);
			break;
		}

		return complete;
	}

	/**
	 * Create a new item object: this should be overridden by any list that
	 * needs it.
	 * 
	 * @return the new item; the default implementation aborts and returns null.
	 */
	public ListItem newItem(Object taskName)
	{
		log.abort("New object: Override before use");
		
		return null;
	}
}
