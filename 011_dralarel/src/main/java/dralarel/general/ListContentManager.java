package dralarel.general;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ListIterator;
import java.util.Vector;

import dralarel.basics.Callback;
import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.DateValue;
import dralarel.basics.Diagnostics;
import dralarel.basics.Dialog;
import dralarel.basics.Formats;
import dralarel.basics.MessageDialog;
import dralarel.basics.RangeValue;
import dralarel.basics.SearchCursor;
import dralarel.basics.Task;

/**
 * Interface to handle positive and negative filters on data. An instance of
 * {@link ListContentManager} loads associated filters from the persistent
 * settings and saves any filter modifications to them.
 * <p/>
 * Information from all filters is always concatenated using the AND logic,
 * i.e. within a matching set, no filter can reject a record submitted for
 * acceptance, and a record is accepted if all filters in the current matching
 * set agree.
 * <p/>
 * This class offers methods to initialise and check all filters in this set,
 * and to add or delete filters.
 * <p/>
 * This class also handles custom filters and their persistent storage and
 * retrieval. A prompt is available to access all available filters.
 */
public abstract class ListContentManager {
  
  /**
   * Local diagnostics object
   */
  Diagnostics log = new Diagnostics("List content manager");
  
  /**
   * Handle to access the metadata of the data (to access field names, to
   * handle custom field definitions and many more)
   */
  private Option options;
  
  /**
   * Storage key
   */
  String storageKey;
  
  /**
   * Optional persistent storing of custom filters
   */
  SettingsBase store = null;
  
  /**
   * Filter data.
   */
  public CustomFieldList filter;

  /**
   * Current callback
   */
  public Callback context;
  
  /**
   * Sets the current application context
   * 
   * @param context Current context
   */
  public void setContext( Callback context) {
    this.context = context;
  }
  
  /**
   * Filter lists. The filter list provides a selection of filters normally
   * independent of database fields. See {@link FilterItem} for details.
   */
  Vector<FilterItem> filters = new Vector<FilterItem>(5);

  /**
   * These fields define a set of actions to be carried out on an update.
   * 
   * @see #applyAction(int, Posting, boolean, Task)
   */
  private final int ACTION_IGNORE = 0;

  private final int ACTION_ADD = 1;

  private final int ACTION_REPLACE = 2;

  /**
   * Creates a set of filters, loading them from storage if a key is given.
   * 
   * @param callback
   *          current application context
   * @param option
   *          handle to access field definitions
   * @param settingsKey
   *          key to persistent data; if null, the entries are not persisted
   * @param settings
   *          settings storage implementation
   */
  protected ListContentManager( Callback callback, 
                                Option option,
                                String settingsKey,
                                SettingsBase settings) {
    // The constructor fills these fields before loading, because loadRules reads options and
    // pruneStaleRules reads store and storageKey.
    context = callback;
    options = option;
    storageKey = settingsKey;
    store = settings;
    if( storageKey != null) {
      // Rules load before filters, and stale rules are pruned only after both lists exist. This
      // keeps each in-memory list aligned by index with its stored vector.
      filter = loadRules();
      filters = loadFilters();
      pruneStaleRules();
    } else {
      filter = new CustomFieldList();
      filters = new Vector<FilterItem>(5);
    }
    // This runs even when nothing is persisted. removeInvalid drops filters whose isEditable() is
    // false, and refresh prunes rules a second time.
    refresh();
  }

  /**
   * Retrieves the settings list for the extended filter logic. Entries that
   * cannot be read are removed from the settings.
   * 
   * @return filters read; items encoded as (<code>int</code> sequence number)
   *         (<code>int</code> type) (<code>boolean</code> enabled)
   *         (<code>boolean</code> negated) (custom data)
   */
  private Vector<FilterItem> loadFilters() {
    // Each string in this vector maps by position to one entry in the returned list. Entries that
    // fail to parse are removed, so the two lists stay the same length.
    Vector<?> included = store.getIncluded( storageKey);
    Vector<FilterItem> filter = new Vector<FilterItem>(5);
    FilterItem item;
    Vector<Integer> eliminate = new Vector<Integer>();
    int index = 0;
    ListIterator<?> entries = included.listIterator();
    NumberFormat numbers = Formats.numberFormat();
    DateFormat dates = Formats.dateFormat();
    while( entries.hasNext()) {
      CsvTokenizer element;
      // The value 1 is only a default for the catch path. A record that fails before its type is
      // read never reaches createFilter.
      int id = 1;
      try {
        element = new CsvTokenizer(  (String) entries.next( ),
                                     0, 
                                     "\u00a7", 
                                     numbers, 
                                     dates);
        int sequenceNumber = element.readInt();
        id = element.readInt();
        item = createFilter( id);
        item.enabled = element.readBoolean();
        item.negated = element.readBoolean();
        item.readFrom( element, sequenceNumber);
        filter.add( item);
        // The index advances on both the success and failure paths, so it always names the
        // position of the current string in the stored vector.
        index++;
      } catch( CsvException exc) {
        eliminate.add( new Integer( index++));
      }
    }
    
    // Eliminate invalid entries
    int i = eliminate.size();
    while( i > 0) {
      i--;
      // The cast unboxes to int, so removeElementAt removes by position and not by object.
      included.removeElementAt( (Integer) eliminate.elementAt( i));
    }
    return filter;
  }

  /**
   * Loads the settings list for the extended rule logic. Entries that cannot
   * be read are removed from the settings.
   * 
   * @return settings, or empty list
   */
  private CustomFieldList loadRules() {
    Vector<?> excluded = store.getExcluded( storageKey);
    Vector<Integer> eliminate = new Vector<Integer>();
    int index = 0;
    CustomFieldList cfs = new CustomFieldList();
    ListIterator<?> entries = excluded.listIterator();
    NumberFormat numbers = Formats.numberFormat();
    DateFormat dates = Formats.dateFormat();
    while( entries.hasNext()) {
      String stuff = (String) entries.next( );
      CsvTokenizer element;
      element = new CsvTokenizer( stuff, 0, "\u00a7", numbers, dates);
      try {
        // A false return counts as invalid just like a parse exception. Either way the stored
        // string is dropped, so later index-based updates stay aligned.
        if( !cfs.readFieldWithDetails( element, options)) {
          eliminate.add( new Integer( index));
        }
        index++;
      } catch( CsvException exc) {
        eliminate.add( new Integer( index++));
      }
    }
    
    // Eliminate invalid entries
    int i = eliminate.size();
    while( i > 0) {
      i--;
      excluded.removeElementAt( (Integer) eliminate.elementAt( i));
    }
    return cfs;
  }

  /**
   * Saves an entry to the settings list for the extended filter logic. A new
   * entry is written to the end of the list, or an existing one is modified in
   * place.
   * 
   * @param r
   *   Entry to be written
   * @param addToSettings
   *   Mode <code>true</code> for adding, <code>false</code> for replacing a
   *   rule
   */
  private void saveRule( Posting r, boolean addToSettings) {
    if( storageKey != null)  {
      Vector<String> excluded = store.getExcluded( storageKey);
      String item;
      item = r.serialiseWith( "\u00a7");
      if( addToSettings) {
        excluded.add( item);
      } else {
        // When replacing, the rule must already be in the filter list. Its position there is
        // reused as the slot in the stored vector.
        excluded.set( filter.indexOf( r), item);
      }
    }
  }
  
  /**
   * Deletes all stale dynamic fields from memory and storage.
   */
  public void pruneStaleRules() {
     boolean done = false;
    // After each removal the scan starts over from the beginning, because removing during
    // iteration would break the ListIterator. With n stale rules this needs n+1 passes.
    do {
      done = true;
      ListIterator<?> cfs = filter.listIterator();
      while( cfs.hasNext()) {
        Posting k;
        k = (Posting) cfs.next();
        String name = k.getName();
        if( options.find( 0, name) == null) {
          // The position is read before the removal. The same index then removes the matching
          // stored string, which depends on the two lists being aligned.
          Vector<String> excluded = storageKey != null ? store.getExcluded( storageKey) : null;
          int index = filter.indexOf( k);
          filter.remove( k);
          if( excluded != null) excluded.removeElementAt( index);
          done = false;
          break;
        }
      }
    } while( !done);
  }
  
  /**
   * Checks that all active entries match the entry passed to them.
   * 
   * @param itm Item to check
   * @return <code>true</code> if complete match
   */
  private boolean matchesAll( CustomFieldList itm) {
    ListIterator<?> cfs = filter.listIterator();
    boolean match = true;
    while( cfs.hasNext()) {
      Posting k = (Posting) cfs.next();
      boolean matches = matchesRule( itm, k);
      
      // Implement negation qualifier
      if( k.negated) matches = !matches;
      
      // Refine result
      if( !matches) {
        match = false;
        // Rules are joined with AND, so the first failure decides. An empty rule list accepts
        // every record.
        break;
      }
    }
    return match;
  }
  
  /**
   * Coverts internal state to human-readable rules
   * 
   * @return String to display, or <code>null</code> if there are no rules
   */
  private String describeRules( ) {
    String text = "";
    boolean nt = false;
    ListIterator<?> rules = filter.listIterator();
    while( rules.hasNext()) {
      if( nt) text = text + "\n";
      nt = true;
      Posting k = (Posting) rules.next();
      text += k.negated ? Localizer.get( Localizer.NEGATED_PREFIX) : Localizer.get( Localizer.PLAIN_PREFIX);
      text += " " + k.describe();
    }
    // The flag records whether any rule was seen, so an empty list gives null and not "".
    return nt ? text : null;
  
  }
  
  /**
   * Deletes all filters and all active entries in storage.
   */
  public void clearAll() {
    filter.clear();
    if( storageKey != null) store.getExcluded( storageKey).clear();
    clearFilters();
  }
  
  /**
   * Ensures that the actual state matches the current rule set by purging any
   * invalid settings.
   */
  public void refresh() {
    pruneStaleRules();
    removeInvalid();
  }

  /**
   * Modifies the field definition for the given field. The method ends by
   * calling the current handler after the state of the field has been updated.
   * 
   * @param si
   *          CF index to use
   * @param cmd
   *          next command to run
   */
  void updateCustomIndex( int si, Task cmd) {
    PostingType f = (PostingType) options.get( 1, si);
    if( f == null) log.abort( "Database inconsistent - Custom index " + si + " not found on update");
    Posting itm;
    // Kind 1 gets a date value and kind 3 gets a range. Every other kind gets a list of text
    // values, matching the branches in matchesRule.
    if( f.kind == 1) {
      itm = f.createPosting( new DateValue());
    } else if( f.kind == 3) {
      itm = f.createPosting( new RangeValue());
    } else {
      itm = f.createPosting( new Vector<String>( 5));
    }
    // The ACTION_ADD mode is greater than zero, so when the edit finishes, run passes
    // addToList=true and the new rule is appended.
    DialogCommandHandler target = new DialogCommandHandler( this, ACTION_ADD, cmd);
    ((Task) target).setUserData( itm);
    ((Task) target).setListener( context);
    itm.edit( target, context);
  }

  /**
   * Applies an action to the custom field set.
   * 
   * @param button
   *          Button choice from confirmation extended filter logic (
   *          {@link #ACTION_ADD} or {@link #ACTION_REPLACE})
   * @param itm
   *          Item to use
   * @param addToList
   *          Mode <code>true</code> for adding, <code>false</code> for replacing
   *          a rule
   * @param cmd
   *          current command handler
   */
  final void applyAction( int button, Posting itm, boolean addToList, Task cmd) {
    switch ( button) {
      // Cancelled or ignored
      case -1:
      // A value of -1 means the dialog was cancelled. In that case, and for ACTION_IGNORE, neither
      // the lists nor storage change and cmd is not run.
      case ACTION_IGNORE:
        return;
      
      // Rule to be added to list
      case ACTION_ADD:
        // A rule created with ACTION_ADD matches any record that has the key. matchesRule then
        // returns before any value comparison.
        itm.matchAll = true;
        break;

      // Rule matches an existing entry
      case ACTION_REPLACE:
        break;
  
      default:
        log.abort( "Invalid action selection");
        break;
    }
    if( addToList) {
      // The rule is added to the in-memory list before saveRule appends its string, so both lists
      // end up at the same index.
      filter.add( itm);
      saveRule( itm, true);
    } else {
      // When replacing, the rule object was edited in place. Only its stored string is rewritten,
      // at the rule's current index.
      saveRule( itm, false);
    }
    cmd.run( button);
  }

  /**
   * Determines if a rule matches a data item.
   * 
   * @param itm Item to use
   * @param k Rule to use
   * @return <code>true</code> if complete match to one term
   */
  private boolean matchesRule( CustomFieldList itm, Posting k) {
    Posting k2 = null;
    ListIterator<?> cfs = itm.listIterator();
    boolean matches = false;
    while( cfs.hasNext()) { 
      k2 = (Posting) cfs.next();
      // Only the first record entry with the same key is compared. Later duplicates of that key
      // are ignored.
      if( k2.getName().equals( k.getName())) {
        matches = true;
        break;
      }
    }
    if( !matches) return false;
    if( k.matchAll) return true;
    
    // Check in detail
    matches = false;
    switch( k2.getType().kind) {
      case 1:
        // Comparison 0 requires an equal date. Comparison 2 requires the record's date to compare
        // as 1 (greater), and comparison 1 requires -1.
        int result = k2.amount.compare( k.amount);
        if( k.comparison == 0 && result == 0) matches = true;
        else if( k.comparison == 2 && result == 1) matches = true;
        else if( k.comparison == 1 && result == -1) matches = true;
        break;
      
      case 3:
        // The second limits must always be equal. The first limits are compared only when
        // comparison is 0.
        if( k2.bounds.limits()[1] == k.bounds.limits()[1] &&
            ( k.comparison != 0 || k2.bounds.limits()[0] == k.bounds.limits()[0]))
          matches = true;
        break;
      
      default:
        String tag;
        ListIterator<?> values = k.values.listIterator();
        // A text rule matches if any one of its values matches the record's field. A rule with no
        // values never matches.
        while( values.hasNext()) {
          tag = (String) values.next();
          if( k2.matchesText( tag)) {
            matches = true;
            break;
          }
        }      
    }
    return matches; 
  }

  /**
   * Presents the current filters and lets the user remove one.
   * 
   * @param cmd Task to run after the user action
   */
  public void promptAdd( Task cmd) {
    showPrompt( false, cmd);
  }

  /**
   * Presents the current filters and lets the user edit one.
   * 
   * @param cmd Task to run after the user action
   */
  public void promptRemove( Task cmd) {
    showPrompt( true, cmd);
  }

  /**
   * Presents a list of all current filters to the user and either allows to
   * delete one or to modify settings for any of them.
   * @param handleRemove Mode; <code>true</code> to edit the selected filter,
   *   <code>false</code> to delete it
   * @param cmd Task to run after the user action
   */
  private void showPrompt( boolean handleRemove, Task cmd) {
    String[] text = Localizer.get( Localizer.FILTER_LIST_TEXT);
    String[] buttons = Localizer.getList(Localizer.CONFIRM_LABEL, Localizer.CANCEL_LABEL);
    
    int num = filter.size();
    // Filters come first in the prompt and rules follow. Handlers turn the selected index back
    // into a list position with this same order, so both must keep it.
    num += filters.size();
    
    if( num == 0) {
      MessageDialog dlg = new MessageDialog( Localizer.get( Localizer.CONFIRM_LABEL),
                                             null,
                                             Localizer.get( Localizer.NO_FILTERS_HEADER),
                                             Localizer.get( 
                                               Localizer.NO_FILTERS_MESSAGE, 
                                               handleRemove 
                                                 ? Localizer.get( Localizer.EDIT_ACTION)
                                                 : Localizer.get( Localizer.REMOVE_ACTION)),
                                             new DialogCommandHandler( this, ACTION_REPLACE, cmd),
                                             cmd.getListener());
      return;
    }
    
    String[] items = new String[num];
    FilterItem cf;
    int j = 0;
    ListIterator<?> l = filters.listIterator();
    while( l.hasNext()) {
      cf = (FilterItem) l.next(); 
      // typeNames() is indexed by filter type, so every stored type must be a valid index into
      // that array.
      items[j++] = typeNames()[cf.type];
    }
    l = filter.listIterator();
    while( l.hasNext()) {
      Posting cf1 = (Posting) l.next(); 
      items[j++] = cf1.getType().label;
    }
    
    // Handler mode 3 edits the selected entry, mode 2 removes it
    Dialog dlg = new Dialog( text, 
                             buttons,
                             null, 
                             Localizer.get( Localizer.FILTER_DIALOG_TITLE),
                             null, 
                             new DialogCommandHandler( 
                                 this,
                                 handleRemove ? 3 : 2, 
                                 cmd),
                             cmd.getListener());
    dlg.setText( 0, Localizer.get( 
                      Localizer.SELECT_FILTER_PROMPT, 
                      handleRemove ? Localizer.get( Localizer.EDIT_ACTION) : Localizer.get( Localizer.REMOVE_ACTION)),
                    2);
    // When there is only one item it is preselected, and -1 leaves the list with no selection.
    dlg.setChoices( 1, items, items.length == 1 ? 0 : -1, null);
    dlg.show();
  }
  
  /**
   * Deletes all filters.
   */
  private void clearFilters() {
    filters.clear();
    if( storageKey != null) {
      store.getIncluded( storageKey).clear();
    }
  }
  
  /**
   * Checks whether the list has any active filters.
   * 
   * @return <code>true</code> if filter applies to list
   */
  public boolean hasContent() {
    // True when either list has at least one entry.
    return !( filter.size() == 0 && filters.size() == 0);
  }

  /**
   * Checks whether the given item is acceptable to the filter chain and the
   * custom field rules.
   * 
   * @param itm Item to check
   * @return <code>false</code> if rejected
   */
  public boolean accepts( SettingsRecord itm) {
    // Filters are checked first, and a rejection there skips the rule checks.
    if( !passesFilters( itm)) return false;
    return matchesAll( itm.settings);
  }

  /**
   * Checks whether the given item is acceptable to all filters in the list;
   * the first rejection terminates the check.
   * 
   * @param itm Item to check
   * @return <code>false</code> if rejected
   */
  private boolean passesFilters( SettingsRecord itm) {
    for( int i = 0; i < filters.size(); i++) {
      if( !((FilterItem) filters.elementAt( i)).matches( itm)) return false;
    }
    return true;
  }

  /**
   * Coverts internal state to human-readable rules
   * 
   * @return String to display, or <code>null</code> if there are no filters
   */
  private String describeFilters( ) {
    String text = null;
    FilterItem f;
    for( int i = 0; i < filters.size(); i++) {
      f = (FilterItem) filters.elementAt( i);
      // The first entry turns null into "", so an empty filter list still returns null.
      if( text != null) text += "\n";
      else text = "";
      text += f.negated ? Localizer.get( Localizer.NEGATED_PREFIX) : Localizer.get( Localizer.PLAIN_PREFIX);
      text += " " + typeNames()[f.type] + " [" + f.getLabel() + "]";
    }
    return text;
  }
  
  /**
   * Coverts internal state to human-readable rules
   * 
   * @return String to display
   */
  public String describe() {
    String text = describeFilters();
    String r = describeRules();
    if( r != null) {
      if( text != null) text += "\n" + r;
      else text = r;
    }
    return text;
  }

  /**
   * Retrieves the list display names for all supported filter modes.
   * 
   * @return Array of filter labels
   */
  protected abstract String[] typeNames();
  
  /**
   * Retrieves an iterator for a sub-set of filters. If the type field is
   * negative, the iterator returns all items.
   * 
   * @param tp Type filter
   * @return Iterator to use
   */
  protected ListIterator<FilterItem> iteratorForType( int tp) {
    ListIterator<FilterItem> iter = filters.listIterator();
    if( tp >= 0) {
      Vector<FilterItem> destination = new Vector<FilterItem>(5);
      while( iter.hasNext()) {
        FilterItem item = (FilterItem) iter.next();
        if( item.type == tp) destination.add( item);
      }
      // When a type is given, the iterator runs over a new vector. Removing through it leaves the
      // filter list unchanged.
      iter = destination.listIterator();
    }
    return iter;
  }
  
  /**
   * Adds a filter, at the end of both the object list and the persistent data.
   * 
   * @param itm Item to add
   */
  protected void addFilter( FilterItem itm) {
    filters.add( itm);
    if( storageKey != null) {
      store.getIncluded( storageKey).add( itm.serialise());
    }
  }
  
  /**
   * Removes  filter of the indicated type. If several items are present, the
   * first one tested is removed.
   * 
   * @param tp Type to filter for
   * @return <code>true</code> if item was discarded
   */
  protected boolean removeFilterOfType( int tp) {
    boolean done = false;
    for( int i = 0; i < filters.size(); i++) {
      if( ((FilterItem) filters.elementAt( i)).type == tp) {
        done = true;
        filters.remove( i);
        if( storageKey != null) {
          // The same index is removed from storage, which relies on filters and stored strings
          // being aligned.
          store.getIncluded( storageKey).remove( i);
        }
        break;
      }
    }
    return done;
  }

  /**
   * Checks for a filter of the indicated type. If several items are present,
   * the first one tested is returned.
   * 
   * @param tp Type to filter for
   * @return Concrete item returned, or <code>null</code> if no matching filter was
   *         found
   */
  protected FilterItem findFilter( int tp) {
    FilterItem itm = null;
    for( int i = 0; i < filters.size(); i++) {
      FilterItem item = (FilterItem) filters.elementAt( i);
      if( item.type == tp) {
        itm = item;
        break;
      }
    }
    return itm;
  }
    
  /**
   * Removes all filters where the type is not valid anymore.
   */
  private void removeInvalid() {
    for( int i = 0; i < filters.size(); i++) {
      FilterItem item = (FilterItem) filters.elementAt( i);
      if( !item.isEditable()) {
        filters.removeElementAt( i);
        if( storageKey != null) {
          store.getIncluded( storageKey).remove( i);
        }
        // The index steps back after a removal so the element that moved into slot i is checked
        // too.
        i--;
      }
    }
  }

  /**
   * Factory method to create an instance of the given filter class.
   * 
   * @param id Selector id
   * @return New instance corresponding to selector id
   */
  protected abstract FilterItem createFilter( int id);
  
  /**
   * Initialises and displays filter creation/editing dialog
   * 
   * @param cmd Next command
   */
  public void promptNewFilter( Task cmd) {  
    String[] buttons = Localizer.getList(Localizer.CONFIRM_LABEL, Localizer.CANCEL_LABEL);
    String[] text = new String[] { null, null};
    int custom = options.size( );
    // typeNames() may return null, and that is counted as zero built-in types.
    int supported = typeNames() != null ? typeNames().length : 0;
    int total = supported + custom;
    if( total == 0) {
      MessageDialog dlg = new MessageDialog( Localizer.get( Localizer.OK_BUTTON), 
                                             null, 
                                             "No filters", 
                                             Localizer.localize("No filters are defined", 
                                               "Kein Filter wurde definiert"), 
                                             cmd, 
                                             context);
      return;
    }
    
    // Built-in types take positions 0 to supported-1 and custom types follow.
    // FilterSelectionHandler subtracts supported to get the custom index.
    String[] items = new String[total];
    int cnt = 0;
    if( typeNames() != null) {
      for( String item : typeNames()) items[cnt++] = item;
    }
    PostingType cf;
    SearchCursor cursor = new SearchCursor();
    cf = (PostingType) options.startScan( 1, cursor);
    while( cf != null) {
      items[cnt++] = cf.label;
      cf = (PostingType) options.next( cursor);
    }
    
    Dialog dlg = new Dialog( text, 
                             buttons,
                             null, 
                             Localizer.get( Localizer.FILTER_DIALOG_TITLE),
                             null, 
                             new FilterSelectionHandler( this, 0, cmd),
                             context);
    dlg.setText( 0, Localizer.get( Localizer.NEW_FILTER_PROMPT), 1);
    dlg.setChoices( 1, items, -1, null);
    dlg.show();
  }
}
