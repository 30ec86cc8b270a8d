package dralarel.general;

import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;

/**
 * Base class of a filter item held by a {@link ListContentManager}. Each item
 * has a type, a sequence number and flags for editing and negation; derived
 * classes check records, edit their settings in a dialog and serialise their
 * own data.
 */
public abstract class FilterItem<T> {

  /**
   * ID of edited filter
   */
  protected int type;

  /**
   * Flag; if <code>true</code>, the filter has settings the user can edit
   */
  protected boolean enabled;
  
  /**
   * Negation flag
   */
  public boolean negated;

  /**
   * Sequence number of item in filter list
   */
  protected int sequence;
  
  /**
   * Handle to owning object
   */
  final ListContentManager owner;

  /**
   * Constructor that defaults a filter to editable and hooks it up with the
   * filter list
   * 
   * @param manager
   *   Current list
   */
  protected FilterItem( ListContentManager manager) {
    // New items start out editable, not negated, with sequence 0. loadFilters overwrites the two
    // flags from storage.
    owner = manager;
    enabled = true;
    negated = false;
    sequence = 0;
  }
  
  /**
   * Checks an item against this filter definition.
   * 
   * @param item
   *  Record to check
   * @return
   *  <code>true</code> if filter definition is fulfilled
   */
  protected abstract boolean matches( T item);

  /**
   * Starts the user interaction to edit the filter definition
   * 
   * @param target Callback to indicate next step
   */
  protected abstract void load( DialogListener target);
  
  /**
   * Analyzes input data in filter definition dialog
   * 
   * @param dialog
   *   Handle to dialog with current content
   * @return
   *   Error message; the operation was aborted if the method returns a non-NULL value
   */
  protected abstract String collectInput( Dialog dialog);
    
  /**
   * Retrieves label of filter to display to user.
   * 
   * @return
   *   Current label
   */
  protected abstract String getLabel();
  

  /**
   * Serialises the data of a derived class. This default reports an error if
   * the filters are persisted.
   * 
   * @param delimiter
   *   String to delimit elements
   * @return
   *   Serialised data, or <code>null</code>
   */
  protected String serialiseExtra( String delimiter) {
    // Persisting managers must override this. Without a storage key, it returns null and the
    // literal "null" ends up in the string.
    if( owner.storageKey != null) {
      owner.log.abort( "Serialisation not defined");
    }
    return null;
  }

  /**
   * Loads the data of a derived class from a storable format: see
   * {@link #serialiseExtra(String)} for details.
   * 
   * @param source
   *   Tokenizer to use
   * @param sequence
   *   ID for data source
   * @throws CsvException
   *   Recoverable error during reading from settings 
   */
  protected void readFrom( CsvTokenizer source, int sequence) throws CsvException {
    if( owner.storageKey != null) {
      owner.log.abort( "Serialisation not defined");
    }
  }
  
  /**
   * A final serialise method combines standard information and
   * information stored by the derived class.
   * 
   * @return Serialised data
   */
  String serialise() {
    // The field order here is sequence, type, enabled, negated, then the extra data. loadFilters
    // reads them back in exactly this order.
    final String delim = " \u00a7 ";
    String extra = sequence + delim +
                   type + delim +
                   enabled + delim +
                   negated + delim +
                   serialiseExtra( delim);
    return extra;
  }
  
  /**
   * Polymorphic implementation of validity status
   * 
   * @return
   *   <code>true</code> if data is valid
   */
  protected boolean isEditable() { return true; }
  
  /**
   * Polymorphic retrieval implementation
   * 
   * @return
   *   <code>true</code> if an existing filter of this type is edited instead
   *   of adding a new one
   */
  protected boolean isCustom() { return false; }
  
}
