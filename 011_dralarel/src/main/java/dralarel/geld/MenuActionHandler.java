/*
 * Task for Info-menu requests. Codes 0 and 1 repaint the frame's controller panel. Any other code
 * cancels a pending quit through the start object's macHandler, but only when AppMode.getMode() is
 * 4.
 */
package dralarel.geld;

import dralarel.basics.AppMode;
import dralarel.basics.Task;

class MenuActionHandler extends Task {
    
    private HelpWindow2 panel;
    final IKgeldStart start;

    MenuActionHandler(IKgeldStart start,LedgerMenu mainFrame) {
        super();
        this.start = start;
        this.panel = mainFrame.controller;
    }

    @Override
    public void run(int req) {
        switch (req) {
            case 0:
            case 1:
                panel.repaint();	
                break;
            default:
                if (AppMode.getMode() == 4) {
                    start.macHandler.cancelPendingQuit();
                }	
        }
    }
}
