/*
 * Drives the interactive load and reload as a state machine of dialogs: run starts the sequence or
 * asks to exit, and onResult handles each dialog's answer according to the current state.
 * DataLoader also opens dialogs with this object as listener and sets the state first through
 * setState, so its answers are routed to the PIN (10), password (11) or backup (3) branch. The
 * outcome goes to loader.session.run: 0 on success, -1 to exit, 7 when a dialog is cancelled.
 */
package dralarel.general;

import dralarel.basics.Cipher;
import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.ErrorDialog;
import dralarel.basics.MessageDialog;
import dralarel.basics.Task;
import dralarel.basics.TextFile;

class LoadSequence extends Task implements DialogListener {
  /**
   * Selects the onResult branch: 1 exit confirmed, 2 archive reload prompt, 3 backup offer, 4
   * archive error shown, 10 PIN entry, 11 password entry.
   */
  private int state = 0;
  /**
   * Once set, the next run call only terminates the log and opens no more dialogs.
   */
  boolean exiting;
  private TextFile archiveFile;
  private int archiveStatus;                   // Loader return code from *this* archive
  /**
   * These arrays are passed to the dialogs as their value arrays and are reused by every prompt in
   * the sequence.
   */
  private final String [] passwordInput = { null, null };
  private final String [] pinInput = { null };
  final DataLoader loader;

  LoadSequence(DataLoader source) {
    super();
    loader = source;
    exiting = false;
    // loader.session must be set before construction; tryLoad and loadSilently assign it first.
    setListener(source.session.getListener());
  }
  
  final void setState(int val) {
    state = val; }
  
/** Main data load, with user options on exit or refusal.
 *  @param input Input action status
 */
  public void run(int input) {
    if (exiting) {                              // Handle real exit
      loader.log.terminate(null);
      return; }

    String [] errorLabel = new String[] { Localizer.get(Localizer.LABEL_PASSWORD), Localizer.get(Localizer.LABEL_PIN) };
    String [] buttonLabel = new String[] { Localizer.get(Localizer.BUTTON_START_WITHOUT), Localizer.get(Localizer.BUTTON_LOAD_IT) };
    
    // Any input other than -1 writes the database file and then checks for the archive
    // "<name>.txt"; if there is none, the loader finishes with afterLoad and reports 0 without
    // showing a dialog.
    if (input != -1) {
      loader.database.writeFile();
    	archiveFile = new TextFile(loader.database.getName() + ".txt");
      boolean file_exists = archiveFile.exists();
      if (!file_exists) {
        loader.afterLoad();
        loader.session.run(0); }
      else {
        String s = Localizer.get(Localizer.MSG_RELOAD_PROMPT);
        // In the choice field, index 1 is the load button; onResult in state 2 reads it with
        // fwd.getInt(1).
        state = 2;
        Dialog d = new Dialog(passwordInput, errorLabel, null, Localizer.get(Localizer.BUTTON_OK), null,
                       this, loader.parentFrame);
        d.setText(0, s, 1);
        d.setChoices(1, buttonLabel, 1, null);
        d.show();
        return;
      }
    } else {
      String s = Localizer.get(Localizer.MSG_EXIT_PROMPT);
      state = 1;
      // The exit prompt uses this object as listener, so its answer arrives in state 1.
      exiting = true;
      new MessageDialog("Exit program", null, Localizer.get(Localizer.BUTTON_OK), s, this, loader.parentFrame);
    }
  }

/** Post-callback implementation for the load sequence dialogs.
 *  @param input Input status
 *  @param fwd Dialog giving the user input
 */

  public void onResult(int input, Dialog fwd) {
    String [] errorLabel = new String[] { Localizer.get(Localizer.LABEL_PASSWORD), Localizer.get(Localizer.LABEL_PIN) };
    String [] buttonLabel = new String[] { Localizer.get(Localizer.BUTTON_START_WITHOUT), Localizer.get(Localizer.BUTTON_LOAD_BACKUP) };
    
    // Every state that checks for cancel (-1) reports code 7 to the session; state 1 passes -1 on
    // instead.
    switch (state) {
    case 1:                                     // Exit immediately
        loader.session.run(-1);
        break;
    case 2:                                     // Archive reload prompt
        if (input == -1) {
        	loader.session.run(7);
        } else
          if (fwd.getInt(1) == 1) {
        	  // The existence check used a plain TextFile, but the actual read goes through
        	  // createFile with the database password.
        	  archiveFile = loader.database.createFile(loader.database.getName() + ".txt", loader.database.password);
            archiveStatus = loader.startLoad(archiveFile);
            if (archiveStatus == 0) {
              loader.session.run(0);
            } else {
            String s = Localizer.get(Localizer.ERROR_ARCHIVE_FORMAT, loader.getMessage());
            state = 3;
            // Only status 1 (bad archive) renames the file before the backup is offered; other
            // failure codes leave it as it is.
            if (archiveStatus == 1)
            	archiveFile.rename("ArchiveError.txt");
            archiveFile = new TextFile(loader.database.getName() + ".bak");
            Dialog d = new Dialog(passwordInput, errorLabel, null, Localizer.get(Localizer.BUTTON_OK), null,
                                  this, loader.parentFrame);
            d.setText(0, s, 1);
            d.setChoices(1, buttonLabel, 1, null);
            d.show();
            return;
            }
          } else {
            loader.afterLoad();
            loader.session.run(0);
          }
        break;
      case 3:                                   // Backup load prompt
        if (input == -1) {
        	loader.session.run(7);
        } else {
          if (fwd.getInt(1) == 1) {
          	// The ".bak" file is opened again here with the password, replacing the plain TextFile
          	// that was set when this state was entered.
          	archiveFile = loader.database.createFile (loader.database.getName() + ".bak", loader.database.password);
            archiveStatus = loader.startLoad(archiveFile);
            if (archiveStatus == 0) {
              String s = Localizer.get(Localizer.ERROR_BACKUP_FORMAT, loader.database.lastDate.format());
              new MessageDialog(Localizer.get(Localizer.LABEL_PASSWORD), null, Localizer.get(Localizer.BUTTON_OK), s, null, loader.parentFrame);
              loader.session.run(0);
              return;
              }
            // If the backup load also fails, its message is shown, and the answer to that dialog
            // finishes the load in state 4.
            state = 4;
            String s = Localizer.get(Localizer.STATUS_ARCHIVE_FORMAT, loader.getMessage());
            Dialog d = new Dialog(pinInput, errorLabel, null, "Archive status", null, this, loader.parentFrame);  
            d.setText(0, s, 1);
            d.show();
            return; } 
          else {
            // Starting without any data clears the filters before afterLoad.
            loader.database.clearFilters();
            loader.afterLoad();
            loader.session.run(0); }
          }
        break;
      case 4:                                   // Archive status shown
        if (input == -1) {
        	loader.session.run(7);
          break; }
        loader.afterLoad();
        loader.session.run(0);
        return;
      case 10:                                  // PIN entry
        	if (input == -1) {
        		loader.session.run(7);
        		break;
        		}
        	// A null PIN clears the field and shows an error while the state stays 10, so the
        	// corrected entry comes back here.
        	loader.database.pin = fwd.getText(1);
        	if (loader.database.pin == null) {
        		fwd.setValue(1, null);
        		new ErrorDialog(fwd, (DialogListener) this, Localizer.localize("Invalid no. of digits", "Ungültige Länge"));
                            // Re-enter digits
        		break; 
        		}
        	// The key is built from the digits, so PIN 123456 gives "PIN-123456"; a null
        	// decryption result means the PIN is rejected.
        	String key = "PIN-" + loader.database.pin;
          Cipher cryptKey = new Cipher(key, 0);
          loader.database.password = cryptKey.decrypt(loader.database.encryptedPassword);
        	if (loader.database.password == null) {
          		fwd.setValue(1, null);
          		new ErrorDialog(fwd, (DialogListener) this, "Invalid PIN");
                                // Re-enter digits
          		break; }
        	// State 1 is a default: if runLoadSequence opens a dialog, it sets state 3 or 11
        	// itself; if it returns true, the session receives 0 directly.
        	state = 1;
        	if (loader.runLoadSequence(this))
        		loader.session.run(0);
        	return;
      case 11:                                  // Database password entry
          if (input == -1) {
            loader.session.run(7); 
            break;
            }
          loader.database.password = fwd.getText(1); 
          // Without a password, the stored encrypted copy is dropped and the password is marked
          // unverified.
          if (loader.database.password == null) {
            loader.database.encryptedPassword = null;
            loader.database.passwordVerified = false; }
          else {
           // key and cryptKey are the variables declared in the state 10 branch, which Java's
           // switch-block scope allows; here they are assigned new values.
           key = "PIN-" + loader.database.pin;
           // The password is encrypted with the same PIN-based key that state 10 uses to decrypt
           // it.
           cryptKey = new Cipher(key, 1);
          loader.database.encryptedPassword = cryptKey.encrypt(loader.database.password);
          loader.database.passwordVerified = true; }
          state = 1;
          if (loader.runLoadSequence(this))
            loader.session.run(0);
          return;
        // Any other state is an internal error and aborts through the loader's log.
        default:
          loader.log.abort("Invalid sequence state in load / reload data, sequence code = " + state);
          }
        }
  }
