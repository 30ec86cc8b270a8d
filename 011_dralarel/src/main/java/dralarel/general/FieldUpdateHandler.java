package dralarel.general;

import java.util.Vector;

import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.ErrorDialog;
import dralarel.basics.MessageDialog;
import dralarel.basics.Task;

/** Task container for callback handler for list updates from DatabasePage.
 *  @see PostingType
 */
class FieldUpdateHandler extends Task implements DialogListener {
  /**
   * Receives every outcome of this handler, including the cancel code -1, so it must be non-null
   * from construction on.
   */
  private Task parent;                      // Target task
  private int function;                     // Function code
  private PostingType field = null;
  final Option window;                // Owning page

/** Constructor taking owner page, function code, field and target task.
 *  @param page Owning database page
 *  @param fun Function code (0 to 3), 3 = delete field
 *  @param item Managed list entry
 *  @param target List completion task
 */
  FieldUpdateHandler(Option page, int fun, PostingType item, Task target) {
    super();
    window = page;
    parent = target;
    listener = parent.getListener();
    function = fun;
    field = item;
    setListener(parent.getListener());
  }

/** No callback dialog implementation.
 */
  public void run(int input) {
    onResult(input, null);
  }

/** Post-callback implementation for confirmed request.
 *  @param code Input status or selection index
 *  @param modifier Dialog giving the selection
 */
  public void onResult(int code, Dialog modifier) {
    // A cancel (-1) is passed straight to the target task for every function code, before the
    // switch, so no field is touched.
    if (code == -1) {
      parent.run(code);
      return;
    }
    switch (function) {
      case 0:
        // Only entries of kind 2 are applied through the field; any other kind just completes the
        // target with the same code.
        if (field.kind == 2)
          field.apply(window, parent);
        else parent.run(code);
        break;
      case 1:
        window.runTask(parent);
        break;
      case 2:
        // The selection index from the dialog picks the entry out of the Vector stored as user
        // data, so that user data must be set before this handler runs.
        field = (PostingType) ((Vector) getUserData()).get(modifier.getInt(0));
        // Code 1 asks for deletion; any other code applies the selected entry.
        if (code == 1) {
          String name = field.displayName;
          if (field.deletable)
            new MessageDialog(Localizer.get(Localizer.TITLE_ERROR), Localizer.get(Localizer.MSG_CONFIRM),
                              Localizer.get(Localizer.BUTTON_DELETE_FIELD),
                              Localizer.get(Localizer.PROMPT_DELETE_FORMAT, name),
                              new FieldUpdateHandler(window, 3, field, parent),
                              parent.getListener());
          else {
            String message = Localizer.get(Localizer.ERROR_FIELD_FORMAT, name);
            new ErrorDialog(modifier, parent, message);
          }
        } else
          field.apply(window, parent);
        break;
      case 3:
        // The removed field is handed to the target as user data, and run(1) signals that a
        // deletion took place.
        window.removeField(field);
        parent.setUserData(field);
        parent.run(1);
        break;
      default:
        window.log.abort("Invalid function code " + function + " on custom field update");
    }
  }
}
