package dralarel.general;

import dralarel.basics.Task;

/** Uniform interface to all synchronisation services. */ 
public interface SyncService {
	
	/**
	 * Calls the listener with 0 once the service is ready to use; a failure may leave the listener
	 * uncalled.
	 */
	public void connect(Task listener); 
	
	/** Fetches the revision of the remote file, if any exists and the client 
	 * is already correctly authenticated, and reports it to the listener. 
	*/
	public void fetchRevision(Task listener);
	
	/** Uploads the Master copy of the database (the database master file) to the primary repository. 
	@param revision revision reference of the original download copy, or null to skip the check.  */
	public void uploadMaster(Task listener, String revision); 

	/** Streams the remote data into the given process via its loadFrom method. 
	 */
	public void download(Task task, SyncProcess process, boolean updatesOnly);
	
	/**
	 * Both implementations keep no open connection, so close does nothing.
	 */
	public void close();
}
