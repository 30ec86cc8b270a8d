package dralarel.geld;

/*******************************************************************************
 * A PayeeSource is the interface to a suggestion finder for possible payees.
 ******************************************************************************/
public interface PayeeSource {
	/**
	 * Returns the first match or null. nextSuggestion continues the same search and returns null
	 * at the end.
	 */
	String findSuggestions(String subString);
	
	String nextSuggestion();
}
