package dralarel.general;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;

import javax.swing.JOptionPane;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxWebAuth;
import com.dropbox.core.TokenAccessType;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.oauth.DbxRefreshResult;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.WriteMode;

import dralarel.basics.Callback;
import dralarel.basics.Dialog;
import dralarel.basics.Diagnostics;
import dralarel.basics.MessageDialog;
import dralarel.basics.Task;
import dralarel.basics.TextFile;

/**
Implements the synchronisation service for Dropbox.
Remote file names are in flat format (no hierarchy).
*/
public class DropboxSync implements SyncService {
	private Diagnostics logger = new Diagnostics("Dropbox access");
	String remotePath, localFileName;
	private String localPath;
	ProjectWorkspace config;
	Callback context;
	DbxCredential credentials;
	DbxRequestConfig requestConfig;
	DbxWebAuth authFlow;
	String authUrl;
	DbxClientV2 client;
	String masterRevision;

	private final int SUCCESS = 0;
	private final int RETRY = 1;

	DropboxSync(ProjectWorkspace theApp, Callback theContext) {
		credentials = null;
		client = null;
		masterRevision = null;
		config = theApp;
		context = theContext;
		if (logger.isDebugging()) {
			// Debug builds read and write a separate "_debug" file so that test runs leave the
			// live data untouched.
			localFileName = config.getBaseName()+"_debug.txt";
		} else {
			localFileName = config.getBaseName()+"_data.txt";
		}
		// The remote name is the local file name under the Dropbox root, so debug and normal runs
		// never share a remote file.
		remotePath = "/"+localFileName;
		// work file name..
		localPath = config.getName()+".txt";
	}

	/**
	 * Persists the access token, refresh token and expiry of the credential in the workspace so
	 * that later runs can reconnect without a new authorisation dialogue.
	 */
	void storeCredentials(DbxCredential credentials) {
		config.accountNo = credentials.getAccessToken();
		config.subAccountNo = credentials.getRefreshToken();
		config.counter = credentials.getExpiresAt();
		config.writeFile();
	}

	@Override
	public void close() {};

	@Override
	public void connect (Task listener) {
		requestConfig = DbxRequestConfig.newBuilder("Sampleware Dev. Platform").withHttpRequestor(requestor()).build();
		if (config.accountNo != null) {
			DbxCredential credentials = new DbxCredential(config.accountNo, config.counter, 
					config.subAccountNo, config.getTemplateName(), config.getDataPath());
			// An expired access token is refreshed with the stored refresh token, and the new
			// token and expiry are saved before the client is built.
			if (credentials.aboutToExpire()) {
				try {
					DbxRefreshResult override = credentials.refresh(requestConfig);
					config.accountNo = override.getAccessToken();
					config.counter = override.getExpiresAt();
					credentials = new DbxCredential(config.accountNo, config.counter, 
							config.subAccountNo, config.getTemplateName(), config.getDataPath());
					storeCredentials(credentials);
				} catch (DbxException ex) {
					String message = "Dropbox authorisation failed: "+ex.getMessage();
					// Clearing the account makes the next connect start a fresh authorisation
					// rather than retrying the same rejected refresh.
					config.accountNo = null;
					new MessageDialog ("Continue", null, "No Dropbox", message, null, context);  
					// The listener is not run on failure, so the caller's task stops here.
					return; 
				}
			}
			client = new DbxClientV2(requestConfig, credentials);
			listener.run(SUCCESS);
		} else {
			// Nothing is stored yet, so the interactive flow runs; the listener is called later
			// from DropboxAuthListener, and only if authorisation succeeds.
			startAuthorisation(listener);
		}
	}

	@Override
	public void fetchRevision (Task listener) {
		int result = readRemoteRevision();
		// The revision is only passed on when the metadata query succeeded; in every other case
		// the user data is null.
		listener.setUserData(result==SUCCESS ? masterRevision : null);
		listener.run(result);
	}

	@Override
	public void uploadMaster (Task listener, String revision) {
		int result = uploadMasterFile(revision);
		listener.setUserData(result==SUCCESS ? masterRevision : null);
		listener.run(result);
	}

	@Override
	public void download (Task listener, SyncProcess process, boolean incremental) {
	TextFile inputFile;
		inputFile = openMasterReader();
		if (inputFile != null) {
			if (process.loadRecords(inputFile, incremental) == 0) {
			    listener.setUserData(masterRevision);
				listener.run(SUCCESS);
			} else {
				listener.setUserData(process.getMessage());
				listener.run(-1);
			}
		} else {
			listener.run(-1);
		}
	}

	/** Starts the Dropbox authorisation sequence. 
	 * A dialogue asks the user to fetch a code from the Dropbox web site and paste it in;
	 * its listener then creates the client for this instance.  */
	private void startAuthorisation(Task listener) {
		DbxAppInfo appInfo = new DbxAppInfo(config.getTemplateName(), config.getDataPath());
		authFlow = new DbxWebAuth(requestConfig, appInfo);
		// Offline access is requested so that a refresh token is issued, which is what connect
		// needs to renew an expired token.
		DbxWebAuth.Request authRequest = DbxWebAuth.newRequestBuilder().withNoRedirect().withTokenAccessType(TokenAccessType.OFFLINE).build();
		authUrl = authFlow.authorize(authRequest);
		String[] buttonLabels = {"Get code","Authorise","Cancel"};
		String[] buttonLabels2 = {null, Localizer.localize("Paste code here","Code einfügen")};
		String[] panelText = {"Click \"Get code\". The Dropbox authorisation web site will appear. "+
				"Paste the code provided into the field in this dialogue and then click \"Authorise\"",
				"Auf \"Get code\" klicken. Die Dropbox-Website wird erscheinen. "+
				"Fügen Sie die angezeigten Zeichenkette ins Eingabefeld dieses Dialogs ein, dann klicken "+
				"Sie auf \"Authorise\"" };
		Dialog dr = new Dialog(buttonLabels2, buttonLabels, null, "Dropbox Authorisation", 
				null, new DropboxAuthListener(this,listener), context);
		dr.setText(0, Localizer.get(panelText), 3);
		dr.show();
	}

	/** Uses an existing client to query the metadata on the current database 
	 * held on the remote system and stores its revision. 
	 * @return 0 on success, 1 if the remote file does not exist, -1 on error. */  
	private int readRemoteRevision() {
		int result = SUCCESS;
		try {
			FileMetadata md = (FileMetadata) client.files().getMetadata(remotePath);
			masterRevision = md.getRev();
		} catch (GetMetadataErrorException ex2) {
			// A missing remote file is reported as RETRY, not as an error, so the caller can go on
			// to create the file with a first upload.
			if (ex2.errorValue.getPathValue().isNotFound()) {
				// No remote file yet
				result = RETRY;
			} else {
				String message = "Dropbox access failed: error code is "+ex2.toString();
				result = -1;
				new MessageDialog ("Continue", null, "No Dropbox", message, null, context);
			}
		} catch (DbxException ex) {
			String message = "Dropbox access failed: error code is "+ex.toString();
			result = -1;
			new MessageDialog ("Continue", null, "No Dropbox", message, null, context);
		}
		return result;
	}

	/** Uploads the local work file to Dropbox using the current client, overwriting the
	 *  remote file. On success the master revision will have been updated.
	 *  If a revision is given, it is checked against the remote file before touching it.
	 *  @return 0 if the update succeeded, positive if the update failed because the reported
	 *  file revision in Dropbox differed from the one expected, and negative in the case
	 *  of an exception. In the latter case an error dialogue will have been displayed.
	 */
	private int uploadMasterFile(String revision) {
	File inputFile = new File (localPath);
	FileInputStream stream = null;
	String newRevision;
		try {
			try {
				if (revision != null) {
					// Optimistic concurrency: if the remote revision no longer matches the one the
					// local copy was based on, nothing is written and RETRY is returned.
					FileMetadata curMetadata = (FileMetadata) client.files().getMetadata(remotePath);
					if (!revision.equals(curMetadata.getRev())) {
					    // Cloud file has been updated
						return RETRY;
					}
				}
				stream = new FileInputStream(inputFile);
				// Overwrite mode replaces the remote file whatever its revision, so the check
				// above is the only guard against losing another client's changes.
				newRevision = client.files().uploadBuilder(remotePath)
						.withMode(WriteMode.OVERWRITE)
						.uploadAndFinish(stream)
						.getRev();
			} catch (DbxException ex) {
				String message = "Could not update master database: error code is "+ex.toString();
				new MessageDialog ("Continue", null, "Dropbox error", message, null, context);
				return -1;
			} finally {
				// The stream is closed on every path; a failure on close is reported through the
				// IOException handler.
				if (stream != null) { stream.close(); }
			}
		} catch (IOException ex2) {
			String message = "Local file access error during master DB initialise; "
					+"error code is "+ex2.toString();
			new MessageDialog ("Continue", null, "No Dropbox", message, null, context);
			return -1;
		}
		// The master revision is only replaced when the upload reports a new revision.
		if (newRevision != null) {
			masterRevision = newRevision;
		}
		return SUCCESS;
	}

	private TextFile openMasterReader () {
		try {
			// Prepare reading process for returning replies from Dropbox..
			return (config.password == null) ? new PlainResourceReader(this) : 
				new EncryptedResourceReader(this, config.password);
		} catch (DbxException ex) {
			String message = "Dropbox access error using master DB; error code is "+ex.toString();
			new MessageDialog ("Continue", null, "No Dropbox", message, null, context);  
			return null;
		}
	}

	/**
	 * The SDK's HTTP requestor, which goes through the proxy that the JVM's settings https.proxyHost
	 * and https.proxyPort name (the SDK itself ignores them), or directly.
	 */
	static StandardHttpRequestor requestor() {
		StandardHttpRequestor.Config.Builder config = StandardHttpRequestor.Config.builder();
		String proxy = System.getProperty("https.proxyHost");
		if (proxy != null)
			config.withProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy, Integer.getInteger("https.proxyPort", 443))));
		return new StandardHttpRequestor(config.build());
	}

	void openUrl (String authUrl) {
		// On platforms without desktop support nothing happens, and the user gets no message.
		if (Desktop.isDesktopSupported()) {
			Desktop desktop = Desktop.getDesktop();
			try {
				desktop.browse(new URI(authUrl));
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null,"Cannot open URL "+authUrl+"\n"+e.getMessage());
			}
		}
	}

}
