/*
 * Puts window icons, table sorting, the system's print, open, browse and mail handlers, and the
 * tray icon image behind static methods, so callers reach them through one class. Nothing is
 * stored between calls: each Desktop method fetches the Desktop again, and the two tray methods
 * swap the tray image between two logo resources named in ClientParms.
 */
package com.evsazo.client.util.java6;

import com.evsazo.client.PostUploaderTray;
import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.util.BasicComparator;

import java.awt.Desktop;
import java.awt.Image;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Comparator;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class Java6Wrapper {

	public static void setIconImage( Window window, Image image ) {
        window.setIconImage(image);
    }
	
    public static void setAutoCreateRowSorterTrue(JTable jtable ) {
    	jtable.setAutoCreateRowSorter(true);
    }
	
    public static void setTableRowSorter(JTable jTable1) {
	    		
		// The anonymous subclass overrides getComparator so every column, whatever its type, is
		// sorted with a new BasicComparator, instead of the per-class comparator TableRowSorter
		// would otherwise choose.
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(jTable1.getModel()) {
		    
		    @Override
            @SuppressWarnings("unchecked")
		    public Comparator<?> getComparator(int column) {
		        return new BasicComparator();
		    }
		};
		
		jTable1.setRowSorter(sorter);
    
    }


    public static void print(File file) throws IOException {
        // Desktop.getDesktop throws UnsupportedOperationException on platforms without desktop
        // support, before any file is touched.
        Desktop dekstop = Desktop.getDesktop();
        dekstop.print(file);
    }
    

    public static void open(File file) throws IOException, URISyntaxException {
        Desktop dekstop = Desktop.getDesktop();
        dekstop.open(file);
    }    
    
    public static void browse(String url) throws IOException, URISyntaxException {
        Desktop dekstop = Desktop.getDesktop();
        // A string that is not a well-formed URL fails in the URL constructor with
        // MalformedURLException, which is an IOException, before the browser is asked.
        dekstop.browse(new URL(url).toURI());
    }   
    
    public static void browse(URL url) throws IOException, URISyntaxException {
        Desktop dekstop = Desktop.getDesktop();
        dekstop.browse(url.toURI());
    }   
    
    
    public static void mail(String email) throws IOException, URISyntaxException {
        Desktop dekstop = Desktop.getDesktop();
        // The argument must already be a full URL with a protocol such as mailto:, because a bare
        // address has none and makes the URL constructor throw MalformedURLException.
        dekstop.mail(new URL(email).toURI());
    }
    

    /**
     * Change logo color
     */
    public static void setConnectedImage(PostUploaderTray postUploaderTray) {
        try {
            // The icon is loaded relative to PostUploaderTray's class; any exception while loading
            // or setting it is printed and not rethrown, so the tray keeps its current image.
            ImageIcon i = new ImageIcon(PostUploaderTray.class.getResource(ClientParms.ICON_LOGO));
            
            // A null tray still loads the icon but leaves everything unchanged.
            if (postUploaderTray!=null) {
                postUploaderTray.trayIcon.setImage(i.getImage());
            }
            
        } 
        catch (Exception e) {
            e.printStackTrace();
        }    			
	    
    }
    
    /**
     * Change logo color
     */
    public static void setDisconnectedImage(PostUploaderTray postUploaderTray) {
        try {
            ImageIcon i = new ImageIcon(PostUploaderTray.class.getResource(ClientParms.ICON_LOGO_BLACK_AND_WHITE));
            
            if (postUploaderTray!=null) {
                postUploaderTray.trayIcon.setImage(i.getImage());
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
