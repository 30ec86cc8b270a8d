package dralarel.general;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.Formats;
import dralarel.basics.Task;
import dralarel.basics.TextFile;

/**
 * Upload request of the master file: posts the lines of the local data file as they are stored
 * (encrypted lines stay encrypted) over the given revision, and takes the new revision from the
 * reply, or the master's when another device uploaded in between.
 */
class CsvLineParser extends NetworkRequest {
	final KnetClient client5;
	private final String forRevision;

	CsvLineParser(KnetClient theClient, String forRevision, Task theListener) {
		super(theClient, theListener, "/KJupload.php");
		client5 = theClient;
		this.forRevision = forRevision;
	}

	@Override
	protected BufferedReader openReader() throws IOException {
		String queryParams = authParams() + client5.encodeParam("file", client5.fileName) + "&"
				+ client5.encodeParam("rev", forRevision == null ? "" : forRevision);
		HttpURLConnection connection = (HttpURLConnection) new URL(client5.baseUrl + "/KJupload.php?" + queryParams).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		try (OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), client5.encoding)) {
			client5.writeLines(writer, new TextFile(client5.fileName));
		}
		return new BufferedReader(new InputStreamReader(connection.getInputStream(), client5.encoding));
	}

	/** OK gives 0 and the new revision; INVV (the master has another revision by now) gives 1 and that one. */
	@Override
	protected int handleReply(BufferedReader reader, CsvTokenizer replyReader, String code) throws CsvException {
		if (code.equals("INVF"))
			throw new CsvException(0, 0, Localizer.localize("Unexpected reply", "Unerwartete Antwort von server") + ": " + code);
		// The revision, zero-padded to 8 characters like the version reply.
		result = Formats.pad(replyReader.readString(), 8).replace(' ', '0');
		return code.equals("OK") ? 0 : 1;
	}
}
