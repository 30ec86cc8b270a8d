package dralarel.general;

import java.io.BufferedReader;
import java.io.IOException;

import dralarel.basics.AppMode;
import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.Task;

/** A request parser for login/start process.
 * The reply variant maps onto the client-side structures as follows:
 * <br>OK = success; initialise session parameters with session ID and access key;
 *   the client then sends the targeted queries using these values for parameters of the
 *   same names.
 */
class AuthRequest extends NetworkRequest {
	final KnetClient client2;

	AuthRequest (KnetClient theClient, Task theListener) {
		super(theClient, theListener,"/KJauth.php");
		client2 = theClient;
	}

	@Override
	protected BufferedReader openReader () throws IOException {
		String queryParams = null;
		// Both the licence key and the password hash are needed; without them no request is sent
		// and the run stops with "No licence found".
		if (client2.config.altName != null && client2.config.hashValue != null) {
			String[] langCodes = { "en", "de", "fr" };
			
			// Assumes the current language index is 0 to 2, matching the three codes.
			String lang = langCodes[Localizer.getLanguage()];
			
			queryParams = client2.encodeParam("prod", client2.config.getBaseName())+"&"
				+client2.encodeParam("user", client2.config.checksum)+"&"
				// Unique ID for this product/device
				+client2.encodeParam("hid", AppMode.getSystemId(null))+"&"
				// Lower case ISO code
				+ client2.encodeParam("lang", lang)+"&"
				+client2.encodeParam("lic",client2.config.altName)+"&"
				+client2.encodeParam("passwd", client2.config.hashValue)+"&"
				+client2.encodeParam("cvers", Long.toString(1L));
		} else {
			result = Localizer.localize("No licence found","Lizenz wurde nicht gefunden");
		}
		return queryParams == null ? null : openUrl(queryParams);
	}
		
	@Override
	protected int handleReply (BufferedReader reader,
			CsvTokenizer replyReader, String code) throws CsvException {
		int rc = 0;
		if (code.equals("OK")) {
			// Should be session Id and key
			client2.sessionId = replyReader.readString();
			client2.accessKey = replyReader.readString();
			result = "OK";
		} else {
			// Only OK is accepted here, so INVF and INVV replies are turned into decode errors.
			throw new CsvException (0,0,Localizer.localize("Unexpected reply","Unerwartete Antwort von server")+
					": "+code);  
		}		
		return rc;
	}

}
