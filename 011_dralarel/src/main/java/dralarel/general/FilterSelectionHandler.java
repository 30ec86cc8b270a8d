package dralarel.general;

import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.ErrorDialog;
import dralarel.basics.Task;

/**
 * Handle selection of a specific filter and handle all details of creating
 * or editing a filter item; callback for the dialog to edit the selected 
 * filter
 * <p>
 * These callbacks set up a flow chain of retrieving and displaying dialogs to
 * edit a filter. Each stage rejects incorrect entries and asks the user to
 * correct the entry.
 */
class FilterSelectionHandler implements DialogListener {

  /**
   * Local mode control
   */
  private int mode;
  
  /**
   * Handle to invoking command
   */
  private Task dialog;

  /**
   * Filter currently edited
   */
  private FilterItem filter;
  
  /**
   * Creates a handler for the filter selection dialog.
   * 
   * @param tp
   *   Mode to use
   * @param cmd
   *   Continuation
   */
  FilterSelectionHandler( ListContentManager owner, int tp, Task cmd) {
    super();
    this.owner = owner;
    mode = tp;
    dialog = cmd;
    filter = null;
  }
  
  /**
   * Handle to owning object
   */
  final ListContentManager owner;
  
  private int index;

  /**
   * Creates a handler for editing a given filter.
   * 
   * @param tp
   *   Mode to use
   * @param t
   *   Filter to edit
   * @param cmd
   *   Continuation
   * @param sub
   *   Index of item when replacing an existing one.
   */
  FilterSelectionHandler( ListContentManager owner, int tp, FilterItem t, Task cmd, int sub) {
    super();
    this.owner = owner;
    mode = tp;
    dialog = cmd;
    filter = t;
    index = sub;
  }
  
  @Override
  public void onResult(int buttonId, Dialog dlg) {
    
    // Cancellation shortcut
    if( buttonId == -1) {
      dialog.run( buttonId);
      return;
    }
    
    switch( mode) {

      // Call has been initiated from the 'New filter' dialog; event comes
      // from standard- or custom-filter selection dialog.
      case 0:
        int i = dlg.getInt( 1);
        // Selection indexes below supported are built-in types, and anything higher is a custom
        // field index.
        int supported = owner.typeNames() == null ? 0 : owner.typeNames().length;
        if( i < 0) {
          new ErrorDialog( dlg, dialog, Localizer.get( Localizer.NO_SELECTION));
        } else if( i >= supported) {
          i -= supported;
          owner.updateCustomIndex( i, dialog);
        } else {
          FilterItem found = owner.findFilter( i);
          // For a custom type that already exists, the existing filter is edited and not
          // duplicated. Mode 2 then replaces it at its current index.
          if( found != null && found.isCustom()) {
            if( !found.enabled) {
              new ErrorDialog( dlg, dialog, Localizer.get( Localizer.FILTER_NOT_EDITABLE));
              break;
            }
            filter = found;
            index = owner.filters.indexOf( found);
            mode = 2;
            filter.load( (DialogListener) this);
          } else {
            filter = owner.createFilter( i);
            if( filter.enabled) {
              mode = 1;
              filter.load( (DialogListener) this);
            } else {
              // A filter with enabled=false has no settings, so it is added at once without
              // showing a dialog.
              owner.filters.add( filter);
              if( owner.storageKey != null) {
                owner.store.getIncluded( owner.storageKey).add( filter.serialise());
              }
              dialog.run( 0);
            }
          }
        }
        break;
        
      // Add filter
      case 1:
        // Append the filter to the filter list
        String msg = filter.collectInput( dlg);
        if( msg == null) {
          owner.filters.add( filter);
          if( owner.storageKey != null) {
            owner.store.getIncluded( owner.storageKey).add( filter.serialise());
          }
          dialog.run( 0);
        } else {
          new ErrorDialog( dlg, dialog, msg);
        }
        break;

      // Replace existing filter
      case 2:
        // Write the updated filter data to its place in the storage.
        msg = filter.collectInput( dlg);
        if( msg == null) {
          if( owner.storageKey != null) {
            // The filter object was changed in place, so only the stored string at the same index
            // needs rewriting.
            owner.store.getIncluded( owner.storageKey).setElementAt( filter.serialise(), index);
          }
          dialog.run( 0);
        } else {
          new ErrorDialog( dlg, dialog, msg);
        }
        break;
        
      default:
        owner.log.abort(  "Invalid sequence number " + mode +
                      " on specifiec filters");
    }  
  }
}
