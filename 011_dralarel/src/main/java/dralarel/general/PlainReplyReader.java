package dralarel.general;

import java.io.BufferedReader;
import java.io.File;

import dralarel.basics.TextFile;

/** Reads the data file that follows the first line of a sync server reply. */
class PlainReplyReader extends TextFile {
	PlainReplyReader(KnetClient client, BufferedReader reply) {
		// The placeholder file only satisfies the TextFile constructor; the lines come from the reply.
		super(new File(client.fileName));
		reader = reply;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public boolean openRead() {
		return true;
	}
}
