package dralarel.general;

import java.io.File;

import dralarel.basics.AppMode;
import dralarel.basics.Callback;
import dralarel.basics.DateValue;
import dralarel.basics.Diagnostics;
import dralarel.basics.Dialog;
import dralarel.basics.FileException;
import dralarel.basics.ListItem;
import dralarel.basics.LogWindow;
import dralarel.basics.MessageDialog;
import dralarel.basics.Messages;
import dralarel.basics.SearchCursor;
import dralarel.basics.SortedIndexList;
import dralarel.basics.Task;
import dralarel.basics.TextFile;

/**
 * Manage synchronisation of local files with a master file on a cloud storage
 * server. The synchronisation runs as a state machine driven by the callbacks
 * of the server transport, the dialogs and the record lists.
 */
public abstract class SyncProcess extends DataManager {
	/**
	 * A Diagnostics object for logging sync actions in detail.
	 */
	protected Diagnostics log2 = new Diagnostics("SyncGeneral");

	/** the callback passed on to dialogs and server tasks */
	protected Callback owner;
	/** the source mode taken from the workspace */
	private int sourceMode;
	/**
	 * the limit value used in loading or saving the file
	 */
	protected int limit;
	/**
	 * the Task used to control asynchronous Dialogs and the display of the
	 * status of the synchronisation process
	 */
	Task display;

	private int pendingCount = 0;
	private int retryCount = 0;
	/**
	 * flag cleared when the revision check starts a download, set when no
	 * download is needed
	 */
	private boolean upToDate = true;
	/** path of the shared master file */
	private String masterId = null;
	/**
	 * fallback date found at the start of synchronisation
	 */
	private DateValue startTime;
	/** an authenticated connection to the synchronisation server */
	private SyncService transport = null;
	/**
	 * revision identifier of the most recently obtained master file
	 */
	private String revisionId;
	/**
	 * the user's choice of sync action: 0 forces a download, 1 forces an
	 * upload, the default 2 synchronises both ways
	 */
	public int choice = 2;
	/**
	 * Log file for synchronisation log
	 */
	TextFile logWriter = null;
	/**
	 * Log window displaying the synchronisation log
	 */
	private LogWindow logWindow = null;
	/** the loop index over record types */
	private int syncIndex = 0;

	/**
	 * Constructor for synchronization classes.
	 *
	 * @param workspace
	 *            the source of file data to load/save
	 * @param invokerTask
	 *            a Task used to display and to return control after Dialogs
	 * @param caller
	 *            the task receiving the callback from the load/save operation
	 */
	protected SyncProcess(ProjectWorkspace workspace, Task invokerTask, Callback caller) {
		// Keep the caller as owner, because every dialog and server task created later reports
		// back through this callback.
		super(workspace, caller);
		owner = caller;
		display = invokerTask;

		sourceMode = workspace.mode;
		limit = workspace.dataVersion;
		// open any log configured for synchronisation
		if (database.exported || log2.isDebugging()) {
			String logName = database.getDirectory(owner);
			// A "*" in the log directory is treated as unusable, so no log file is opened and the
			// user is told instead.
			if (!logName.contains("*")) {
				logName += File.separator + database.getBaseName() + "_synclog.txt";
				logWriter = new TextFile(logName);
			} else {
				new MessageDialog(Localizer.get(Localizer.TITLE), null, "Track sync", "Sync log create failure", null,
						owner);
			}
		}
	}

	/**
	 * Write one line of data to the synchronisation log, and if present, to the
	 * Log window.
	 *
	 * @param entry
	 *            the log string
	 */
	public void writeLog(String entry) {
		if (database.exported || log2.isDebugging()) {
			if (AppMode.getMode() == 4) {
				// The log window is created lazily on the first entry in mode 4 and then reused.
				if (logWindow == null) {
					logWindow = new LogWindow("Synchronization log");
				}
				logWindow.append(entry);
			}
			if (logWriter != null) {
				DateValue dv = new DateValue();
				String timedEntry = dv.format() + ":" + entry + "\n";
				// The file is opened and closed for each entry, so every line is on disk even if
				// the sync stops midway.
				try {
					logWriter.openAppend();
					try {
						logWriter.write(timedEntry);
					} finally {
						logWriter.close();
					}
				} catch (Exception fx) {
					// close() reports FileException without declaring it
					if (!(fx instanceof FileException)) throw fx;
					new MessageDialog(Localizer.get(Localizer.TITLE), null, "Track sync", "Sync log failure", null,
							owner);
				}
			}
		}
	}

	/**
	 * Write log messages reporting file read/write activity
	 *
	 * @param counts
	 *            SortedIndexList access statistics
	 * @param listName
	 *            data record type
	 */
	protected void logCounts(int[] counts, String listName) {
		// The counts array must hold at least four values: read, added, deleted, replaced.
		writeLog(
				"\n " + listName + "\n  Records read  " + counts[0] + "\n  Added    " + counts[1] + "\n  Deleted  "
						+ counts[2] + "\n  Replaced " + counts[3] + "\n");
	}

	/**
	 * Show the dialog in which the user selects the sync action, then continue
	 * in the given state
	 *
	 * @param whence
	 *            the next action state
	 */
	public void showOptionsDialog(int whence) {
		String[] authPrompt = { null, Localizer.get(Localizer.NONE_OPTION) };
		String[] state = Localizer.getList(Localizer.TITLE, Localizer.LABEL);
		String prompt = Localizer.get(Localizer.SYNC_OPTIONS_TEXT);
		// The listener stores the chosen action in choice and then resumes the state machine at
		// whence. A cancel ends the flow with -1.
		Dialog options = new Dialog(authPrompt, state, null, prompt, null, new SyncResultListener(this, whence),
				owner);
		options.setChoices(0, Localizer.getList(Localizer.OPTION_UPLOAD, Localizer.OPTION_DOWNLOAD, Localizer.OPTION_CANCEL), 2,
				new int[] { 2, 0, 1 });
		// Field 1 starts from the stored authorisation flag, which the listener writes back.
		options.setChecked(1, database.authorized);
		options.show();
	}
	
	/**
	 * Abstract method: subclasses must provide the save records method
	 * @return the record lists to synchronise
	 */
	@Override
	protected abstract SortedIndexList[] getSaveRecords();

	/**
	 * Give a version stamp to all records not yet stamped, log the counts for
	 * each record list, save the records and upload them if the save succeeds.
	 */
	private void uploadLocalChanges() {
		// set a version stamp on all residual items
		SortedIndexList[] records = getSaveRecords();
		// All unstamped records in this pass share one timestamp, which finishSync also logs as
		// the completion time.
		database.fallbackDate = new DateValue();
		for (int i = 0; i < records.length; i++) {
			SortedIndexList theList = records[i];
			SearchCursor p = new SearchCursor();
			ListItem item = theList.startScan(0, p);
			while (item != null) {
				if (!item.persistent) {
					item.lastDate = database.fallbackDate;
				}
				// Unlike createMaster, this marks every record as stamped, including those already
				// stamped.
				item.persistent = true;
				item = theList.next(p);
			}
			logCounts(records[i].getCounts(), records[i].toString());
		}

		if (commitItems(records)) {
			writeLog("Select: UPLOAD_OK, UPLOAD_FAIL_CONCURRENT");
			transport.uploadMaster(new SyncTransition(this, 408, 407), revisionId);
		}
	}

	/**
	 * Record the master revision, save the database file and close the
	 * connection to the server.
	 *
	 * @param revision
	 *            the new revision identifier, or null to keep the current one
	 */
	private void finishSync(String revision) {
		// A null revision keeps the stored sequence number, as in the up-to-date path.
		if (revision != null) {
			database.sequenceNo = revision;
		}
		// Clear the change flags before writing, so the saved file records no pending local
		// changes.
		SortedIndexList.clearNotified();
		database.writeFile(); // record the most recent master revision
		writeLog("Synchronisation terminated OK at " + database.fallbackDate.format());
		writeLog("Current master file revision ID is " + database.sequenceNo);

		transport.close();
		log2.debug("Synchronisation completed");
	}
	
	/**
	 * Abstract method: subclasses must provide the load records method
	 */
	@Override
	protected abstract SortedIndexList[] getLoadRecords();

	/**
	 * Run the subclass step that follows the resolution of all record lists,
	 * then call back the given task.
	 *
	 * @param step
	 *            the callback continuing the state machine
	 */
	protected abstract void runStep(SyncStepCallback step);

	/**
	 * Stamp all records not yet stamped and save them to create a new master
	 * file
	 */
	private boolean createMaster() {

		SortedIndexList[] records = getSaveRecords();
		database.fallbackDate = new DateValue();

		for (int i = 0; i < records.length; i++) {
			SortedIndexList theList = records[i];
			SearchCursor p = new SearchCursor();
			ListItem item = theList.startScan(0, p);
			while (item != null) {
				if (!item.persistent) {
					item.lastDate = database.fallbackDate;
					item.persistent = true;
				}
				item = theList.next(p);
			}
		}
		return commitItems(records);
	}

	/**
	 * Save the records for final commit. On failure an error dialog is shown
	 * that leads to the abort state.
	 *
	 * @param records
	 *            SortedIndexList objects that must be saved
	 * @return true if the save was successful
	 */
	private boolean commitItems(SortedIndexList[] records) {
		boolean result = true;
		// Mark the lists changed and drop named entries before the import, so the saved text
		// reflects the current records.
		SortedIndexList.markChanged();
		for (int i = 0; i < records.length; i++) {
			records[i].clearNamedEntries();
		}
		if (!saveDataFile(database.note)) {
			String cause = getMessage();
			result = false;
			// Both outcomes of the error dialog lead to 403, so a failed save always ends in the
			// server abort path. The caller must not continue when false is returned.
			new MessageDialog(Messages.get(Messages.TITLE), null, Localizer.get(Localizer.ERROR_TITLE), cause,
					new SyncStepCallback(this, 403, 403), owner);
		}
		return result;
	}

	/** Clean up to give up with upload */
	private boolean abortSync() {
		boolean result = false;
		writeLog("Synchronisation aborted");
		log2.debug("Synchronisation aborted");
		if (transport != null) {
			transport.close();
		}

		// Restore the local data from the master path. The abort counts as clean only when
		// startLoad returns 0, or when no master path was saved, so nothing needs restoring.
		if (masterId == null || startLoad(database.createFile(masterId, database.password)) == 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Start the synchronisation with the server using the current choice.
	 */
	public void beginSync() {
		runState(400, null);
	}

	/**
	 * Start the synchronisation after the user has chosen the sync action in
	 * the options dialog.
	 */
	public void startSyncFlow() {
		runState(390, null);
	}

	/**
	 * Main state machine. Runs the given state and any states that follow
	 * directly; states reached through asynchronous callbacks are run when
	 * the callback calls this method again.
	 *
	 * @param phase
	 *            the state to run
	 * @param reply
	 *            the string returned by the previous step, if any
	 */
	void runState(int phase, String reply) {
		// States that follow at once set phase and next to run in the same call. States that wait
		// for the server or a dialog just break, and their callback re-enters runState.
		boolean next = true; // controls sequential execution
		while (next) {
			next = false;
			switch (phase) {
			case 390: // let the user choose the sync action first
				showOptionsDialog(400);
				break;
			case 400: // GET_REVISION
				writeLog("Synchronisation with Server");
				masterId = getSyncSavePath(database.note); // get shared file
															// path
				if (masterId == null) {
					String message = getMessage();
					new MessageDialog(Messages.get(Messages.TITLE), null, Localizer.get(Localizer.ERROR_TITLE),
							message, new SyncStepCallback(this, 403, 403), owner);
				} else {
					// Remember the fallback date before any changes. A null value later makes the
					// download overwrite instead of merge.
					startTime = database.fallbackDate;
					// Mode 1 uses the Dropbox transport; every other mode uses the Knet client.
					transport = (database.mode == 1) ? new DropboxSync(database, owner)
							: new KnetClient(database, owner);
					// save a backpointer to the transport object
					database.payload = transport;
					transport.connect(new SyncTransition(this, 401));
				}
				break;

			case 401: // connected - check for a master file
				writeLog("GET_REVISION: CHECK_REVISION - NO_MASTERFILE");
				// The reply of this call is the server revision (406) or the signal that no master
				// exists (402).
				transport.fetchRevision(new SyncTransition(this, 406, 402));
				break;

			case 402: // NO_MASTERFILE
				writeLog("At: NO_MASTERFILE");
				log2.debug("Synchronisation with Dropbox, no master file found");
				// With choice 0 (download only) a missing master cannot be satisfied, so the flow
				// aborts.
				if (choice == 0) {
					// nothing to download
					String message = Localizer.get(Localizer.NO_MASTER_FILE);
					writeLog("Select: DROPBOX_ABORT- DROPBOX_ABORT");
					new MessageDialog(Messages.get(Messages.TITLE), null, Localizer.get(Localizer.ERROR_TITLE),
							message, new SyncStepCallback(this, 403, 403), owner);
				} else {
					writeLog("Select: CREATE_MASTER");
					phase = 404;
					next = true;
				}
				break;

			case 404: // CREATE_MASTER
				writeLog("At: CREATE_MASTER");
				if (createMaster()) {
					writeLog("Select: MASTER_CREATED");
					transport.uploadMaster(new SyncTransition(this, 405), null);
				}
				break;

			case 405: // MASTER_CREATED
				writeLog("At: MASTER_CREATED");
				finishSync(reply);
				display.setUserData(Localizer.get(Localizer.MASTER_CREATED));
				display.run(1);
				break;
				
			case 406: // CHECK_REVISION
				writeLog("At: CHECK_REVISION");
				revisionId = reply;
				writeLog("Start rev: " + revisionId + "  Local rev: " + database.sequenceNo);
				log2.debug("Synchronisation with server, File rev: " + revisionId + " last master: " + database.sequenceNo);
				// Download when the server revision differs from the last one synced, unless the
				// user forced an upload. Choice 0 set the stored revision to "0", so any other
				// server revision counts as different.
				if (!revisionId.equals(database.sequenceNo) && (choice != 1)) {
					upToDate = false;
					// Local changes ask the transport to merge when a start time is known. Without
					// local changes the download overwrites.
					if (SortedIndexList.isNotified()) {
						// some local changes plus download
						writeLog((startTime != null) ? "Initiating download/synchronisation"
								: "Initiating download/overwrite on sync request");
						writeLog("Select: DOWNLOAD_OK");
						transport.download(new SyncTransition(this, 409), this, (startTime != null));
					} else {
						writeLog("Initiating download/overwrite");
						writeLog("Select: DOWNLOAD_OK");
						transport.download(new SyncTransition(this, 409), this, false);
					}
				} else {
					// not doing download, assume up to date
					upToDate = true;
					// Nothing differs on either side, but the records are still saved locally
					// before finishing.
					if (!SortedIndexList.isNotified()) {
						database.fallbackDate = new DateValue();
						writeLog("All files current - no action");
						if (saveDataFile(database.note)) {
							finishSync(null);
							display.setUserData(Localizer.get(Localizer.UP_TO_DATE));
							display.run(1);
						} else {
							String message = getMessage();
							writeLog("Select: DROPBOX_ABORT - DROPBOX_ABORT");
							new MessageDialog(Messages.get(Messages.TITLE), null, Localizer.get(Localizer.ERROR_TITLE),
									message, new SyncStepCallback(this, 403, 403), owner);
						}
					} else {
						writeLog("Only local changes - uploading");
						// no download but local changes
						if (createMaster()) {
							writeLog("Select: UPLOAD_OK - UPLOAD_FAIL_CONCURRENT");
							transport.uploadMaster(new SyncTransition(this, 408, 407), revisionId);
						}
					}
				}
				break;
				
			case 409: // DOWNLOAD_OK
				writeLog("At: DOWNLOAD_OK");
				revisionId = reply;
				writeLog("Master rev: " + revisionId);
				// Downloaded data meets local changes, so each record list must be resolved in
				// turn.
				if (SortedIndexList.isNotified()) {
					// local changes present, go to comparison phase
					writeLog("Selected: START_SYNC");
					phase = 411;
					next = true;
				} else {
					// no local changes - save the downloaded records
					if (commitItems(getSaveRecords())) {
						finishSync(reply); // update revision
						display.setUserData(Localizer.get(Localizer.DOWNLOAD_COMPLETE));
						display.run(0);
					}
				}
				break;
			
			case 411: // START_SYNC
				writeLog("At: START_SYNC");
				SortedIndexList[] records = getSaveRecords();
				// Record list 0 is resolved here; 412 increments first and handles the rest,
				// ending at 502 after the last list.
				syncIndex = 0;
				writeLog("Select: SYNC_CONT , USER_ABORT");
				records[0].resolveProblems(new SyncStepCallback(this, 412, 500), owner);
				break;
				
				
			case 412: // SYNC_CONT
				writeLog("At: SYNC_CONT");
				// Re-read the lists on each step, since resolution may run across several
				// asynchronous callbacks.
				records = getSaveRecords();
				syncIndex++;
				if (syncIndex >= records.length) { // end of array
					writeLog("Select: SYNC_DONE");
					phase = 502;
					next = true;
				} else {
					writeLog("Select: SYNC_CONT - USER_ABORT");
					records[syncIndex].resolveProblems(new SyncStepCallback(this, 412, 500),
							owner);
				}
				break;

			case 502: // SYNC_DONE
				writeLog("At: SYNC_DONE");
				// The subclass step runs after all lists are resolved and continues at 410, or at
				// 500 on failure.
				runStep(new SyncStepCallback(this, 410, 500));
				break;
			
			case 410: // SYNC_COMPLETED
				writeLog("At: SYNC_COMPLETED");
				log2.debug("Uploading synchronised data for revision " + revisionId);
				uploadLocalChanges();
				break;
			
			case 407: // UPLOAD_FAIL_CONCURRENT
				writeLog("At: UPLOAD_FAIL_CONCURRENT");
				writeLog("New server file revision " + reply);
				// Another client uploaded first. Reload the local data from the master path and
				// download again to merge with the new revision; a reload error aborts.
				if (startLoad(database.createFile(masterId, database.password)) != 0) {
					writeLog("Select: DROPBOX_ABORT");
					phase = 403;
					next = true;
				} else {
					writeLog("Select: DOWNLOAD_OK");
					transport.download(new SyncTransition(this, 409), this, startTime != null);
				}
				break;
				
			case 408: // UPLOAD_OK
				writeLog("At: UPLOAD_OK");
				finishSync(reply); // update revision
				display.setUserData(Localizer.get(Localizer.UPLOAD_COMPLETE));
				// Report 1 when no download happened, and 0 when downloaded data was merged before
				// the upload.
				display.run(upToDate ? 1 : 0);
				break;

			case 403: // DROPBOX_ABORT
				writeLog("At: DROPBOX_ABORT");
				log2.debug("Synchronisation terminated due to server access failure or user action");
				// The reply, if present, is appended to the abort message as its cause.
				String message = reply;
				if (abortSync()) {
					String value;
					if (message == null) {
						value = Localizer.get(Localizer.ABORT_MESSAGE);
					} else {
						value = Localizer.get(Localizer.ABORT_MESSAGE) + "\n" + message;
					}
					display.setUserData(value);
				} else {
					display.setUserData(Localizer.get(Localizer.ABORT_FAILED));
				}
				display.run(-1);
				break;
			case 500: // USER_ABORT
				writeLog("At: USER_ABORT");
				if (abortSync()) {
					display.setUserData(Localizer.get(Localizer.USER_ABORT_MESSAGE));
				} else {
					display.setUserData(Localizer.get(Localizer.ABORT_FAILED));
				}
				display.run(-1);
				break;
			// An unknown state is only logged; the loop ends and no callback runs.
			default:
				log2.log("Illegal state " + phase + " in synchronisation");
			} // switch
		} // while
	}
	// runState()
}
