/*
 * Downloads the sync file through the server script, with a query that carries the session
 * parameters and the file name. On an OK reply the rest of the stream goes, plain or decrypted, to
 * the SyncProcess for loading. The result then holds the zero-padded size or the process's
 * message.
 */
package dralarel.general;

import java.io.BufferedReader;
import java.io.IOException;

import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.Formats;
import dralarel.basics.Task;
import dralarel.basics.TextFile;

/** Download request to master database by online scripts, passing the rest of the 
 * reply stream to the target process.
*/
class DownloadRequest extends NetworkRequest {
	private SyncProcess target; 
	private boolean overwrite;
	private Task listener;
	final KnetClient client3;

	DownloadRequest (KnetClient theClient, Task theListener, SyncProcess theTarget, 
			final boolean overwrite) {
		super(theClient, theListener,"/KJdownload.php");
		client3 = theClient;
		target = theTarget;
		this.overwrite = overwrite;
		listener = theListener;
	}

	@Override
	protected BufferedReader openReader () throws IOException {
		String queryParams = authParams()+client3.encodeParam("file", client3.fileName);
		return  openUrl(queryParams);
	}
	
	@Override
	protected int handleReply (BufferedReader reader,
		CsvTokenizer replyReader, String code) throws CsvException {
		int rc = -1;
		if (code.equals("OK")) {
			String filesize = replyReader.readString();
			replyReader.readString();
			TextFile stream;
			// A null password selects the plain reader; otherwise the stream is decrypted with it.
			if (client3.config.password == null) {
				stream = new PlainReplyReader (client3,reader);
			} else {
				stream = new EncryptedReplyReader (client3,reader,client3.config.password);
			}
			if (target.loadRecords(stream,overwrite) == 0) {
				result = Formats.pad(filesize,8).replace(' ','0');
				rc = 0;
			} else {
				result = target.getMessage();
				rc = -1;
			}
		} else {
			// Other recognised codes end here; the base class catches the exception and sets an
			// error message, and rc stays -1.
			throw new CsvException (0,0,Localizer.localize("Unexpected reply","Unerwartete Antwort von server")+
					": "+code);  
		}
		return rc;
	}

}
