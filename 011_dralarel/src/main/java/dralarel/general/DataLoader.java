package dralarel.general;

import dralarel.basics.Callback;
import dralarel.basics.Dialog;
import dralarel.basics.SortedIndexList;
import dralarel.basics.Task;
import dralarel.basics.TextFile;

/**
 * Data manager with an interactive load sequence for program start and reload.
 */

public abstract class DataLoader extends DataManager {
  protected abstract void afterLoad();
  
  protected DataLoader(ProjectWorkspace db, Callback f) {
    super(db, f);
  }

/** Changes that no save can write: the data is locked, or its load never completed.
 *  @return true if exit can only drop the changes
 */
  public static boolean hasPendingChanges() {
    return SortedIndexList.isUpdated() && (isLocked() || !dataLoaded); }

/** Main data load, with user options on exit or refusal.
 *  @param s Session to schedule with
 *  @return Success of initial load
 */

protected boolean tryLoad(Task s) {
    session = s;
    boolean success = false;
    LoadSequence loadResult = new LoadSequence(this);
    loadResult.setListener(s.getListener());
    
    // When the workspace needs setup or reports failure, nothing is loaded and false is returned.
    if (database.loadOrSetup(loadResult))
      if (database.passwordProtected && database.passwordVerified) {
        String [] pinDigits = new String[] { null, null };
        String title = Localizer.get(Localizer.STATUS_LOGIN);
        // The PIN dialog answers asynchronously through state 10, so this path always returns
        // false; success is reported later through the session.
        loadResult.setState(10);                    // PIN entry
        int [] result = new int[] {-1};
        Dialog d = new Dialog(pinDigits, Localizer.getList(Localizer.LABEL_PASSWORD, Localizer.LABEL_PIN), null,
            Localizer.get(Localizer.PROMPT_DATABASE_FORMAT, database.getTitle()), null, loadResult, parentFrame);
        d.setResult(result);
        d.setText(0, Localizer.get(Localizer.PROMPT_PASSWORD), 1);
        d.addField(1, 6, true);
        d.show();
      } else
        success = runLoadSequence(loadResult);
    return success; 
  }

/** Main data load, with user options on exit or refusal.
 *  @return success status
 *  @param loadResult  Current task
 */

  boolean runLoadSequence(LoadSequence loadResult) {
    String [] buttonLabel = new String[] { Localizer.get(Localizer.BUTTON_START_WITHOUT), Localizer.get(Localizer.BUTTON_LOAD_BACKUP) };
    String [] defaultValue = new String[] { null, null }; 
    String [] passwordLabel = new String[] {
      Localizer.get(Localizer.LABEL_PASSWORD), Localizer.get(Localizer.LABEL_PIN) };

    // The archive is named after the database with ".txt" and opened with the current password.
    TextFile archiveFile = database.createFile(database.getName() + ".txt", database.password);
    int rc = startLoad(archiveFile);

    // A password mismatch switches to state 11 so the entered password is stored and the sequence
    // is retried.
    if (rc == 5) {                              // Password mismatch
      String [] claim = new String[] { null, null };
      String title = Localizer.get(Localizer.STATUS_LOGIN);
      loadResult.setState(11);                  // Database password entry
      Dialog d = new Dialog(claim, Localizer.getList(Localizer.LABEL_PASSWORD, Localizer.LABEL_PIN), null,
                            Localizer.get(Localizer.BUTTON_OK), null, loadResult, parentFrame);
      d.setText(0, "Password for database is invalid: enter the correct database password below", 1);
      d.addField(1);
      d.show();
      return false; }

    if (rc != 0) {
      String s = Localizer.get(Localizer.ERROR_ARCHIVE_FORMAT, getMessage());

      // Only a corrupt archive (status 1) is renamed, which keeps the bad file from being picked
      // up again on the next start.
      if (rc == 1)
        archiveFile.rename("ArchiveError.txt");

      // State 3 offers the ".bak" backup; the dialog result continues in LoadSequence.
      loadResult.setState(3);                   // Backup offer
      Dialog d = new Dialog(defaultValue, passwordLabel, null, Localizer.get(Localizer.BUTTON_OK), null,
                            loadResult, parentFrame);
      d.setText(0, s, 1);
      d.setChoices(1, buttonLabel, 1 , null);
      d.show();
      return false; }
    
    return true; }

/** Alternative (silent) data load.
 *  @return Success of load
 *  @param s Parent session
 */
  boolean loadSilently(Task s) {
    // The silent load does not set a listener, so the session listener taken in the LoadSequence
    // constructor is used.
    session = s;
    LoadSequence loadResult = new LoadSequence(this);
    return runLoadSequence(loadResult);
  }

}
