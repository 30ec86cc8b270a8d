package dralarel.general;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;

import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.Formats;
import dralarel.basics.Task;

/** Skeleton functionality for all network tasks. Processes read the reply from the URL
 * String, look for the type and error code, then handle the rest of the response accordingly.
 */
abstract class NetworkRequest extends BackgroundTask {
	private String scriptName;
	final KnetClient client;

	/** Opens the connection to the script, so that the caller is ready to start streaming in.
	 * @return the reader, or null if no request could be formed (the result field is then set). 
	 */
	abstract protected BufferedReader openReader() throws IOException;
	
	/** Handles the reply for a successful operation, 
	the type of which has already been parsed from the reply,
	decoding the remaining payload and amending any client-specific settings.
	@return the result code of the operation.  
	*/
	abstract protected int handleReply (BufferedReader reader,
			CsvTokenizer csvReader, String replyType) throws CsvException;

	NetworkRequest (KnetClient theClient, Task listener, String theScriptName) {
		super(listener, theClient.context);
		client = theClient;
		scriptName = theScriptName;
	}

	@Override
	protected int doWork() { 
		BufferedReader reader = null;
		// -1 is the default for every failure path; result then holds the message for the user.
		int rc = -1;
		try {
			reader = openReader();
			// openReader returns null when the request cannot be formed and has set result itself,
			// so that message is kept.
			if (reader == null) return rc;
			NumberFormat numFormat = Formats.numberFormat();
			DateFormat dateFormat = Formats.dateFormat();
			String aRecord = reader.readLine();
			// An empty reply means the connection dropped before any data arrived.
			if (aRecord == null) {
				throw new CsvException (0, 0, "Input corrupted: communication error?");
			}
			// The first line is a header whose fields are separated by "§"; the first field is the
			// reply type.
			CsvTokenizer csvReader = new CsvTokenizer(aRecord, 1, "§", 
					numFormat, dateFormat);
			String replyType = csvReader.readString();
			boolean recognised = false;
			// Only these three types go to the subclass handler; anything else is reported here as
			// an error.
			String[] validTypes = { "OK", "INVF", "INVV" };
			for (int i=0; i<validTypes.length; i++) {
				if (validTypes[i].equals(replyType)) {
					recognised = true; break;
				}
			}
			if (recognised) {
				result = "OK";
				rc = handleReply (reader, csvReader, replyType);
			} else {
				String param1 = csvReader.readString();
				String param2 = csvReader.readString();
				if ("INVX".equals(replyType)) {
					result = Localizer.localize("Fatal server error: ","Unbehebbarer Server-Fehler")+param1+"  "+param2+
							Localizer.localize("Please report this to Sampleware Support","Bitte Sampleware Support informieren");             
				} else if ("INVL".equals(replyType)) {
					// Licence reply code "E" means the client version is too old.
					if ("E".equals(param1)) {
						result = Localizer.localize("Please update your app to the latest release before attempting this operation",
								"Bitte Ihre App aktualisieren - für diese Funktion wird die letzte freigegebene Version benötigt");
					} else {
						result = Localizer.localize("Licence not recognised.\nServer reply: ",
							"Lizenz nicht erkannt.\nServer Antwort: ")+param1+"  "+param2;
					}
 				} else {
					result = Localizer.localize("Unexpected server response: ","Unerwartete Antwort des Servers: ")+
							replyType+"  "+param1+"  "+param2;  
				}
			}
			// The reader is closed here on the normal path; the finally block closes it on the others.
			reader.close();
		} catch (MalformedURLException ex2) {
			// -2 separates a malformed URL from the other failures, which return -1.
			result = "Invalid auth query: "+ex2.getMessage();  rc = -2;
		} catch (CsvException ex3) {
			// Invalid reply stream
			result = ex3.getReason();
			// This replaces the plain reason set just above with a localised message that includes
			// it.
			result = Localizer.localize("Cannot decode server response: ","Unerwartete Antwort des Servers: ")+
						"\n"+ex3.getReason();
		} catch (IOException ex) {
			result = Localizer.localize("IO exception: Server not available?","IO Fehler: Server nicht verfügbar");
		} finally {
			if (reader != null) {
				try { reader.close(); } catch (IOException e) { }
			}
		}
		return rc;
	}

	/** Returns the web service auth key-value pairs as params for a query string. */
	protected String authParams () {
		// Each parameter ends with "&", so callers can append further parameters directly.
		return client.encodeParam("sessid", client.sessionId)+"&"+
			client.encodeParam("acck", client.accessKey)+"&";
	}

	protected BufferedReader openUrl (String queryParams) throws IOException {
		URL url = new URL (client.baseUrl+scriptName+"?"+queryParams);
		// The reply is decoded with the client encoding, which is UTF-8.
		return new BufferedReader(new InputStreamReader(url.openStream(),client.encoding));
	}
}
