/*
 * Runs the app's menu functions as step machines driven by dialogs. dispatch stores the argument,
 * payload and parent dialog, and run either shows a hint or enters onInputDone at substate 0. Most
 * steps then open a dialog whose UserInput names the function and the substate that onInputDone
 * receives when that dialog closes. The functions cover saving and quitting, reload, export and
 * import with optional encryption, moving the data folder, synchronization jobs, choosing options,
 * window control, editing a site address, and managing the project password and PIN. The fields
 * argument, payload and currentDialog are shared by all steps and overwritten by each dispatch,
 * while the passwords, the PIN and the data folder path live on the object returned by
 * getContext(). Function numbers without a case here go to dispatchSubstate in the derived class.
 */
package dralarel.general;

import java.io.File;
import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;
import dralarel.basics.Cipher;
import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.Diagnostics;
import dralarel.basics.EncryptedTextFile;
import dralarel.basics.ErrorDialog;
import dralarel.basics.FileChooserDialog;
import dralarel.basics.MessageDialog;
import dralarel.basics.Messages;
import dralarel.basics.SortedIndexList;
import dralarel.basics.Task;
import dralarel.basics.TextFile;

/**
 * Base class for app-specific dialog handlers.
 *
 * A menu function is started with begin() or run(). Every dialog opened
 * here reports back to onInputDone() with the function number and the
 * next substate. Functions not handled here go to dispatchSubstate().
 */

public abstract class DialogDispatcher implements ActionTarget, InputListener {
	/**
	 * Case 10 switches its debug trace on and off; unhandledState and the security checks in cases
	 * 3 and 21 to 23 report through its abort method.
	 */
	protected Diagnostics logger = new Diagnostics("Dialogue handler"); // trace log
	/**
	 * Set on every dispatch and read by all later steps, so a new dispatch while a multi-step
	 * function is still open changes the parent used by that function's remaining dialogs.
	 */
	protected Callback currentDialog; // parent for the dialogs opened here
	/**
	 * Public so the owner can set it; dispatch falls back to it when the caller is null, and it
	 * stays null if never set.
	 */
	public Callback defaultDialog; // parent used when begin() gets none

	/*
	 * The project window.
	 */
	protected abstract ProjectWorkspace getContext();

	/*
	 *  The controller (MainWindow)
	 */
	protected abstract BaseWindow getController();

	/*
	 *  The option table.
	 */
	protected abstract Option[] getOptions();

	/*
	 * The licence manager, refreshed by checkLogin().
	 */
	protected abstract LicenceManager getNavigator();

	/**
	 * Read whenever cases 6, 7 and 11 build their UserInput objects, not copied once, so it holds
	 * whatever the most recent dispatch stored.
	 */
	protected String argument; /* passed via "begin" to all following dialogs, may be null */
	/**
	 * Its type depends on the function: case 1 hands it to quit, cases 15 and 16 cast it to
	 * KeyValueStore, case 17 to Object[] and case 18 to String[]; a wrong type fails with
	 * ClassCastException at the cast.
	 */
	protected Object payload; /* passed via "begin", may be any type */

	/**
	 * Starts a menu function.
	 *
	 * @param dialogState Menu function
	 * @param argument Optional argument, may be null
	 * @param payload Object to be passed to the dispatcher, may be null
	 * @param caller The calling dialog, passed on to dialogs; defaultDialog if null
	 */
	@Override
	public void dispatch(final int dialogState, final String argument,
			final Object payload, final Callback caller) {
		// Both fields are stored before run, because every substate, including ones reached much
		// later from dialogs, reads them from the instance rather than from parameters.
		this.payload = payload;
		this.argument = argument;
		// The chosen parent owns each dialog this function opens and is also packed into every
		// UserInput it creates.
		currentDialog = caller == null ? defaultDialog : caller;
		run(dialogState);
	}

	/**
	 * Entry point that bypasses dispatch, so argument, payload and currentDialog keep the values
	 * of the previous dispatch. When the filter set reports a hint for this function, only
	 * showHint is called, with this dispatcher as listener, and substate 0 is not entered here.
	 */
	public void run(final int dialogState) {
		if (getContext().getFilterSet().isShown(dialogState,
				getContext().flagsEnabled))
			getContext().getFilterSet().showHint(dialogState, this, currentDialog);
		else
			/* Otherwise start directly with substate 0 */
			onInputDone(dialogState, 0, null);
	}

	/**
	 * Generalized dispatcher for actions
	 *
	 * @param dialogState	Menu function
	 * @param substate	Completed dialog step
	 * @param user		Data components, may be null
	 */
	@Override
	public void onInputDone(final int dialogState, final int substate,
			final UserInput user) {

		// Outer switch on the function number; inside each case the substate selects the step. A
		// break anywhere inside leaves this switch and ends the method, so it acts like the return
		// at the end of each case. Most steps do nothing when user.result is -1, but cases 1, 5
		// and 13 use the value differently, as noted there.
		switch (dialogState) {

		// Save and quit, handing the payload to quit. Substate 0 runs its checks in order: the
		// windows may veto, pending changes get a warning, a required password starts a
		// synchronization job first, and otherwise data and settings are saved before quitting.
		case 1:
			if (substate == 0) {
				// The flag is sent to the windows with code 3; if it comes back disabled, the
				// function stops before anything is saved.
				EnabledFlag ready = new EnabledFlag(this);
				getController().sendToWindows(3, ready);
				if (!ready.getEnabled())
					break;
				// Pending changes, which no save can write, are shown first. Continuing goes to
				// function 3, substate 1, which quits without saving.
				if (DataLoader.hasPendingChanges())
					new MessageDialog(
							Localizer.get(Localizer.CONTINUE_BUTTON),
							Localizer.get(Localizer.CANCEL_BUTTON),
							Localizer.get(Localizer.FILE_TITLE),
							Localizer.get(Localizer.PENDING_CHANGES_WARNING),
							new UserInput(3, 1, null,
									this.currentDialog, this), this.currentDialog);
				else if (SortedIndexList.isNotified()
						&& getContext().isPasswordRequired()) {
					// Substate 1 continues once the job reports back through this UserInput, which
					// carries the payload.
					startJob(
							new UserInput(dialogState, 1, this.payload,
									this.currentDialog, this)).beginSync();
				} else {
					// The views are refreshed first, so the saves below run after secondary
					// windows are closed and the main bounds are stored.
					this.refreshViews();
					DataLoader notifyLoader = getStore();
					// note holds the data folder path; a failed save shows the loader's error
					// dialog and the app stays open.
					if (!notifyLoader.saveDataFile(getContext().note))
						notifyLoader.showErrorDialog(this.currentDialog);
					else if (getContext().saveWithMessage(this.currentDialog)) {
						getController().quit(this.payload);
					}
				}
			} else if (substate == 1) {
				// Reached when the job started above reports back. With result -1 the data file is
				// saved first, and a failed save ends here; any other result skips the data save
				// and goes straight to the settings save and quit.
				this.refreshViews();
				if (user.result == -1) {
					DataLoader notifyLoader = getStore();
					if (!notifyLoader.saveDataFile(getContext().note)) {
						notifyLoader.showErrorDialog(this.currentDialog);
						break;
					}
				}
				if (getContext().saveWithMessage(this.currentDialog)) {
					getController().quit(this.payload);
				}
			} else {
				this.unhandledState(dialogState, substate);
			}
			return;

		// Exit asks for confirmation first, then repeats the checks of case 1 but finishes with
		// writeFile and quit(null) instead of saveWithMessage and the payload.
		case 2: /* Exit */
			if (substate == 0) { /* Begin exit dialog */
				// The Cancel button label and the version text are built into both the English and
				// the German text before localize picks one.
				final String helpText = Localizer.localize("Do you really want to exit? Press "
								+ Localizer.get(Localizer.CANCEL_BUTTON)
								+ " to continue with "
								+ getContext().getVersionText(),
						"Wollen Sie wirklich die App beenden? Auf "
								+ Localizer.get(Localizer.CANCEL_BUTTON)
								+ " tippen um in "
								+ getContext().getVersionText()
								+ " zu bleiben");

				// Show alert dialog
				new MessageDialog(
						Localizer.localize("Exit", "Beenden"),
						Localizer.get(Localizer.CANCEL_BUTTON),
						Localizer.localize("App Exit", "App beenden"),
						helpText,
						new UserInput(2, 1, null, this.currentDialog, this),
						this.currentDialog);
			} else if (substate == 1) {
				/* Run exit or return */
				if (user.result != -1) {
					// Any confirmation result but -1 goes on: pending changes lead to substate 3,
					// a required password to a job reporting to substate 2, and otherwise the data
					// is saved and the app quits.
					if (DataLoader.hasPendingChanges())
						new MessageDialog(
								Localizer.get(Localizer.CONTINUE_BUTTON),
								Localizer.get(Localizer.CANCEL_BUTTON),
								Localizer.get(Localizer.FILE_TITLE),
								Localizer.get(Localizer.PENDING_CHANGES_WARNING),
								new UserInput(2, 3, null,
										this.currentDialog, this), this.currentDialog);
					else if (SortedIndexList.isNotified()
							&& getContext().isPasswordRequired()) {
						startJob(
								new UserInput(2, 2, null,
										this.currentDialog, this)).beginSync();
					} else {
						DataLoader notifyLoader = getStore();
						if (!notifyLoader.saveDataFile(getContext().note)) {
							notifyLoader.showErrorDialog(this.currentDialog);
						} else {
							getContext().writeFile();
							getController().quit(null);
						}
					}
				}
			} else if (substate == 2) {
				/* Save file and quit */
				if (user.result == -1) {
					// Same rule as case 1 substate 1: only result -1 from the job triggers a data
					// save, and a failed save stops before writeFile and quit.
					DataLoader notifyLoader = getStore();
					if (!notifyLoader.saveDataFile(getContext().note)) {
						notifyLoader.showErrorDialog(this.currentDialog);
						break;
					}
				}
				getContext().writeFile();
				getController().quit(null);
			} else if (substate == 3) {
				// Answer to the pending-changes warning: any result but -1 quits without saving
				// anything.
				if (user.result != -1)
					getController().quit(null); /* Just quit */
			} else
				this.unhandledState(dialogState, substate);
			return;

		// Both dialog buttons lead to substate 1, where only a result other than -1 quits, with
		// nothing saved.
		case 3: /* Cancel session */
			if (substate == 0) {
				new MessageDialog(
						Localizer.get(Localizer.YES_BUTTON),
						Localizer.get(Localizer.NO_BUTTON),
						Localizer.localize("Cancel session", "Sitzung abbrechen"),
						Localizer.get(Localizer.CANCEL_SESSION_QUESTION),
						new UserInput(3, 1, null, this.currentDialog, this),
						this.currentDialog);
			} else if (substate == 1) {
				if (user.result != -1)
					getController().quit(null);
			} else {
				// Any substate other than 0 or 1 is reported through abort directly rather than
				// through unhandledState.
				logger.abort("Invalid state " + substate
						+ "  on terminate/cancel");
			}
			return;

		// Checkpoint has no substates. Every call saves the data file, then the settings, and
		// confirms only when both succeed; the confirmation dialog has a null UserInput, so
		// closing it starts no further step.
		case 4: { /* Checkpoint */
			EnabledFlag ready = new EnabledFlag(this);
			getController().sendToWindows(3, ready);
			if (!ready.getEnabled())
				break;
			DataLoader notifyLoader = this.getStore();
			if (!notifyLoader.saveDataFile(getContext().note)) {
				notifyLoader.showErrorDialog(this.currentDialog);
			} else if (getContext().saveWithMessage(this.currentDialog)) {
				new MessageDialog(
						Localizer.get(Localizer.CONTINUE_BUTTON),
						null,
						Localizer.get(Localizer.FILE_TITLE),
						Localizer.localize("Checkpoint established",
								"Checkpoint festgehalten"),
						null, this.currentDialog);
			}
			return;
		}

		// Reload refreshes the views and reloads the data. When loadSilently returns true, the
		// notified flag is set, event 0 is broadcast and the update marks are cleared; the
		// UserInput given to it points to substate 1, which is also the target of the import retry
		// in case 7.
		case 5: /* Reload */
			if (substate == 0) {
				this.refreshViews();
				DataLoader notifyLoader = getStore();
				if (notifyLoader.loadSilently(new UserInput(5, 1,
						notifyLoader, this.currentDialog, this))) {
					SortedIndexList.setNotified(true);
					getController().broadcastEvent(0);
					SortedIndexList.clearUpdated();
				}
			} else if (substate == 1) {
				// In this step result -1 quits the app. Any other result saves through the loader
				// carried in the choice, and only a successful save sets the notified flag and
				// broadcasts event 0; unlike substate 0, the update marks are not cleared here.
				if (user.result == -1)
					getController().quit(null);
				else {
					DataLoader iodevice = (DataLoader) user.getChoice();
					if (!iodevice.saveDataFile(getContext().note)) {
						iodevice.showErrorDialog(this.currentDialog);
						break;
					}
					SortedIndexList.setNotified(true);
					getController().broadcastEvent(0);
				}
			} else
				this.unhandledState(dialogState, substate);
			return;

		// Export goes through folder choice, file choice, optional encryption and password
		// confirmation. The chosen file and the password travel between steps in one FileEntry
		// carried as the UserInput choice.
		case 6: /* Export to file */
			if (substate == 0) {
				EnabledFlag ready = new EnabledFlag(this);
				getController().sendToWindows(3, ready);
				if (!ready.getEnabled())
					break;
				// getDirectoryFor gets a callback for substate 0. It is expected to return null when it
				// needs to ask first and will come back later, in which case no chooser is opened
				// yet.
				String startPath = getContext().getDirectoryFor(this.currentDialog,
						new UserInput(6, 0, argument,
								this.currentDialog, this));
				if (startPath != null) {
					FileChooserDialog choose = new FileChooserDialog(
							Localizer.get(Localizer.EXPORT_CHOOSER_TITLE),
							startPath, true, 1,
							new UserInput(6, 1, argument,
									this.currentDialog, this), this.currentDialog);
					choose.show();
				}
			} else if (substate == 1) {
				/*
				 * File has been selected; ask for encryption if active
				 */
				if (user.result == -1)
					;
				else {
					// The FileEntry is created here with the selected file; its name field
					// receives the password in later steps.
					FileChooserDialog chooser = user.getFileChooser();
					FileEntry addict = new FileEntry(this);
					addict.file = chooser.getSelected();
					// Only a password protected project asks how to encrypt; otherwise resetState
					// continues straight to substate 3 without setting a password on the entry.
					if (getContext().passwordProtected) {
						Dialog passwordDialog = new Dialog(
								new String[] { null, null, null },
								Localizer.getList(Localizer.OK_BUTTON,
										Localizer.CANCEL_BUTTON),
								null,
								Localizer.get(Localizer.FILE_TITLE),
								null,
								new UserInput(6, 2, addict,
										this.currentDialog, this), this.currentDialog);
						// Substate 2 reads the encryption choice from field 1 with getInt and a
						// typed password from field 2 with getText.
						passwordDialog.setText(0,
								Localizer.get(Localizer.EXPORT_ENCRYPTION_PROMPT), 1);
						passwordDialog.setChoices(1,
								Localizer.get(Localizer.ENCRYPTION_OPTIONS), 0, null);
						passwordDialog.show();
					} else {
						this.resetState(new UserInput(6, 3, addict,
								this.currentDialog, this));
					}
				}
			} else if (substate == 2) {
				/* validate encryption choice */
				if (user.result != -1) {
					Dialog userInput = user.getTextInput();
					// Choice 0 means no encryption, 1 the stored project password and 2 a password
					// typed in field 2. A typed password is rejected unless choice 2 is selected,
					// and other values end the step without action.
					int decryption = userInput.getInt(1);
					String password = userInput.getText(2);
					FileEntry data = (FileEntry) user.getChoice();

					switch (decryption) {
					case 0: /* No encryption, no password expected */
						if (password != null)
							new ErrorDialog(userInput, (DialogListener) user,
									Localizer.get(Localizer.NO_PASSWORD_EXPECTED));
						else {
							this.resetState(new UserInput(6, 3, data,
									this.currentDialog, this));
						}
						break;
					case 1: /* Stored password */
						if (password != null)
							new ErrorDialog(userInput, (DialogListener) user,
									Localizer.get(Localizer.NO_PASSWORD_EXPECTED));
						else {
							// The stored password is used as is, so no length check or
							// confirmation applies, and resetState goes directly to the export.
							data.name = getContext().password;
							this.resetState(new UserInput(6, 3, data,
									this.currentDialog, this));
						}
						break;
					case 2: /* Entered password, 8 to 40 characters */
						if (password == null) {
							new ErrorDialog(userInput, (DialogListener) user,
									Localizer.get(Localizer.PASSWORD_MISSING));
						} else {
							data.name = password;
							// The length must be 8 to 40 characters inclusive: 7 characters shows
							// the length error, while 8 or 40 open the confirmation dialog whose
							// answer goes to substate 3.
							if (data.name.length() >= 8
									&& data.name.length() <= 40) {
								// password confirmation dialog
								Dialog verification = new Dialog(
										new String[] { null, null },
										Localizer.getList(Localizer.CONTINUE_BUTTON,
												Localizer.CANCEL_BUTTON),
										null,
										Localizer.get(Localizer.FILE_TITLE),
										null,
										new UserInput(6, 3, data,
												this.currentDialog, this), this.currentDialog);
								verification.setText(0,
										Localizer.get(Localizer.REPEAT_PASSWORD_PROMPT), 1);
								verification.show();
							} else {
								new ErrorDialog(user.getTextInput(),
										(DialogListener) user,
										Localizer.get(Localizer.PASSWORD_LENGTH_ERROR));
							}
						}
						break;
					default:
						break;
					}
				}
			} else if (substate == 3) {
				// If the UserInput holds no text dialog, the comparison is skipped and the export
				// runs with whatever data.name holds; after a confirmation dialog, the text in
				// field 1 must equal data.name.
				if (user.result != -1) {
					Dialog returning = user.getTextInput();
					FileEntry data = (FileEntry) user.getChoice();

					if (returning != null) {
						String verification = returning.getText(1);
						if (!data.name.equals(verification)) {
							// A mismatch opens a new entry dialog that goes to substate 4, and the
							// break leaves the outer switch, so no export happens.
							Dialog relist = new Dialog(
									new String[] { null, null },
									Localizer.getList(Localizer.CONTINUE_BUTTON,
											Localizer.CANCEL_BUTTON),
									null,
									Localizer.get(Localizer.FILE_TITLE),
									null,
									new UserInput(6, 4, data,
											this.currentDialog, this), this.currentDialog);
							relist.setText(0,
									Localizer.get(Localizer.PASSWORD_MISMATCH), 1);
							relist.show();
							break;
						}
					}
					DataLoader notifyLoader = this.getStore();
					// exportData writes to the chosen file's absolute path with data.name as the
					// password; with choice 0, data.name was never set by these steps.
					if (!notifyLoader.exportData(
							data.file.getAbsolutePath(), data.name)) {
						notifyLoader.showErrorDialog(this.currentDialog);
					} else {
						new MessageDialog(
								Localizer.get(Localizer.OK_BUTTON),
								null,
								Localizer.get(Localizer.FILE_TITLE),
								Localizer.get(Localizer.EXPORT_DONE),
								null, this.currentDialog);
					}
				}
			} else if (substate == 4) {
				// Re-entry after a mismatch: the new text replaces data.name and, if it has 8 to
				// 40 characters, is confirmed again at substate 3. The loop repeats until both
				// entries match or the result is -1.
				if (user.result != -1) {
					FileEntry data = (FileEntry) user.getChoice();
					data.name = user.getTextInput().getText(1);
					if (data.name != null && data.name.length() >= 8 && data.name.length() <= 40) {
						Dialog verification = new Dialog(
								new String[] { null, null },
								Localizer.getList(Localizer.CONTINUE_BUTTON,
										Localizer.CANCEL_BUTTON),
								null,
								Localizer.get(Localizer.FILE_TITLE),
								null,
								new UserInput(6, 3, data,
										this.currentDialog, this), this.currentDialog);
						verification.setText(0,
								Localizer.get(Localizer.REPEAT_PASSWORD_PROMPT), 1);
						verification.show();
					} else {
						new ErrorDialog(user.getTextInput(),
								(DialogListener) user,
								Localizer.get(Localizer.PASSWORD_LENGTH_ERROR));
					}
				}
			} else
				this.unhandledState(dialogState, substate);
			return;

		// Import asks for consent before checking readiness, then picks a file, saves the current
		// data, asks how to decrypt and loads. A failed load offers a retry that continues in case
		// 5.
		case 7: /* Import from file */
			if (substate == 0) {
				/* Get consent to overwrite data */
				new MessageDialog(
						Localizer.get(Localizer.CONTINUE_BUTTON),
						Localizer.get(Localizer.CANCEL_BUTTON),
						Localizer.get(Localizer.FILE_TITLE),
						Localizer.get(Localizer.IMPORT_OVERWRITE_WARNING),
						new UserInput(7, 1, this.argument,
								this.currentDialog, this), this.currentDialog);
			} else if (substate == 1) {
				/* Pick a file */
				if (user.result == -1)
					;
				else {
					// Readiness is checked only after consent, so the windows can still veto
					// before the chooser opens.
					EnabledFlag isReady = new EnabledFlag(this);
					getController().sendToWindows(3, isReady);
					if (!isReady.getEnabled())
						break;
					// As in export, a null start path means getDirectoryFor comes back later; here
					// it returns to this same substate 1, which repeats the readiness check.
					String startPath = getContext().getDirectoryFor(this.currentDialog,
							new UserInput(7, 1, this.argument,
									this.currentDialog, this));
					if (startPath != null) {
						FileChooserDialog chooserDialog = new FileChooserDialog(
								Localizer.get(Localizer.IMPORT_CHOOSER_TITLE),
								startPath, false, 0,
								new UserInput(7, 2, this.argument,
										this.currentDialog, this), this.currentDialog);
						// Files are filtered by the extension kbk, and the chooser is given the
						// project base name.
						chooserDialog.setFilter(
								Localizer.get(Localizer.FILE_FILTER_DESCRIPTION),
								"kbk");
						chooserDialog.setDescription(getContext().getBaseName());
						chooserDialog.show();
					}
				}
			} else if (substate == 2) {
				if (user.result != -1) {
					DataLoader notifyLoader = getStore();
					// The current data is saved before anything is loaded; a failed save stops the
					// import before the file is chosen for reading.
					if (!notifyLoader.saveDataFile(getContext().note)) {
						notifyLoader.showErrorDialog(this.currentDialog);
					} else {
						File path = user.getFileChooser().getSelected();
						if (getContext().passwordProtected) {
							Dialog entry = new Dialog(
									new String[] { null, null, null },
									Localizer.getList(Localizer.OK_BUTTON,
											Localizer.CANCEL_BUTTON),
									null,
									Localizer.get(Localizer.FILE_TITLE),
									null,
									new UserInput(7, 3, path,
											this.currentDialog, this), this.currentDialog);
							entry.setText(0,
									Localizer.get(Localizer.IMPORT_ENCRYPTION_PROMPT), 1);
							entry.setChoices(1,
									Localizer.get(Localizer.ENCRYPTION_OPTIONS), 0, null);
							// Unlike export, an extra field 2 is added to take the password used
							// for decryption.
							entry.addField(2);
							entry.show();
						} else
							this.resetState(new UserInput(7, 3, path,
									this.currentDialog, this));
					}
				}
			} else if (substate == 3) {
				if (user.result != -1) {
					DataLoader notifyLoader = getStore();
					Dialog passwordEntry = user.getTextInput();
					TextFile bxlFile;
					// The text dialog is present only when decryption was asked for; without it
					// the file is read as plain text.
					if (passwordEntry != null) {
						File path = (File) user.getChoice();
						int decryption = passwordEntry.getInt(1);
						// Choice 0 reads plain text, 1 decrypts with the stored project password,
						// and any other value decrypts with the text in field 2.
						if (decryption == 0)
							bxlFile = new TextFile(path);
						else {
							String alias;
							if (decryption == 1)
								alias = getContext().password;
							else
								alias = passwordEntry.getText(2);
							bxlFile = new EncryptedTextFile(path, alias);
						}
					} else {
						bxlFile = new TextFile((File) user.getChoice());
					}
					// startLoad returns 0 on success, which is followed by the same three steps as
					// reload plus a done message. Any other code shows the loader's message and
					// hands the loader to substate 4.
					if (notifyLoader.startLoad(bxlFile) == 0) {
						SortedIndexList.setNotified(true);
						getController().broadcastEvent(0);
						SortedIndexList.clearUpdated();
						new MessageDialog(
								Localizer.get(Localizer.CONTINUE_BUTTON),
								null,
								Localizer.get(Localizer.FILE_TITLE),
								Localizer.get(Localizer.IMPORT_DONE),
								null, this.currentDialog);
					} else {
						new MessageDialog(
								Localizer.get(Localizer.CONTINUE_BUTTON),
								null,
								Localizer.get(Localizer.FILE_TITLE),
								Localizer.get(Localizer.IMPORT_FAILED,
										notifyLoader.getMessage()),
								new UserInput(7, 4, notifyLoader,
										this.currentDialog, this), this.currentDialog);
					}
				}
			} else if (substate == 4) {
				// This step runs for any result of the failure message. The retry reports to case
				// 5 substate 1, where result -1 quits the app and any other result saves the
				// loaded data.
				DataLoader notifyLoader = (DataLoader) user.getChoice();
				notifyLoader.tryLoad(new UserInput(5, 1, notifyLoader,
						this.currentDialog, this));
			} else {
				this.unhandledState(dialogState, substate);
			}
			return;

		// Synchronize: after the readiness check, the job runs its sync flow and reports to
		// substate 1. That step always shows the String carried as the choice, and broadcasts
		// event 0 only when the result is not -1.
		case 8: /* Synchronize */
			if (substate == 0) {
				EnabledFlag ready = new EnabledFlag(this);
				getController().sendToWindows(3, ready);
				if (!ready.getEnabled())
					break;
				startJob(
						new UserInput(8, 1, null, this.currentDialog,
								this)).startSyncFlow();
			} else if (substate == 1) {
				if (user.result != -1) {
					getController().broadcastEvent(0);
				}
				new MessageDialog(Messages.get(Messages.CLOSE_BUTTON),
						null,
						Localizer.get(Localizer.SYNC_TITLE),
						(String) user.getChoice(), null, this.currentDialog);
			} else {
				this.unhandledState(dialogState, substate);
			}
			return;

		// Refresh starts a job only when a password is required; otherwise substate 0 does
		// nothing. When the job reports back, success broadcasts event 0 without a message and
		// result -1 shows the job's message.
		case 9: /* Refresh */
			if (substate == 0) {
				if (getContext().isPasswordRequired()) {
					startJob(
							new UserInput(9, 1, null,
									this.currentDialog, this)).beginSync();
				}
			} else if (substate == 1) {
				if (user.result != -1) {
					getController().broadcastEvent(0);
				} else {
					new MessageDialog(Messages.get(Messages.CLOSE_BUTTON),
							null,
							Localizer.get(Localizer.SYNC_TITLE),
							(String) user.getChoice(), null, this.currentDialog);
				}
			} else {
				this.unhandledState(dialogState, substate);
			}
			return;

		// Each call flips the trace between enabled and disabled; a debug line is written right
		// after enabling, so the trace marks where it resumed.
		case 10: /* Toggle debug trace */
			if (this.logger.isDebugging()) {
				this.logger.disable();
			} else {
				this.logger.enable();
				this.logger.debug("IK-Shop Debug Trace - resumed");
			}
			return;

		// Relocation saves the data to the current folder, lets the user pick a new folder, and
		// then either writes the current data there or loads the data file already found there.
		case 11: /* Relocate data folder */
			if (substate == 0) {
				EnabledFlag ready = new EnabledFlag(this);
				getController().sendToWindows(3, ready);
				if (ready.getEnabled()) {
					// The result of this save is ignored; the chooser opens from the current
					// folder even if the save failed.
					getStore().saveDataFile(getContext().note);

					new FileChooserDialog(
							Localizer.get(Localizer.RELOCATE_CHOOSER_TITLE),
							getContext().note, true, 1,
							new UserInput(11, 1, this.argument,
									this.currentDialog, this), this.currentDialog).show();
				}
			} else if (substate == 1) {
				if (user.result != -1) {
					// The folder is compared to note as a path string, so a different spelling of
					// the same folder passes the check below.
					String dirName = user.getFileChooser().getSelected()
							.getPath();

					/* Prevent move to the same folder */
					if (getContext().note.equals(dirName)) {
						new MessageDialog(
								Localizer.get(Localizer.OK_BUTTON),
								null,
								Localizer.get(Localizer.FILE_TITLE),
								Localizer.get(Localizer.SAME_FOLDER_MESSAGE),
								null, this.currentDialog);
					}

					/* Check if data file exists */
					else {
						// The data file name is the base name plus _data.txt; for example, base
						// name shop gives shop_data.txt in the chosen folder.
						TextFile checker = new TextFile(dirName,
								getContext().getBaseName() + "_data.txt");
						// Without an existing file, resetState skips the question and substate 2
						// keeps menuItem 0, so the current data is written to the new folder.
						if (checker.exists()) {
							// The relocate option picked here is read as getInt(1) in substate 2,
							// where 0 writes the current data and any other value loads the
							// existing file.
							Dialog overwrite = new Dialog(
									new String[] { null, null },
									Localizer.getList(Localizer.OK_BUTTON,
											Localizer.CANCEL_BUTTON),
									new int[] { 700, 5, 30 },
									Localizer.get(Localizer.FILE_TITLE),
									null,
									new UserInput(11, 2, dirName,
											this.currentDialog, this), this.currentDialog);
							overwrite.setText(0,
									Localizer.get(Localizer.DATA_FILE_EXISTS_PROMPT), 1);
							overwrite.setChoices(1,
									Localizer.get(Localizer.RELOCATE_OPTIONS), 0, null);
							overwrite.show();
						} else
							this.resetState(new UserInput(11, 2, dirName,
									this.currentDialog, this));
					}
				}
			}

			else if (substate == 2) {

				if (user.result != -1) {
					// menuItem stays 0 when no text dialog was shown, which is the path taken
					// through resetState.
					int menuItem = 0;
					String dirName = (String) user.getChoice();
					if (user.getTextInput() != null)
						menuItem = user.getTextInput().getInt(1);
					DataLoader checker = getStore();
					if (menuItem == 0) {
						if (checker.saveDataFile(dirName)) {
							// The new folder is kept and written to the settings only after
							// saveDataFile accepted it.
							getContext().note = dirName;
							getContext().writeFile();
							new MessageDialog(
									Localizer.get(Localizer.OK_BUTTON),
									null,
									Localizer.get(Localizer.FILE_TITLE),
									Localizer.get(Localizer.RELOCATE_DONE),
									null, this.currentDialog);
						} else {
							// The failure text puts the localized message and the loader's detail
							// on two lines.
							String errMsg = Localizer.get(Localizer.RELOCATE_FAILED)
									+ "\n"
									+ checker.getMessage();
							new MessageDialog(
									Localizer.get(Localizer.OK_BUTTON),
									null,
									Localizer.get(Localizer.FILE_TITLE),
									errMsg, null, this.currentDialog);
						}
					}

					/* Load data file */
					else {
						String bxlname = getContext().getBaseName() + "_data.txt";

						TextFile bxlFile;
						/*
						 * Create required type
						 */
						String password = getContext().password;
						// The file type follows the stored password: without one the file is read
						// as plain text, otherwise it is decrypted with the project password.
						if (password == null) {
							bxlFile = new TextFile(dirName, bxlname);
						} else {
							bxlFile = new EncryptedTextFile(dirName,
									bxlname, password);
						}
						/* Load and update */
						int result = checker.startLoad(bxlFile);
						// Only a successful load switches note to the new folder and writes the
						// settings; on failure the old folder stays in use.
						if (result == 0) {
							getContext().note = dirName;
							getContext().writeFile();
							SortedIndexList.setNotified(true);
							getController().broadcastEvent(0);
							new MessageDialog(
									Localizer.get(Localizer.OK_BUTTON),
									null,
									Localizer.get(Localizer.FILE_TITLE),
									Localizer.get(Localizer.RELOCATE_LOADED),
									null, this.currentDialog);
						} else {
							// Result code 5 gets a message that includes the loader's detail text;
							// every other non-zero code gets the generic failure text.
							String errorHead = result == 5
									? Localizer.get(Localizer.LOAD_IO_ERROR,
											checker.getMessage())
									: Localizer.get(Localizer.LOAD_FAILED);
							new MessageDialog(
									Localizer.get(Localizer.CONTINUE_BUTTON),
									null,
									Localizer.get(Localizer.FILE_TITLE),
									errorHead, null, this.currentDialog);
						}
					}
				}
			} else {
				this.unhandledState(dialogState, substate);
			}
			return;

		// With exactly one option the list is skipped and that option opens at once; otherwise
		// chooseOption carries the array to substate 1, whose field 1 holds the index into it.
		// Substate 2 is the reply from the opened option and needs no action.
		case 12: /* Select and open option */
			if (substate == 0) {
				Option[] options = getOptions();
				if (options.length == 1)
					options[0].open(new UserInput(12, 2, null,
							this.currentDialog, this));
				else
					this.chooseOption(options,
							new UserInput(12, 1, options,
									this.currentDialog, this));
			} else if (substate == 1) {
				if (user.result != -1) {
					Option[] menuOptions = (Option[]) user.getChoice();
					int selected = user.getTextInput().getInt(1);
					/* Continue with open dialog */
					menuOptions[selected].open(new UserInput(12, 2, null,
							this.currentDialog, this));
				}
			} else if (substate == 2) {
				;
			} else {
				this.unhandledState(dialogState, substate);
			}
			return;

		// Same selection flow as case 12, but the option is removed. The multi-choice path
		// broadcasts event 2 right after remove is called, and substate 2 passes the posting to
		// handleResult only when the result is exactly 1.
		case 13: { /* Select and remove option */
			if (substate == 0) {
				Option[] options = getOptions();
				if (options.length == 1) {
					options[0].remove(new UserInput(13, 2, null,
							this.currentDialog, this));
				} else {
					this.chooseOption(options, new UserInput(13, 1,
							options, this.currentDialog, this));
				}
			} else if (substate == 1) {
				if (user.result != -1) {
					Option[] menuOptions = (Option[]) user.getChoice();
					int selected = user.getTextInput().getInt(1);
					menuOptions[selected].remove(new UserInput(13, 2,
							null, this.currentDialog, this));
					getController().broadcastEvent(2);
				}
			} else if (substate == 2) {
				if (user.result == 1) {
					handleResult((PostingType) user.getChoice());
				}
			} else {
				this.unhandledState(dialogState, substate);
			}
			return;
		}

		// Cases 14 to 16 act on windows directly, without dialogs; 15 and 16 expect a
		// KeyValueStore payload, and 16 focuses the window at its stored index.
		case 14:
			getController().openNewWindow();
			return;

		case 15:
			getController().closeWindow((KeyValueStore) payload);
			return;

		case 16: {
			KeyValueStore iCart = (KeyValueStore) payload;
			getController().focusWindow(iCart.getWindowIndex());
			return;
		}

		/*-- Edit site name and web address (payload) --*/
		case 17: {
			// The payload is an Object[] with the site name at 0 and the web address at 1. Both
			// fields are prefilled only when the address is non-null, and focus goes to the
			// address field.
			if (substate == 0) {
				Object[] option = (Object[]) payload;
				String[] intro = new String[] {
						Localizer.get(Localizer.OK_BUTTON),
						Localizer.get(Localizer.CANCEL_BUTTON) };
				String[] labels = new String[] {
						"Site name", "Web address" };

				Dialog dialog2 = new Dialog(
						labels,
						intro,
						null,
						"Edit web address",
						null,
						new UserInput(17, 1, option,
								this.currentDialog, this), this.currentDialog);
				if (option[1] != null) {
					dialog2.setValue(0, (String) option[0]);
					dialog2.setValue(1, (String) option[1]);
				}
				dialog2.setFocus(1);
				dialog2.show();
			} else if (substate != 1) {
				unhandledState(dialogState, substate);
			} else if (user.result != -1) {
				// The edited texts are written back into the same array that came in as payload,
				// so the caller's array is changed before applyValues receives it.
				Object[] data = (Object[]) user.getChoice();
				Dialog values = user.getTextInput();
				data[0] = values.getText(0);
				data[1] = values.getText(1);
				applyValues(data);
			}
			return;
		}

		case 18:
			// The payload must be a String[] with at least two entries; the entry at index 1 is
			// opened as the URL.
			getController().openUrl(((String[]) this.payload)[1]);
			return;

		// Reveal password: asks for the PIN, and only a matching PIN shows the stored password
		// after a prefix text.
		case 21: { // Reveal password - get PIN
			if (substate == 0) {
				if (!getContext().passwordProtected) {
					logger.abort("Invalid security operation: Show password");
				}
				// Only a stored password leads to the PIN prompt; without one a notice is shown
				// and the function ends.
				if (getContext().password != null) {
					Dialog dialoguePin = new Dialog(
							new String[] { null, null },
							Localizer.getList(Localizer.CANCEL_BUTTON),
							null,
							Localizer.get(Localizer.SECURITY_TITLE),
							null,
							new UserInput(21, 1, null,
									this.currentDialog, this), this.currentDialog);

					dialoguePin.setText(0,
							Localizer.get(Localizer.ENTER_PIN_PROMPT), 1);
					dialoguePin.setWidths(new int[] { -1 });
					dialoguePin.addField(1, 6, true);
					dialoguePin.show();
				} else {
					new MessageDialog(
							Localizer.get(Localizer.OK_BUTTON),
							null,
							Messages.get(Localizer.SECURITY_TITLE),
							Localizer.get(Localizer.NO_PASSWORD_SET),
							null, this.currentDialog);
				}
			} else if (substate == 1) {
				if (user.result != -1) {
					String passwort = user.getTextInput().getText(1);
					// The stored PIN is compared with the entered text. A mismatch shows an error
					// on the same dialog, with this UserInput as listener, instead of opening a
					// new step.
					if (!getContext().pin.equals(passwort)) {
						new ErrorDialog(user.getTextInput(),
								(DialogListener) user,
								Localizer.get(Localizer.WRONG_PIN));
					} else {
						passwort = Localizer.get(Localizer.PASSWORD_IS_PREFIX)
								+ getContext().password;
						new MessageDialog(
								Localizer.get(Localizer.OK_BUTTON),
								null,
								Messages.get(Localizer.SECURITY_TITLE),
								passwort, null, this.currentDialog);
					}
				}
			} else {
				unhandledState(dialogState, substate);
			}
			return;
		}

		// Change PIN: the current PIN is checked at substate 1, the new PIN is entered at 2 and
		// repeated at 3; the first entry travels to substate 3 as the choice.
		case 22: { // Change PIN - get PIN
			if (substate == 0) {
				if (!getContext().passwordProtected) {
					logger.abort("Invalid security operation: Change PIN");
				}
				if (getContext().password == null) {
					new MessageDialog(
							Localizer.get(Localizer.OK_BUTTON),
							null,
							Messages.get(Localizer.SECURITY_TITLE),
							Localizer.get(Localizer.NO_PASSWORD_SET),
							null, this.currentDialog);
				} else {
					Dialog dialoguePin = new Dialog(
							new String[] { null, null },
							Localizer.getList(Localizer.CANCEL_BUTTON),
							null,
							Localizer.get(Localizer.SECURITY_TITLE),
							null,
							new UserInput(22, 1, null,
									this.currentDialog, this), this.currentDialog);
					dialoguePin.setText(0,
							Localizer.get(Localizer.ENTER_PIN_PROMPT), 1);
					dialoguePin.setWidths(new int[] { -1 });
					dialoguePin.addField(1, 6, true);
					dialoguePin.show();
				}
			} else if (substate == 1) {
				if (user.result == -1) {
					;
				} else {
					String passwort = user.getTextInput().getText(1);
					if (!getContext().pin.equals(passwort)) {
						new ErrorDialog(user.getTextInput(),
								(DialogListener) user,
								Localizer.get(Localizer.WRONG_PIN));
					} else {
						// get new PIN
						Dialog dialoguePin = new Dialog(
								new String[] { null, null },
								Localizer.getList(Localizer.CONTINUE_BUTTON,
										Localizer.CANCEL_BUTTON),
								null,
								Localizer.get(Localizer.SECURITY_TITLE),
								null,
								new UserInput(22, 2, null,
										this.currentDialog, this), this.currentDialog);
						passwort = Localizer.get(Localizer.NEW_PIN_PROMPT);
						dialoguePin.setText(0, passwort, 1);
						dialoguePin.setMaxLength(1, 6);
						dialoguePin.show();
					}
				}
			} else if (substate == 2) {
				if (user.result == -1) {
					;
				} else {
					String p1 = user.getTextInput().getText(1);
					// A null text means nothing was entered. Apart from this there is no minimum
					// length check, and setMaxLength caps the entry at 6.
					if (p1 == null) {
						new ErrorDialog(user.getTextInput(),
								(DialogListener) user,
								Localizer.get(Localizer.PIN_MISSING));
					} else {
						// confirm new PIN
						Dialog dialoguePin = new Dialog(
								new String[] { null, null },
								Localizer.getList(Localizer.CONTINUE_BUTTON,
										Localizer.CANCEL_BUTTON),
								null,
								Localizer.get(Localizer.SECURITY_TITLE),
								null,
								new UserInput(22, 3, p1,
										this.currentDialog, this), this.currentDialog);
						p1 = Localizer.get(Localizer.REPEAT_PIN_PROMPT);
						dialoguePin.setText(0, p1, 1);
						dialoguePin.setMaxLength(1, 6);
						dialoguePin.show();
					}
				}
			} else if (substate == 3) {
				if (user.result == -1) {
					; // new PIN not confirmed
				} else {
					String p1 = user.getTextInput().getText(1);
					String p0 = (String) user.getChoice();
					// On mismatch the flow returns to substate 2 with a null choice, so both
					// entries of the new PIN are asked for again.
					if (!p0.equals(p1)) {
						Dialog dialoguePin = new Dialog(
								new String[] { null, null },
								Localizer.getList(Localizer.OK_BUTTON,
										Localizer.CANCEL_BUTTON),
								null,
								Localizer.get(Localizer.SECURITY_TITLE),
								null,
								new UserInput(22, 2, null,
										this.currentDialog, this), this.currentDialog);
						p1 = Localizer.get(Localizer.PIN_MISMATCH);
						dialoguePin.setText(0, p1, 1);
						dialoguePin.setMaxLength(1, 6);
						dialoguePin.show();
					} else {
						getContext().pin = p0;
						// The password is encrypted again with a key made of PIN- and the new PIN,
						// so PIN 4711 gives the key PIN-4711 and the stored encrypted password
						// follows the new PIN. Only the settings are saved here, not the data
						// file.
						String orden = "PIN-" + p0;
						Cipher decoder = new Cipher(orden, 1);
						getContext().encryptedPassword = decoder
								.encrypt(getContext().password);
						// The confirmation appears only when saveWithMessage succeeds.
						if (getContext().saveWithMessage(this.currentDialog)) {
							new MessageDialog(
									Localizer.get(Localizer.OK_BUTTON),
									null,
									Messages.get(Localizer.SECURITY_TITLE),
									Localizer.get(Localizer.PIN_CHANGED),
									null, this.currentDialog);
						}
					}
				}
			} else {
				unhandledState(dialogState, substate);
			}
			return;
		}

		// Change password: with a stored password the current PIN is checked first (substates 1
		// and 2); without one the flow starts at 3. Both paths lead to substate 4, where an empty
		// entry offers removal (5) and a valid one is confirmed (6).
		case 23: { /*-- Change password - step 1: get PIN --*/
			if (substate == 0) {
				if (!getContext().passwordProtected) {
					logger.abort("Invalid security operation: Change password");
				}
				// The next substate is fixed when the question opens: 3 when no password is set, 1
				// otherwise.
				new MessageDialog(
						Localizer.get(Localizer.YES_BUTTON),
						Localizer.get(Localizer.NO_BUTTON),
						Messages.get(Localizer.SECURITY_TITLE),
						Localizer.get(Localizer.CHANGE_PASSWORD_QUESTION),
						new UserInput(23,
								getContext().password == null ? 3 : 1, null,
								this.currentDialog, this), this.currentDialog);
			} else if (substate == 1) {
				if (user.result == -1) {
					;
				} else {
					Dialog dialoguePin = new Dialog(
							new String[] { null, null },
							Localizer.getList(Localizer.CANCEL_BUTTON),
							null,
							Localizer.get(Localizer.SECURITY_TITLE),
							null,
							new UserInput(23, 2, null,
									this.currentDialog, this), this.currentDialog);

					dialoguePin.setText(0,
							Localizer.get(Localizer.ENTER_PIN_PROMPT), 1);
					dialoguePin.setWidths(new int[] { -1 });
					dialoguePin.addField(1, 6, true);
					dialoguePin.show();
				}
			} else if (substate == 2) {
				if (user.result == -1) {
					;
				} else {
					String passwort = user.getTextInput().getText(1);
					if (!getContext().pin.equals(passwort)) {
						new ErrorDialog(user.getTextInput(),
								(DialogListener) user,
								Localizer.get(Localizer.WRONG_PIN));
					} else {
						// get new password
						Dialog dialoguePin = new Dialog(
								new String[] { null, null },
								Localizer.getList(Localizer.CONTINUE_BUTTON,
										Localizer.CANCEL_BUTTON),
								null,
								Localizer.get(Localizer.SECURITY_TITLE),
								null,
								new UserInput(23, 4, null,
										this.currentDialog, this), this.currentDialog);
						passwort = Localizer.get(Localizer.NEW_PASSWORD_PROMPT);
						dialoguePin.setText(0, passwort, 1);
						dialoguePin.show();
					}
				}
			} else if (substate == 3) {
				if (user.result == -1) {
					;
				} else {
					// get new password
					Dialog dialoguePin = new Dialog(
							new String[] { null, null },
							Localizer.getList(Localizer.CONTINUE_BUTTON,
									Localizer.CANCEL_BUTTON),
							null, Localizer.get(Localizer.SECURITY_TITLE),
							null, new UserInput(23, 4, null,
									this.currentDialog, this), this.currentDialog);

					String passwort = Localizer.get(Localizer.NEW_PASSWORD_PROMPT);
					dialoguePin.setText(0, passwort, 1);
					dialoguePin.show();
				}
			} else if (substate == 4) {
				if (user.result == -1) {
					;
				} else {
					String p1 = user.getTextInput().getText(1);
					if (p1 == null) {
						/* No password entered: ask for removal */
						new MessageDialog(
								Localizer.get(Localizer.YES_BUTTON),
								Localizer.get(Localizer.NO_BUTTON),
								Messages.get(Localizer.SECURITY_TITLE),
								Localizer.get(Localizer.REMOVE_PASSWORD_QUESTION),
								new UserInput(23, 5, null,
										this.currentDialog, this), this.currentDialog);
					} else if (p1.length() >= 8 && p1.length() <= 40) {
						// Entries of 8 to 40 characters inclusive are accepted; the first entry is
						// carried to substate 6 for comparison.
						Dialog userInput = new Dialog(new String[] { null, null },
								Localizer.getList(Localizer.CONTINUE_BUTTON,
										Localizer.CANCEL_BUTTON),
								null,
								Localizer.get(Localizer.SECURITY_TITLE),
								null,
								new UserInput(23, 6, p1,
										this.currentDialog, this), this.currentDialog);
						String p2 = Localizer.get(Localizer.REPEAT_PASSWORD_PROMPT);
						userInput.setText(0, p2, 1);
						userInput.show();
					} else {
						new ErrorDialog(user.getTextInput(),
								(DialogListener) user,
								Localizer.get(Localizer.PASSWORD_LENGTH_ERROR));
					}
				}
			} else if (substate == 5) {
				if (user.result != -1) {
					// Removal clears the password, its encrypted form, the PIN and both verified
					// flags together, then showMessage saves the data and the settings.
					getContext().password = null;
					getContext().encryptedPassword = null;
					getContext().pin = null;
					getContext().passwordVerified = false;
					getContext().pinVerified = false;
					showMessage(Localizer.get(Localizer.PASSWORD_REMOVED));
				}
			} else if (substate == 6) {
				if (user.result == -1)
					; // password not confirmed
				else {
					// The first entry arrives as the choice. A match without a PIN goes on to
					// substate 7, carrying a two-slot array with the password at 0 and room for
					// the PIN at 1.
					String verification = user.getTextInput().getText(1);
					// A mismatch sends the user back to substate 4 to type a new password; the
					// maximum length 40 matches the upper bound checked there.
					if (!((String) user.getChoice()).equals(verification)) {
						Dialog dialoguePin = new Dialog(
								new String[] { null, null },
								Localizer.getList(Localizer.CONTINUE_BUTTON,
										Localizer.CANCEL_BUTTON),
								null,
								Localizer.get(Localizer.SECURITY_TITLE),
								null,
								new UserInput(23, 4, null,
										this.currentDialog, this), this.currentDialog);
						dialoguePin.setText(0,
								Localizer.get(Localizer.PASSWORD_MISMATCH), 1);
						dialoguePin.setMaxLength(1, 40);
						dialoguePin.show();
					} else if (getContext().pin == null) {
						/* No PIN yet: a new one is needed */
						new MessageDialog(
								Localizer.get(Localizer.CONTINUE_BUTTON),
								null,
								Messages.get(Localizer.SECURITY_TITLE),
								Localizer.get(Localizer.PIN_REQUIRED_MESSAGE),
								new UserInput(23, 7,
										new String[] { verification, null },
										this.currentDialog, this), this.currentDialog);
					} else {
						// With a PIN already set, the new password is stored, encrypted with the
						// key PIN- plus the current PIN, and marked verified; the PIN and
						// pinVerified stay unchanged.
						getContext().password = verification;
						String orden = "PIN-" + getContext().pin;
						Cipher decoder = new Cipher(orden, 1);
						getContext().encryptedPassword = decoder
								.encrypt(getContext().password);
						getContext().passwordVerified = true;
						showMessage(Localizer.get(Localizer.PASSWORD_CHANGED));
					}
				}
			} else if (substate == 7) {
				// get new PIN
				Dialog dialoguePin = new Dialog(
						new String[] { null, null },
						Localizer.getList(Localizer.CONTINUE_BUTTON,
								Localizer.CANCEL_BUTTON),
						null,
						Localizer.get(Localizer.SECURITY_TITLE),
						null,
						new UserInput(23, 8, user.getChoice(),
								this.currentDialog, this), this.currentDialog);
				// Substate 7 follows the notice and does not check its result, so the new-PIN
				// prompt always opens.
				dialoguePin.setText(0,
						Localizer.get(Localizer.NEW_PIN_PROMPT), 1);
				dialoguePin.setMaxLength(1, 6);
				dialoguePin.show();
			} else if (substate == 8) {
				if (user.result != -1) {
					String p1 = user.getTextInput().getText(1);
					if (p1 == null) {
						new ErrorDialog(user.getTextInput(),
								(DialogListener) user,
								Localizer.get(Localizer.PIN_MISSING));
					} else {
						// The same array object is reused across substates 8 and 9, so a retry
						// after a mismatch overwrites entries[1].
						String[] entries = (String[]) user.getChoice();
						entries[1] = p1;
						// confirm new PIN
						Dialog dialoguePin = new Dialog(
								new String[] { null, null },
								Localizer.getList(Localizer.CONTINUE_BUTTON,
										Localizer.CANCEL_BUTTON),
								null,
								Localizer.get(Localizer.SECURITY_TITLE),
								null,
								new UserInput(23, 9, entries,
										this.currentDialog, this), this.currentDialog);
						dialoguePin.setText(0,
								Localizer.get(Localizer.REPEAT_PIN_PROMPT), 1);
						dialoguePin.setMaxLength(1, 6);
						dialoguePin.show();
					}
				}
			} else if (substate == 9) {
				if (user.result != -1) {
					String verification = user.getTextInput().getText(1);
					String[] entries = (String[]) user.getChoice();
					// On mismatch the flow returns to substate 8 with the same array. On a match,
					// password and PIN are stored and both are marked verified, the password is
					// encrypted with PIN- plus the PIN, and showMessage saves everything.
					if (!entries[1].equals(verification)) {
						Dialog dialoguePin = new Dialog(
								new String[] { null, null },
								Localizer.getList(Localizer.OK_BUTTON,
										Localizer.CANCEL_BUTTON),
								null,
								Localizer.get(Localizer.SECURITY_TITLE),
								null,
								new UserInput(23, 8, entries,
										this.currentDialog, this), this.currentDialog);
						dialoguePin.setText(0,
								Localizer.get(Localizer.PIN_MISMATCH), 1);
						dialoguePin.setMaxLength(1, 6);
						dialoguePin.show();
					} else {
						getContext().password = entries[0];
						getContext().pin = verification;
						getContext().passwordVerified = true;
						getContext().pinVerified = true;
						verification = "PIN-" + verification;
						Cipher decoder = new Cipher(verification, 1);
						getContext().encryptedPassword = decoder
								.encrypt(getContext().password);
						showMessage(Localizer.get(Localizer.PASSWORD_AND_PIN_SET));
					}
				}
			} else {
				unhandledState(dialogState, substate);
			}
			return;
		}

		// Licence purchase: every substate other than 0 is treated as the answer, and any result
		// but -1 starts the purchase.
		case 29:
			if (substate == 0)
				new MessageDialog(
						Localizer.get(Localizer.YES_BUTTON),
						Localizer.get(Localizer.NO_BUTTON),
						Localizer.localize("Licence", "Lizenz"),
						Localizer.localize("Purchase a licence?", "Eine Lizenz erwerben?"),
						new UserInput(29, 1, null, this.currentDialog, this),
						this.currentDialog);
			else if (user.result != -1) {
				getController().startPurchase();
			}
			return;

		default:
			// Function numbers without a case here, such as 19, 20 and 24 to 28, go to the derived
			// class with the substate and input unchanged.
			dispatchSubstate(dialogState, substate, user);
			return;
		}
	}

	/**
	 * Handles the menu functions not handled here; implemented by the
	 * derived class.
	 *
	 * @param menuItem
	 *            Menu function
	 * @param dialogState
	 *            Completed dialog step
	 * @param user
	 *            Data components, may be null
	 */

	protected abstract void dispatchSubstate(final int menuItem,
			final int dialogState,
			final UserInput user);

	/**
	 * Logs a substate that a function does not handle.
	 *
	 * @param current
	 *            Menu function
	 * @param stage
	 *            Substate passed by dispatcher
	 */

	protected void unhandledState(final int current, final int stage) {
		// Reports through abort with the function and the substate; function 6 with substate 9,
		// for example, logs Function: 6 State: 9.
		logger
				.abort("Invalid dispatcher state selection. Function: "
						+ current + " State: " + stage);
	}

	/**
	 * Get store instance (abstract)
	 *
	 * Override in derived class according to class that implements the
	 * loader.
	 */

	protected abstract DataLoader getStore();

	/**
	 * Start job (abstract)
	 *
	 * Override in derived class according to class that implements the
	 * synchronization.
	 */

	protected abstract SyncProcess startJob(Task parent);

	/**
	 * Option dialog manager
	 *
	 * Shows a selection dialogue for the options. Only used if there is more
	 * than one option.
	 *
	 * @param menuOptions
	 *            the list of possible options
	 * @param nextAction
	 *            the substate to fire if something was selected, carries
	 *            the options
	 */

	void chooseOption(final Option[] menuOptions, final UserInput nextAction) {
		// The dialog reports to the UserInput given by the caller, which carries the options array
		// so the next step can index it.
		Dialog selectDialog = new Dialog(new String[] { null, null },
				Localizer.getList(
						Localizer.OK_BUTTON,
						Localizer.CANCEL_BUTTON),
				null,
				Localizer.get(Localizer.SELECT_OPTION_TITLE),
				null, nextAction, this.currentDialog);
		selectDialog.setText(
				0,
				Localizer.get(Localizer.SELECT_OPTION_PROMPT),
				1);
		// The list shown is each option's toString in array order, so the chosen index maps
		// directly back to menuOptions; the selection starts at index 0.
		String[] optionList = new String[menuOptions.length];
		for (int i = 0; i < menuOptions.length; i++)
			optionList[i] = menuOptions[i].toString();
		selectDialog.setChoices(1, optionList, 0, null);
		selectDialog.show();
	}

	/**
	 * Continues with the given substate without a dialog, as if one had
	 * been closed with result 0.
	 *
	 * @param userData
	 *            the structure
	 */

	protected void resetState(final UserInput userData) {
		// Substates check user.result, which holds 0 after this, so paths entered here pass their
		// result != -1 tests.
		userData.result = 0;
		userData.setResult(0);
	}

	/**
	 * Title formatter, implemented by derived classes.
	 *
	 * @param disabled
	 *            Enabled state
	 */

	public abstract String formatTitle(boolean disabled);

	/**
	 * Takes over the edited site name and web address.
	 * 
	 * @param data
	 *            Updated address entry
	 */
	protected abstract void applyValues(Object[] data);

	/**
	 * Closes secondary windows and saves the main window bounds.
	 */
	void refreshViews() {
		// Used before saving in case 1 and before reloading in case 5.
		getController().closeSecondaryWindows();
		getController().saveMainBounds();
	}

	/**
	 * Handles the result of removing an option.
	 *
	 * @param posting Result passed by the option
	 */
	protected abstract void handleResult(PostingType posting);
	
	/**
	 * Saves the data file to the current folder, then the settings, and shows the message only
	 * when both succeed; a failed data save shows the loader's error instead. Used to finish the
	 * password changes in case 23.
	 */
	private void showMessage(String message) {
		DataLoader notifyLoader = getStore();
		if (!notifyLoader.saveDataFile(getContext().note)) {
			notifyLoader.showErrorDialog(this.currentDialog);
		} else {
			if (getContext().saveWithMessage(this.currentDialog)) {
				new MessageDialog(Localizer.get(Localizer.OK_BUTTON), null,
						Localizer.get(Localizer.SECURITY_TITLE),
						message, null, this.currentDialog);
			}
		}
	}

	/**
	 * Refreshes the licence unless a reset is required.
	 */
	protected void checkLogin() {
		// When resetRequired is set, the licence is not refreshed at all.
		if ( !getContext().resetRequired ) {
			getNavigator().refreshLicence(false);
		}
	}
}
