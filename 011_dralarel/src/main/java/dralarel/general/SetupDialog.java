/*
 * Runs the first-start setup as a chain of dialogs. handleStep builds the dialog for the current
 * step and shows it with this object as listener, so every button press comes back through
 * onResult and advances the sequence. The step field holds the state: language choice, product
 * prompt, device number, two preferences, then optionally a password and a PIN, each entered
 * twice. After a failed load the chain starts with the error message instead, and it renames the
 * bad file before starting over. Answers go straight into the shared SettingsBase, and
 * onSetupComplete hands control to the waiting task.
 */
package dralarel.general;

import java.util.Arrays;

import dralarel.basics.AppMode;
import dralarel.basics.Callback;
import dralarel.basics.Cipher;
import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.ErrorDialog;
import dralarel.basics.Messages;
import dralarel.basics.Task;
import dralarel.basics.TextFile;

//----------------------------------------------------------------------------------------------------------------------
/**
 * Setup dialog invoked by first startup event
 */

class SetupDialog implements DialogListener {

	/** step counter	*/
	private int step;
	/**	text of error message */
	private String errorText;
	/** faulty parameter file */
	private TextFile errorFile;
	/** task to be resumed */
	private Task completion;
	/** parent for the dialogs */
	private Callback parentWindow;
	
	/**
	 * The settings object that every step writes its answers into.
	 */
	final SettingsBase params;
	
	
//-----------------------------------------------------------------------------------------------------------
/*	* Basic setup constructor
 * @param completion task to be resumed
 */
	SetupDialog (SettingsBase settings, Task completion) {
		params = settings;
		this.step = 0;
		this.errorText = null;
		errorFile = null;
		this.completion = completion;
		// Every dialog in the sequence is parented to the completion task's listener.
		parentWindow = this.completion.getListener();
		// With a single edition the language step is skipped and the sequence starts at the
		// product prompt.
		if (params.getEditionCount() == 1)
			this.step = 1;
		}

//--------------------------------------------------------------------------------------------------------
/*	* Create dialogue and start processing. This variant is called to when previous load fails
 * @param message  string to be displayed
 * @param file faulty parameter file
 * @param completion task to be resumed
 */

	SetupDialog(SettingsBase settings, String message, TextFile file, Task completion) {
		params = settings;
		step = 0;
		errorText = null;
		errorFile= null;
		errorText = message;
		this.completion = completion;
		errorFile = file;
		parentWindow = this.completion.getListener();
		// Step 20 shows errorText first; step 21 then renames errorFile and restarts the normal
		// sequence.
		step = 20;
		}

//--------------------------------------------------------------------------------------------------------
/*	* Start the setup dialogue sequence
 */
 	
	final void start () {
		// Entry point for both constructors; the first dialog shown depends on the step they set.
		handleStep(1, null);
		}
	
//--------------------------------------------------------------------------------------------------------
/*	private method to build up dialogues step by step 
 * @param answer old answer code or dummy if starting 	
 */

	private void handleStep(int answer, Dialog dialog) {
		Dialog next;
		Callback dialogues;
		String message;
		String[] items;
		String[] options;
		String[] button;
		int[] values;

		// Each case sets step to the case that will handle its dialog's result before showing it,
		// so a case that breaks without changing step is entered again on the next result.
		dialogues = parentWindow;
		message = Localizer.get(Localizer.LOG_STEP);
		switch (step) {
			
/*-------- Start: Presentation and language select */
		case 0:
			button = new String[1];
			button[0] = "Language / Sprache";
			options = new String[2];
			options[0] = "Continue/Weiter";
			options[1] = "Exit";
			values = new int[3];
			values[0] = 0;
			values[1] = 5;
			values[2] = 50;
			items = Messages.getLanguageNames();
			int editions = params.getEditionCount();
			// With more languages than editions, only the first editions names are offered; for
			// example, three names and two editions leave the first two.
			if (items.length > editions) {
				String[] names = Messages.getLanguageNames();
				items = new String[editions];
				for (int i = 0; i < editions; i++) {
					items[i] = names[i];
					}
				}
			
			next = new Dialog(button, options, values, Localizer.get(Localizer.SETUP_TITLE) + " - " + 
					params.getVersionText(), null, this, dialogues);
			// The current language is preselected.
			next.setChoices(0, items, Messages.getLanguage(), null);
			step = 1;
			next.show();
			break;
/*-------- Set selected language and show product prompt */
		case 1:
			// Only answer 0 reads a language, because a call from start arrives with answer 1 and
			// no dialog.
			if (answer == 0)
				Messages.setLanguage(dialog.getInt(0));
			message = params.getTitle() + Localizer.get(Localizer.PRODUCT_PROMPT);		
			button = Localizer.getList(Localizer.CONTINUE, Localizer.EXIT);
			
			items = new String[1];
			items[0] = null;
			next = new Dialog(items, button, null, Localizer.get(Localizer.SETUP_TITLE) + " - " + params.getVersionText(), null, this, dialogues);
			next.setText(0, message, 6);
			step = 2;
			next.show();
			break;
/*-------- Generate device id and ask for device number */

		case 2:
			items = new String[2];
			items[0] = null;
			items[1] = Localizer.localize("Device no", "Ger\u00e4tnr.");
			// A new device id is generated and registered with AppMode right away, so that the
			// prompt can show its text.
			params.deviceId = AppMode.generateDeviceId();
			AppMode.setDeviceId(params.deviceId);
			String deviceName = AppMode.getDeviceIdString();
			message = Localizer.get(Localizer.DEVICE_PROMPT, deviceName);
			next = new Dialog(items, Localizer.getList(Localizer.CONTINUE, Localizer.EXIT), null, 
					Localizer.get(Localizer.SETUP_TITLE) + " - " + params.getVersionText(), null, this, dialogues);
			next.setText(0, message, 6);
			// The field is prefilled with the current device number.
			next.setValue(1, Integer.toString(params.deviceNo));
			step = 3;
			next.show();
			break;
/*-------- Input device no */
		case 3:
			// Answer 1 keeps the current device number without reading the field. Accepted numbers
			// are 1 to 90, or 1 to 99 when the log is debugging; for example, 95 is rejected
			// unless debugging. On rejection an error is shown and step stays 3.
			if (answer != 1) {
				int rank = dialog.getInt(1);
				if (rank < 1 || rank > (params.log.isDebugging() ? 99 : 90)) {
					new ErrorDialog(dialog, completion, Localizer.get(Localizer.DEVICE_RANGE_ERROR));
					break;
					}
				params.deviceNo = dialog.getInt(1);
				}
			AppMode.setDeviceNo(params.deviceNo);
			// A newly set-up device starts its sequence number at "0".
			params.sequenceNo = "0";
			items = new String[2];
			items[0] = null;
			items[1] = null;
			next = new Dialog(items, Localizer.getList(Localizer.CONTINUE, Localizer.EXIT), null, 
					Localizer.get(Localizer.SETUP_TITLE) + " - " + params.getVersionText(), null, this, dialogues);
			next.setText(0, Localizer.get(Localizer.ACCOUNT_PROMPT), 6);
			next.setChoices(1, Localizer.get(Localizer.OPTION_PROMPT_A), 0, null);
			step = 4;
			next.show();
			break;
			
/*-------- Input preference A */
		case 4:
			int choice = dialog.getInt(1);
			// Choice 0 enables the feature flags; all 20 flags are reset to true either way.
			params.flagsEnabled = (choice == 0);
			params.featureFlags = new boolean[20];
			Arrays.fill(params.featureFlags, true);
			items = new String[2];
			items[0] = null;
			items[1] = null;
			next = new Dialog(items, Localizer.getList(Localizer.CONTINUE, Localizer.EXIT), null, 
					Localizer.get(Localizer.SETUP_TITLE) + " - " + params.getVersionText(), null, this, dialogues);
			next.setText(0, Localizer.get(Localizer.PASSWORD_PROMPT), 6);
			// The second preference defaults to choice 1.
			next.setChoices(1, Localizer.get(Localizer.OPTION_PROMPT_B), 1, null);
			step = 41;
			next.show();
			break;
/*-------- Input preference B (falls through) */

		case 41:
			// The choice index becomes mode directly, and forceMonthly overrides it with 1. There
			// is no break, so control falls into step 5.
			params.mode = dialog.getInt(1);
			if (params.forceMonthly)
				params.mode = 1;

/*-------- Offer password protection */
		case 5:
			// Step 5 is reached by that fall-through and again after a password mismatch; without
			// password protection, setup ends here.
			if (params.passwordProtected) {
				items = new String[2];
				items[0] = null;
				items[1] = null;
				next = new Dialog(items, Localizer.getList(Localizer.CONTINUE, Localizer.EXIT), null, 
						Localizer.get(Localizer.SETUP_TITLE) + " - " + params.getVersionText(), null, this, dialogues);
				next.setText(0, Localizer.get(Localizer.PASSWORD_PROTECT_PROMPT), 6);
				step = 6;
				next.show();
				}
			else
				params.onSetupComplete(completion);
			break;
	
/*-------- Check password length and ask for confirmation */
		case 6:
			// A null entry means no password, and setup completes without one. A length outside 8
			// to 40 characters, for example 7, clears the password, shows an error and leaves step
			// at 6.
			params.password = dialog.getText(1);
			if (params.password != null) {
				if (params.password.length() < 8 || params.password.length() > 40) {
					params.password = null;
					new ErrorDialog(dialog, this, Localizer.get(Localizer.PASSWORD_LENGTH_ERROR));
					break;	
					}
				items = new String[2];
				items[0] = null;
				items[1] = null;
				next = new Dialog(items, Localizer.getList(Localizer.CONTINUE, Localizer.EXIT), null, 
						Localizer.get(Localizer.SETUP_TITLE) + " - " + params.getVersionText(), null, this, dialogues);
				next.setText(0, Localizer.get(Localizer.PASSWORD_CONFIRM_PROMPT), 6);
				step = 7;
				next.show();
				}
			else
				params.onSetupComplete(completion);
			break;
			
/*-------- Confirm password */
		case 7:
			String confirm;
			confirm = dialog.getText(1);
			// A mismatch clears the password and sets step 5, so after this message the password
			// dialog is offered again. A match sets passwordVerified and falls through to the PIN
			// prompt.
			if (!params.password.equals(confirm)) {
				step = 5;
				items = new String[1];
				items[0] = null;
				params.password = null;
				next = new Dialog(items, Localizer.getList(Localizer.CONTINUE, Localizer.EXIT), null, 
						Localizer.get(Localizer.SETUP_TITLE) + " - " + params.getVersionText(), null, this, dialogues);
				next.setText(0, Localizer.get(Localizer.PASSWORD_MISMATCH), 1);
				next.show();
				break;
				}
			else
				params.passwordVerified = true;

/*-------- Input PIN */

		case 8:
			items = new String[2];
			items[0] = null;
			items[1] = null;
			next = new Dialog(items, Localizer.getList(Localizer.CONTINUE, Localizer.EXIT), null, 
					Localizer.get(Localizer.SETUP_TITLE) + " - " + params.getVersionText(), null, this, dialogues);
			next.addField(1, 20, true);
			next.setText(0, Localizer.get(Localizer.PIN_PROMPT), 1);
			step = 9;
			next.show();
			break;
			
/*-------- Check PIN format and ask for confirmation */
		case 9:
			params.pin = dialog.getText(1);
			// The PIN must be exactly 6 characters, so 12345 fails; on failure it is cleared, an
			// error is shown and step stays 9.
			if (params.pin != null && params.pin.length() == 6) {
				items = new String[2];
				items[0] = null;
				items[1] = null;
				next = new Dialog(items, Localizer.getList(Localizer.CONTINUE, Localizer.EXIT), null, 
						Localizer.get(Localizer.SETUP_TITLE) + " - " + params.getVersionText(), null, this, dialogues);
				next.setText(0, Localizer.get(Localizer.PIN_CONFIRM_PROMPT), 6);
				next.addField(1, 20, true);
				step = 10;
				next.show();
				}
			else {
				params.pin = null;
				new ErrorDialog(dialog, this, Localizer.get(Localizer.PIN_FORMAT_ERROR));
				}
			break;
			
/*-------- Compare PIN, encrypt password and complete setup */

		case 10:
			String pin = dialog.getText(1);
			// A different second entry clears the PIN and returns to step 8 to ask again.
			if (!params.pin.equals(pin)) {
				params.pin = null;
				step = 8;
				items = new String[1];
				items[0] = null;
				next = new Dialog(items, Localizer.getList(Localizer.CONTINUE, Localizer.EXIT), null, 
						Localizer.get(Localizer.SETUP_TITLE) + " - " + params.getVersionText(), null, this, dialogues);
				next.setText(0, Localizer.get(Localizer.PIN_MISMATCH), 1);
				next.show();
				break;
				}
			else
				params.pinVerified = true;
			// The key text is PIN- followed by the PIN, for example PIN-123456 for 123456.
			// writeFile stores the resulting encrypted password only because pinVerified is now
			// set.
			String keyText = "PIN-" + params.pin;
			
			/* encrypt password */
			Cipher cipher = new Cipher(keyText, 1);
			params.encryptedPassword = cipher.encrypt(params.password);
			params.onSetupComplete(completion);
			break;

/*-------- Display previous start error message */
		case 20:
			items = new String[1];
			items[0] = null;
			button = new String[2];
			button[0] = Localizer.get(Localizer.CONTINUE);
			button[1] = Localizer.get(Localizer.QUIT);
			next = new Dialog(items, button, null, Localizer.get(Localizer.SETUP_TITLE)	+ " - " + 
					params.getVersionText(), null, this, dialogues);
			// Shows the load error text composed by loadOrSetup.
			next.setText(0, errorText, 1);
			step = 21;
			next.show();
			break;
			
/*-------- backup non-functional file and set up parameters from scratch */
		case 21:
			// The faulty file gets the base name plus _ParamError.txt, so it no longer sits under
			// the parameter file name when the fresh setup saves.
			errorFile.rename(params.getBaseName() + "_ParamError.txt");
			step = 0;
			// Restarts at language selection, or at the product prompt for a single edition, just
			// as the first constructor does.
			if (params.getEditionCount() == 1)
				step = 1;
			start();
			break;
				
		default:
			// Any step value without a case aborts through the settings log.
			params.log.abort("Sequence error in setup dialogue");
			}
		}

//--------------------------------------------------------------------------------------------------------
/**	handle dialogue return by calling method to dispatch to next state */
	@Override
	public void onResult(int answer, Dialog returnData) {
		// -1 ends the sequence by running the completion task with -1; any other answer is the
		// result for the current step.
		if (answer == -1)
			completion.run(-1);
		else
			handleStep(answer, returnData);
		}

}
