/*
 * Handles the buttons of the Dropbox authorisation dialog, where -1 does nothing. Result 0 opens
 * the authorisation page and reshows the dialog. Any other result exchanges the pasted code for
 * credentials, builds the client, saves the tokens and resumes the waiting task with 0.
 */
package dralarel.general;

import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;

import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.MessageDialog;
import dralarel.basics.Task;

/** Closure for processing the response from the Dropbox authorisation process. 
**/
class DropboxAuthListener implements DialogListener {
    Task listener; 
    final DropboxSync owner;

	DropboxAuthListener(DropboxSync theParent, Task theListener) {
		owner = theParent;
		listener = theListener;
	}
	
    @Override
    public void onResult (int result, Dialog dr) {
    	if (result != -1) {
    		if (result == 0) {
    			owner.openUrl(owner.authUrl); dr.show();
    		} else {
    			String token = dr.getText(1);
    			// A missing code reshows the dialog for another try.
    			if (token == null) {
    				dr.show();
    			} else {
    				try {
    					// Needs owner.authFlow from startAuthorisation, the same flow that
    					// produced authUrl.
    					DbxAuthFinish finish = owner.authFlow.finishFromCode(token);
    					owner.credentials = new DbxCredential(finish.getAccessToken(), finish.getExpiresAt(), 
    							finish.getRefreshToken(), owner.config.getTemplateName(), 
    							owner.config.getDataPath());
    					owner.client = new DbxClientV2(owner.requestConfig, owner.credentials);
    				} catch (DbxException ex) {
    					String message = "Dropbox authorisation failed: error code is "+ex.getMessage();
    					new MessageDialog ("Continue", null, "No Dropbox", message, null, owner.context);  
    					// Returning here means the waiting task is never run, so the caller's work
    					// stops after the message.
    					return;
    				} 
    				owner.storeCredentials(owner.credentials);
    				// Authorised: continue the caller's task..
    				listener.run(0);    				  
    			}
    		}
    	} 
    }

}
