package dralarel.general;

import com.apple.eawt.QuitResponse;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.net.URI;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import dralarel.basics.ActionTarget;
import dralarel.basics.AppMode;
import dralarel.basics.Callback;
import dralarel.basics.Diagnostics;
import dralarel.basics.Dialog;
import dralarel.basics.Messages;

public abstract class BaseWindow extends JFrame  {
    protected Diagnostics windowControl = new Diagnostics("WindowControl");
    protected KeyValueStore[] windows;
    protected Callback dialogOwner;
    ProjectWorkspace layout;
    ActionTarget session;
    private String[][] helpTexts;

    
    protected abstract int maxWindowIndex();
    protected abstract int mainWindowIndex() ;
    protected abstract int detailWindowIndex();
    protected abstract void buildUi();
    protected abstract JComponent createContent();

    
    /**
     * create the main window
     */
    public BaseWindow(ActionTarget s) {
        // maxWindowIndex is a subclass method called from this constructor, so it must not depend
        // on subclass fields that are not yet initialized.
        windows = new KeyValueStore [maxWindowIndex()+1];
        session=s;
        setBounds(100, 100, 1500, 1000);   
        // Closing is routed to WindowCloseAdapter, which hands it to the session instead of
        // closing the frame directly.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseAdapter(this));
        for (int n = 0; n<windows.length;n++) windows[n]=null;

        dialogOwner = new Callback(this);
    }
    
    
    public Callback getDialogOwner() {return dialogOwner;};
    public void applyLayout (ProjectWorkspace layout) {
        this.layout = layout;
        // Entry 0 is the main window. A non-positive x means no saved bounds, so the default
        // bounds are kept.
        if (layout.entries[0].x>0) {
	        WindowBounds b = layout.entries[0];
	        this.setBounds(b.x, b.y, b.width, b.height);
	        
        }
        
        String title = layout.getTitle() + " "+layout.getProductName();
        if (windowControl.isDebugging()) title = title +" (Debug mode)";
        this.setTitle(title);
        // Forgets every tracked window before the UI is rebuilt.
        for (int n = 0; n<windows.length;n++) windows[n]=null;
        getContentPane().add(this.createContent());
        buildUi();
        revalidate();
        this.setVisible(true);
        if (layout.getExtraHelp()!=null) {
            getLicencer().checkLicence();
        } else { 
            // Without licence information no check runs, and a reset is requested instead.
            layout.resetRequired = true;
        }
    }
    
    protected LicenceManager getLicencer() {
        windowControl.abort("No licencer");
        return null;
    }

    void startPurchase() {
        if(layout.getExtraHelp()==null )windowControl.abort("Illegal buy attempt");
        getLicencer().purchase();
    }

    public void copyToClipboard(String s) {
        StringSelection stringSelection = new StringSelection (s);
        Clipboard clpbrd = Toolkit.getDefaultToolkit ().getSystemClipboard ();
        clpbrd.setContents (stringSelection, null);
    }
    
    public void openUrl(String s) {
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            try {
                if (!s.contains("//")) s="http://"+s;
                desktop.browse(new URI(s));
            } catch ( Exception e) {
                JOptionPane.showMessageDialog(null, "Cannot open URL "+s +"\n"+e.getMessage());
            }
        }
    }
    
    /**
     * open a window showing some useful information
     */
    public void openNewWindow() {  
        if (!focusWindow(detailWindowIndex())) registerWindow(new AboutDialog(session, layout, detailWindowIndex()));
    }
    
    
    
    
    public void quit(Object e) { // e able to be passed from QuitHandler
        // Platform code 4 with a non-null e is the only case that completes quit through
        // QuitResponse. Every other case calls System.exit.
        if( (AppMode.getPlatform()==4) && (e!=null)) {
            ((QuitResponse)e).performQuit();
        }
        else System.exit(0);   
    }
    
    public void closeWindow(KeyValueStore w) {
        // Only windows whose value at key 0 is 0 are saved and closed. getWindowIndex() gives the window's
        // slot, which is also its layout entry.
        if (w!=null && w.get(0)==0) {
            int k = w.getWindowIndex();
            WindowBounds b = layout.entries[k];
            b.x=((JFrame)w).getX();
            b.y=((JFrame)w).getY();
            b.width=((JFrame)w).getWidth();
            b.height=((JFrame)w).getHeight();
            b.state=w.get(1);
            b.mode=w.get(2);
            ((JFrame)w).setVisible(false);
            ((JFrame)w).dispose();
            windows[k]=null;
        }
    }

    
    public void saveMainBounds() {
            WindowBounds b = layout.entries[0];
            b.x=getX();
            b.y=getY();
            b.width=getWidth();
            b.height=getHeight();
    }
    
    public void registerWindow(KeyValueStore d) {
        // The slot comes from getWindowIndex(), so every window kind needs a distinct value below
        // windows.length.
        int k = d.getWindowIndex();
        if (windows[k]!=null) 
            { windowControl.abort("Creating duplicate window no. "+k);     }
        windows[k] = d;
        // Position the new window
        // If no position and size recorded in layout, use the one supplied by
        // the panel
        if (layout.entries[k].x<0) { 
            int[] b = d.keys();
            ((JFrame)d).setBounds(b[0],b[1],b[2],b[3]);
            // set default layout - will be overridden when window closed
            layout.entries[k].state = -1;
            layout.entries[k].mode = -1;
        }
        // or override panel's position and size with the recorded one
        else {
             WindowBounds b = layout.entries[k];
            ((JFrame)d).setBounds(b.x,b.y,b.width,b.height);
        }
         bringToFront(d);
         // The window slot also indexes the panel help text.
         if (helpTexts != null && k < helpTexts.length) showHelpHint(k);

    }
    
    private void bringToFront(Object d) {
        ((JFrame)d).setVisible(true);
        ((JFrame)d).toFront();
        ((JFrame)d).requestFocus();
    }
    
    /** 
     * Attempts to bring a non-null window to the front and return 
     * Returns false for null window
     */
    public boolean focusWindow(int k) {
        boolean f = false;
        if (windows[k]!=null) {
            // Indices up to mainWindowIndex belong to the main frame. Others are brought forward
            // through their parent, or themselves when key 0 is 0.
            if (k<=mainWindowIndex()) {
                toFront();
                requestFocus();
            } else {
                int parentIndex = windows[k].get(0);
                bringToFront ((parentIndex==0)?(JFrame)windows[k]:(JFrame)windows[parentIndex]);
            }
            f = true;
        }
        return f;
        }
     
    
    public void closeSecondaryWindows() {
    	// Only windows above the main index are closed. closeWindow still skips any window whose
    	// key 0 is not 0.
    	for (int k=mainWindowIndex()+1; k<windows.length; k++)
        {
            if (windows[k]!=null) { closeWindow (windows[k]);}
        }
    }

    
    /** Broadcast an event code to all existing windows
     * 
     */
    public void broadcastEvent(int e) {
        sendToWindows(e, null);
    }
    
    /**
     * generalised send method that can send any object for use at recipient end
     */
    public void sendToWindows(int e, Object b) {
        for (int k=0; k<windows.length; k++) {
            if (windows[k]!=null) {windows[k].put(e, b);}
        }    }
    
    /**
     * allocates a presentation memory area to store all the
     * various panel help text messages.
     * 
     * @param n the number of text elements required
     * @return the allocated memory area
     */
    protected String[][] allocateHelpTexts(int n) {
  
        helpTexts = new String[n][Messages.getLanguageNames().length];
      
        return helpTexts;
  }
    
    /**
     * display the help text for a particular window
     * 
     * @param n identifies the panel  
     */
        private void showHelpHint(int n) {
            // Shown only when texts exist, the feature flag for this panel is on, and the English
            // text is set.
            if (helpTexts==null || n>=helpTexts.length || !layout.featureFlags[n] || helpTexts[n][0]==null) return;
            
            String[] cnames = {Localizer.get(Localizer.OK_LABEL)};
            String[] bnames = {
                    null, 
                    Localizer.localize("Do not show this again", "Nicht wieder Anzeigen")
                };
            int[] sizes={800,5,30};
            
            Callback src = new Callback((JFrame)windows[n]);
            
            Dialog hint = new Dialog(bnames,cnames,sizes,Localizer.localize("Hint","Hinweis"),null, 
            			new HintDismissListener(this,n), src);
            hint.setText(0, Localizer.get(helpTexts[n]), 1);
            hint.setChecked(1, true);
            hint.show();
        }
        
        public void showPanelHelp (int n) {
            String[] cnames = {Localizer.get(Localizer.OK_LABEL)};
            String[] bnames = {
                    null 
                };
            int[] sizes={800,5,30};
            
            if (helpTexts == null) return;
            // A secondary window owns its own dialog. The main or lower indices use the shared
            // dialogOwner.
            Callback src= n>mainWindowIndex()? new Callback((JFrame)windows[n]) : dialogOwner;
           
            Dialog hint = new Dialog(bnames,cnames,sizes,Localizer.localize("Hint","Hinweis"),null, 
            			new HintDismissListener(this,-1), src);
            
            if (n>=helpTexts.length || helpTexts[n][0]==null) {
                hint.setText(0, "No help available for this panel", 1);
            } else {
                hint.setText(0, Localizer.get(helpTexts[n]), 1);
            }
           hint.show();
        }

    
}
