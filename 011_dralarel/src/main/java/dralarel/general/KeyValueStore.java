package dralarel.general;

/** Interface to an external key/value store that may be used to persist item 
 * categorisations.
 */
public interface KeyValueStore {
	/** Returns the window slot of the store, which is also its layout entry. */
	public int getWindowIndex();
	/** Writes the given key/value pair to the store.
	 * @param key
	 * @param value
	 */
	public void put (int key, Object value);
	/** Returns the list of keys held in the store.*/
	public int[] keys();
	/** Retrieves the value associated with the given key. 
	 * @param key The key to be retrieved.
	 * @return The value associated with that key. 
	 */
	public int get(int key);
}
