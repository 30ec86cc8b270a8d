package dralarel.general;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;

import dralarel.basics.Diagnostics;
import dralarel.basics.TextFile;

/** Supports direct file download operation for non-encrypted resources.
*/
class PlainResourceReader extends TextFile {
    private Diagnostics logger2 = new Diagnostics ("Resource stream reader");
    private boolean loaded = false;
    final DropboxSync owner;

    /** Opens the remote file of the owner and prepares an internal reader for it 
     *  ready to read in UTF-8 format. 
     *  @param theOwner The Dropbox service, holding the client and the path of the file
     *  to be retrieved from the cloud service.
     **/
    PlainResourceReader(DropboxSync theOwner) throws DbxException {
    	// The placeholder file only satisfies the TextFile constructor; all reading goes through
    	// the reader set up by load.
    	super (new File("Dropbox")); 
    	owner = theOwner;
    	load(null);
    }

    private void load (String requiredCharset) throws DbxException {
        // The metadata is read before the download, so masterRevision matches the revision of the
        // content being streamed.
        FileMetadata meta = (FileMetadata) owner.client.files().getMetadata(owner.remotePath);
        owner.masterRevision= meta.getRev();
        
        InputStream stream = owner.client.files().downloadBuilder(owner.remotePath)
        	.withRev(meta.getRev())
        	.start()
            .getInputStream();        
        
        // A null charset means UTF-8. The charset has to be set before the InputStreamReader is
        // built, because that reader uses the charset field.
        if (requiredCharset == null) {
        	useUtf8();
        } else {
        	setEncoding(requiredCharset);
        }

        InputStreamReader inputStreamReader = new InputStreamReader(stream, charset);
        reader = new BufferedReader (inputStreamReader);
        loaded = true;
    }
    
    @Override
    public boolean exists() { return loaded; }
    
    @Override
    public boolean openRead() {
    	// The stream is already open after construction, so there is nothing left to open here.
    	return true;
    }
}
