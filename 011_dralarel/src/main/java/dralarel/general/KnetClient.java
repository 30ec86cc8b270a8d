package dralarel.general;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import dralarel.basics.Callback;
import dralarel.basics.Diagnostics;
import dralarel.basics.FileException;
import dralarel.basics.Task;
import dralarel.basics.TextFile;

/** Interface to the sync server via its web scripts.
*/ 
public class KnetClient implements SyncService {
	private final Diagnostics logger = new Diagnostics ("Knet Interface");
	String sessionId = "Not set";
	String accessKey = "Not set";
	String baseUrl;
	boolean useLocalServer;
	String encoding = "UTF-8";
	Callback context;
    ProjectWorkspace config;
    String fileName;
    /**
     * Because this is true, the null-file-name checks in fetchRevision and download never fire;
     * uploadMaster checks independently.
     */
    private boolean fileNameChecked = true;
	
	
	/** Creates a Web Client for the current project run.
     * @param theApp the project workspace, containing all application-specific details 
     *   (name, etc). 
     * @param theContext Used for sync and other modal dialogue services
	 */
	public KnetClient (ProjectWorkspace theApp, Callback theContext) {
		context = theContext;
		config = theApp; 
	    fileName = config.getName()+".txt"; 
		// The debug build talks to a local address and the release build to the public server.
		// The setting dralarel.sync.url points the client at another server, such as one on this machine.
		baseUrl = System.getProperty("dralarel.sync.url", logger.isDebugging() ? "http://192.168.1.22/scripts" : "https://sync-server.example/scripts");
	    // This is true in release builds and false in debug builds.
	    useLocalServer = !logger.isDebugging();	
	}
	
	@Override
	public void close() {
	}

	@Override
	public void connect(Task listener) {
		new AuthRequest(this,listener).execute();
	}

	/** Fetches the version stamp for the current master revision as held
	 * on the remote server  
	 * @param listener
	 */
	@Override
	public void fetchRevision(Task listener) {
		if (!fileNameChecked && fileName == null) logger.abort("Invalid call to version: no file defined");
		new VersionRequest(this,listener).execute();
	}

	String encodeParam (String parameter, String value) {
		try {
			// Both name and value are encoded, e.g. ("file","a b.txt") gives "file=a+b.txt".
			return URLEncoder.encode(parameter, "UTF-8")+"="+URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// VM should support UTF-8 by default
			throw new RuntimeException("Broken VM does not support UTF-8");
		}
	}

	@Override
	public void uploadMaster(Task listener, final String forRevision) {
		// Just a safety-net check..
		if (fileName == null) logger.abort ("Filename not set on write");
		new CsvLineParser(this,forRevision,listener).execute();
	}

	@Override
	public void download(Task listener, SyncProcess process, boolean incremental) {
		if (!fileNameChecked && fileName == null) logger.abort("Invalid call to download: file name not specified");
		new DownloadRequest(this,listener,process,incremental).execute();
	}
	
	void writeLines(OutputStreamWriter writer, TextFile theUploaded) throws IOException {
		// The uploaded file is read line by line and each line is written with "\n", whatever the
		// original line ending was.
		if (!theUploaded.openRead()) {
			throw new IOException ("Error on upload setup");
		}
		try {
			try {
				String line = theUploaded.readLine();
				while (line != null) {
					writer.write(line+"\n");
					line = theUploaded.readLine();
				}
			} finally {
				theUploaded.close();
			}
		} catch (FileException ex) {
			throw new IOException ("Error on upload setup");
		}
	}

}
