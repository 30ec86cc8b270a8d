package dralarel.general;

import java.io.BufferedReader;
import java.io.IOException;

import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.Formats;
import dralarel.basics.Task;

/** Version request fetches the file revision; a zero revision means that no file 
 * has been created yet.  
*/
class VersionRequest extends NetworkRequest {

	final KnetClient client4;
	
	VersionRequest (KnetClient theClient, Task theListener) {
		super(theClient, theListener, "/KJversion.php");
		client4 = theClient;
	}

	@Override
	protected BufferedReader openReader () throws IOException {
		String queryParams = authParams()+client4.encodeParam("file", client4.fileName);
		return openUrl(queryParams);
	}
	
	@Override
	protected int handleReply (BufferedReader reader,
		CsvTokenizer replyReader, String code) throws CsvException {
		int rc = 0;
		if (code.equals("OK")) {
			// Should be revision
			String filesize = replyReader.readString();
			
			replyReader.readString();
			// The value is zero-padded to 8 characters, e.g. "7" becomes "00000007".
			result = Formats.pad(filesize,8).replace(' ','0');
			// Interpret a zero return as a not found...
			rc = result.equals("00000000") ? 1 : 0;  
		} else {
			throw new CsvException (0,0,Localizer.localize("Unexpected reply","Unerwartete Antwort von server")+
					": "+code);  
		}
		return rc;
	}

}
