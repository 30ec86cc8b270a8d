package dralarel.general;

import java.io.File;

import dralarel.basics.Messages;
import dralarel.basics.Callback;
import dralarel.basics.ChooserCallback;
import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.FileChooserDialog;
import dralarel.basics.Task;

/**
 * Implements a sequence of prompts to ask for the two directories.
 *
 */

class SetupWizard implements DialogListener, ChooserCallback {

	/*
	 * The context assigned to the dialogue
	 */

	Callback context;
	
	final ProjectWorkspace project;

	private Task callback;

	/*
	 * Current step in the sequence
	 */

	private int step;

	/**
	 * The dialog context is taken from the task, so the task must not be null.
	 */
	SetupWizard(ProjectWorkspace object, Task callback) {
		project = object;
		step = 0;
		this.callback = callback;
		context = this.callback.getListener();
	}
	
	final void start(int n) {
		step = n;
		advance(0, null, null);
	}

	/**
	 * Each dialog sets step before it is shown, so the next callback lands on the following case;
	 * steps run 0 to 4 and anything else aborts.
	 */
	private void advance(int result, Dialog dialog, FileChooserDialog fileChooser) {

		final String [] buttons = Messages.getList(Messages.BUTTON_CHANGE, Messages.BUTTON_KEEP, Messages.BUTTON_CANCEL);
		String [] box = { null };

		switch(step) {

		case 0:	// Show the first directory, then allow it to be set
				// by opening chooser
			{
				String text = Messages.get(Messages.SETUP_NOTE, project.getTitle(), project.note);
				Dialog window = new Dialog(box, buttons, null,
					Messages.get(Messages.SETUP_TITLE) + " - " + project.getVersionText(), null, this, context);
				window.setText(0, text, 4);
				step = 1;
				window.show();
			}
			break;

		case 1: // Called from the intro dialogue
			// Result 0 is the change button; any other answer skips the chooser and re-enters with
			// result 1, so case 2 keeps the current value.
			if (result == 0) {
				FileChooserDialog chooser = new FileChooserDialog(
					Messages.get(Messages.SETUP_TITLE) + " - " + project.getVersionText(),
					project.note, true, 0, this, context);
				chooser.setSelectedPath(project.note);
				step = 2;
				chooser.show();
				break;
			} else {
				step = 2;
				advance(1, null, null);	// skip over file chooser
			}
			break;

		case 2:	// Called from the directory chooser confirm yes
			// so empty fileChooser means do not change anything
			if (result == 0) {
				File dir = fileChooser.getSelected();
				String absolute = dir.getPath();
				// Choosing the first directory also resets the data directory to the same path,
				// which the next prompt then offers to change.
				project.note = absolute;
				project.directory = project.note;
			}
			{
				String text = Messages.get(Messages.SETUP_DIRECTORY, project.getTitle(), project.directory);
				Dialog window = new Dialog(box, buttons, null,
					Messages.get(Messages.SETUP_TITLE) + " - " + project.getVersionText(), null, this, context);
				window.setText(0, text, 4);
				step = 3;
				window.show();
			}
			break;

		case 3: // Called from the data directory dialogue
			if (result == 0) {
				FileChooserDialog chooser = new FileChooserDialog(
					Messages.get(Messages.SETUP_TITLE) + " - " + project.getVersionText(),
					project.directory, true, 0, this, context);
				chooser.setSelectedPath(project.directory);
				step = 4;
				chooser.show();
				break;
			} else {
				step = 4;
				advance(1, null, null);	// skip over file chooser
			}
			break;

		case 4:	// Called from the directory chooser confirm yes
				// so empty fileChooser means do not change anything
			if (result == 0) {
				File dir = fileChooser.getSelected();
				String absolute = dir.getPath();
				project.directory = absolute;
			}
			{
				String backupExample = project.directory + File.separatorChar +
					project.getBaseName();
				// The log path is updated here because readExtra is not run again after setup.
				project.log.openFiles(backupExample);
				project.showIntro(callback); // continue with the introduction
			}
			break;


		default:
			project.log.abort("Sequence error in setup dialogue");
			break;
		}
	}

	// Dialog callback

	@Override
	public void onResult(int answer, Dialog dialog) {
		// -1 ends the whole sequence through the task instead of advancing.
		if (answer == -1) {
			callback.run(-1);
		} else {
			advance(answer, dialog, null);
		}
	}

	// File chooser callback

	@Override
	public void onFileChosen(int answer, FileChooserDialog window) {
		if (answer == -1) {
			callback.run(-1);
		} else {
			advance(answer, null, window);
		}
	}
}
