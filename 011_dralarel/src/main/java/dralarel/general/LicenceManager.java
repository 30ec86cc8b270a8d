package dralarel.general;

import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;
import dralarel.basics.DialogListener;
import dralarel.basics.MessageDialog;
import dralarel.basics.Task;

/**
 * Checks the licence with the licence server behind the sync server: the program counts as
 * licensed (the workspace's resetRequired) only while the server grants the licence key that the
 * workspace holds. It makes no key; without a key, or when the server refuses, the program runs
 * unlicensed with its limits.
 */
public class LicenceManager extends Task {
	private final ProjectWorkspace workspace;
	private final ActionTarget session;
	private final Callback dialogs;
	private boolean interactive;
	private boolean buying;

	public LicenceManager(ProjectWorkspace workspace, ActionTarget session, Callback dialogs) {
		this.workspace = workspace;
		this.session = session;
		this.dialogs = dialogs;
	}

	/** Checks the stored licence key at start; without one the program is unlicensed. */
	public void checkLicence() {
		workspace.resetRequired = false;
		if (workspace.altName != null)
			refreshLicence(false);
	}

	/** Asks the licence server to grant the stored key; interactive shows a refusal. */
	public void refreshLicence(boolean interactive) {
		this.interactive = interactive;
		new KnetClient(workspace, dialogs).connect(this);
	}

	/** A purchase asks the licence server for the licence, and shows its answer. */
	public void purchase() {
		buying = true;
		refreshLicence(true);
	}

	/** The server's answer: 0 with "OK" grants the licence, anything else refuses it. */
	@Override
	public void run(int answer) {
		workspace.resetRequired = answer == 0 && "OK".equals(getUserData());
		if (interactive && !workspace.resetRequired)
			showMessage(getUserData() == null ? Localizer.localize("No licence found", "Lizenz wurde nicht gefunden")
					: (String) getUserData(), buying ? null : (result, dialog) -> session.dispatch(29, "buy", null, dialogs));
		buying = false;
	}

	public void showMessage(String text) {
		showMessage(text, null);
	}

	/** The licence window's refusal offers the purchase (request 29) when it is closed. */
	private void showMessage(String text, DialogListener next) {
		new MessageDialog(Localizer.get(Localizer.OK_BUTTON), null, Localizer.get(Localizer.INFO_TITLE), text, next, dialogs);
	}
}
