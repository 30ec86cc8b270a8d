package dralarel.general;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;

import dralarel.basics.Diagnostics;
import dralarel.basics.EncryptedTextFile;

/** Supports direct file download operation for encrypted resources.
 * Uses an internal encryption module to decrypt the encrypted stream.
 */
class EncryptedResourceReader extends EncryptedTextFile {
	private Diagnostics logger3 = new Diagnostics ("Encrypted resource stream reader");
	private boolean loaded = false;
	final DropboxSync owner;

	/** Opens and initialises the specified encrypted Dropbox resource, populating
	 * the internal reader ready for reading. 
	 
	 * @param theOwner The Dropbox service, holding the client and the path of the file
	 *  to be read from the cloud service. 
	 * @param password The password to be used to decrypt this file.
	 */
	EncryptedResourceReader(DropboxSync theOwner, String password) throws DbxException {
		// The placeholder file only satisfies the base constructor; the data comes from the
		// Dropbox stream.
		super (new File("Dropbox"), password);
		owner = theOwner;
		// Initialise encryption first, then load the remote file..
		encryptor.prepare(0, this);

	    // The revision is taken from the metadata before the content is opened, so masterRevision
	    // refers to the copy that is streamed.
	    FileMetadata meta = (FileMetadata) owner.client.files().getMetadata(owner.remotePath);
	    owner.masterRevision = meta.getRev();
	    
	    InputStream inStream = owner.client.files().downloadBuilder(owner.remotePath)
	        	.withRev(meta.getRev())
	        	.start()
	            .getInputStream();
		// UTF-8 has to be set before the InputStreamReader is constructed, because that reader is
		// built from charset.
		useUtf8();
        InputStreamReader inputStreamReader = new InputStreamReader(inStream, charset);
        reader = new BufferedReader (inputStreamReader);
        loaded = true;
	}

	@Override
	public boolean exists() { return loaded; }
	
	@Override
	public boolean openRead() {
		return true;
	}
}
