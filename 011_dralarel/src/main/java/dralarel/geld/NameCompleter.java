package dralarel.geld;

import dralarel.basics.SearchCursor;

/**
 * Supplies payee name completions by scanning the accounts registry with a lower-cased prefix.
 */
class NameCompleter implements PayeeSource {

    private SearchCursor search;
    private String prefix;

    final TransactionPanel owner;

    NameCompleter(TransactionPanel frame) {
        owner = frame;
        prefix = null;
    }

    @Override
    public String findSuggestions(String prefix) {
        // The prefix is lower-cased once so matchPrefix can compare case-insensitively; a null
        // prefix stays null.
        this.prefix = (prefix == null) ? null : prefix.toLowerCase();
        search = new SearchCursor();

        Payee current = (Payee) Registry.payees.searchLast(
                1, search, this.prefix);
        // Hidden payees are skipped so they are never offered as suggestions.
        while (current != null && current.hidden) {
            current = (Payee) Registry.payees.next(search);
        }

        return matchPrefix(current);
    }

    @Override
    public String nextSuggestion() {
        // Continues the cursor opened by findSuggestions, so that method must be called first.
        Payee current = (Payee) Registry.payees.next(search);
        while (current != null && current.hidden) {
            current = (Payee) Registry.payees.next(search);
        }

        return matchPrefix(current);
    }

    /**
     * Verify that the given object is a text matching the internal search
     * string and, if so, return its value, otherwise return null
     *
     * @param result The selected element
     * @return Its name, or null if no match
     */

    private String matchPrefix(Payee result) {

        if (result == null)
            return null;
        String payeeName = result.name;
        // The scan may go past the prefix range; a non-matching name ends the suggestions by
        // returning null.
        if (payeeName.toLowerCase().startsWith(prefix))
            return payeeName;
        else
            return null;
    }
}
