package dralarel.general;

import java.io.BufferedReader;
import java.io.File;

import dralarel.basics.EncryptedTextFile;

/** Reads and decrypts the data file that follows the first line of a sync server reply. */
class EncryptedReplyReader extends EncryptedTextFile {
	EncryptedReplyReader(KnetClient client, BufferedReader reply, String password) {
		super(new File(client.fileName), password);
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
