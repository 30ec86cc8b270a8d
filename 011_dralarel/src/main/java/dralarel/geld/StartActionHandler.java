/*
 * Task that brings up the main frame. In order, it flags DefaultsLoader data as loaded, creates a
 * MacAppHandler in mode 4, initialises the frame, and then dispatches request 9 if a password is
 * required.
 */
package dralarel.geld;

import dralarel.basics.AppMode;
import dralarel.basics.Callback;
import dralarel.basics.Task;
import dralarel.general.MacAppHandler;

// Starts the main window; request 7 exits the application instead
class StartActionHandler extends Task {
    
    LedgerMenu frame;
    
    final IKgeldStart start;
    
    StartActionHandler(IKgeldStart start,LedgerMenu frame,Callback listener) {

        super();
        this.start = start;
        this.listener = listener;	
        this.frame = frame;
    }
    
    @Override
    public void run(int req) {
         
        if (req == 7) {
            // System.exit does not return, so none of the setup below runs for request 7.
            System.exit(0);
        }
        DefaultsLoader.dataLoaded = true;
        if (AppMode.getMode() == 4) {
            new MacAppHandler(frame, start.dockIcon);
        }
        frame.initialise();
        if (Registry.program.isPasswordRequired()) {
            frame.dispatch(9,null,null,frame.defaultDialog);
        }
    }

}
