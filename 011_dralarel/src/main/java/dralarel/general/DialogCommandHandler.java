package dralarel.general;

import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.ErrorDialog;
import dralarel.basics.MessageDialog;
import dralarel.basics.Task;

/**
 * Handles the dialogs for removing or editing an existing filter or custom
 * field rule, and the completion of editing a custom field rule.
 * <ul>
 * <li>Mode 2: Item deleted
 * <li>Mode 3: Edit item; the edit routine is handled in the selected item.
 * </ul>
 */
class DialogCommandHandler extends Task implements DialogListener {

  /**
   * Sub-mode command option
   */
  private int mode;

  /**
   * Reference to next command
   */
  private Task parent;

  /**
   * Handle to owning object
   */
  final ListContentManager owner;

  /**
   * General command handler to display and process events for this dialog.
   * 
   * @param mode
   *          Sub mode for combined command
   * @param cmd
   *          Handler for next command
   */
  DialogCommandHandler( ListContentManager owner, int mode, Task cmd) {
    super();
    this.owner = owner;
    this.mode = mode;
    parent = cmd;
    // This also replaces the manager's context with the continuation's listener, as a side effect.
    owner.context = parent.getListener();
    listener = owner.context;
  }

  /**
   * Command callback to process extended filter dialog
   * 
   * @param buttonId
   *          Event that happened in dialog
   * @param dlg
   *          Current dialog
   */
  @Override
  public void onResult( int buttonId, Dialog dlg) {

    // On cancellation ignore command
    if( buttonId == -1) return;

    switch( mode) {
      case 2:
        removeEntry( buttonId, dlg);
        break;
      case 3:
        editEntry( buttonId, dlg);
        break;
      default:
        owner.log.abort( "Invalid CF handler command value " + mode);
    }
  }
  
  /**
   * Processes the user action for a completed dialog for editing custom
   * fields. After an action on one of them, the result is stored in the
   * rule list and the persistent settings.
   * 
   * @param button
   *          Button decision from confirmation dialog
   */
  @Override
  public void run( int button) {
    // Any positive mode means add. Mode 0, which editEntry uses, rewrites the existing rule in
    // place.
    owner.applyAction( button, (Posting) userData, mode > 0, parent);
  }

  /**
   * Removes the selected field from the custom field set.
   * 
   * @param buttonId
   *          Event that happened in dialog
   * @param dlg
   *          Current dialog
   */
  private void removeEntry( int buttonId, Dialog dlg) {
    int i = dlg.getInt( 1);
    if( i < 0) {
      
      // Report invalid selection
      new ErrorDialog( dlg, parent, Localizer.get( Localizer.NO_SELECTION));
    } else {

      // Remove filter
      if( i < owner.filters.size()) {
        owner.filters.removeElementAt( i);
        if( owner.storageKey != null) {
          owner.store.getIncluded( owner.storageKey).removeElementAt( i);
        }
      } else {
        // Indexes past the filters refer to rules, because showPrompt lists filters first.
        i -= owner.filters.size();
        owner.filter.removeElementAt( i);
        if( owner.storageKey != null) {
          owner.store.getExcluded( owner.storageKey).removeElementAt( i);
        }
      }
      parent.run( buttonId);
    }
  }

  /**
   * Allows the user to edit any aspects of the selected field. The call
   * redirects the response back to a handler in {@link FilterSelectionHandler}.
   * 
   * @param buttonId Event that happened in dialog
   * @param dlg Current dialog
   */
  private void editEntry( int buttonId, Dialog dlg) {
    int i = dlg.getInt( 1);
    if( i < 0) {
      new ErrorDialog( dlg, parent, Localizer.get( Localizer.NO_SELECTION));
      return;
    }

    // Edit free-standing filter
    if( i < owner.filters.size()) {
      FilterItem t;
      t = (FilterItem) owner.filters.get( i);
      if( !t.enabled) {
        new MessageDialog( Localizer.get( Localizer.OK_BUTTON),
                                          null,
                                          "Filter settings",
                                          "This filter cannot be edited",
                                          parent,
                                          owner.context);
        return;
      }
      t.load( new FilterSelectionHandler( owner, 2, t, parent, i));
      return;
    } else {

      // Edit custom-tied filter
      i -= owner.filters.size();
      Posting k = (Posting) owner.filter.elementAt( i);
      // Mode 0 makes run replace the rule and not append it.
      DialogCommandHandler handler = new DialogCommandHandler( owner, 0, parent);
      handler.setUserData( k);
      handler.setListener( owner.context);
      k.edit( handler, owner.context);
    }
  }
}
