/*
 * Program entry point. It sets the Swing look, quits on a login launch unless autostart is
 * enabled, and rejects Java runtimes older than 6. It then adds a tray icon whose menu reopens the
 * main console or quits the program, and creates the main window and a PostDownloadInstaller.
 */
package com.evsazo.client;

import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.util.JOptionPaneCustom;
import com.evsazo.client.util.UserPreferencesManager;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class PostUploaderTray {
    private SystemTray tray = SystemTray.getSystemTray();
    public TrayIcon trayIcon;
    
private void startAsTray(String[] args) {
	String runtimeVersion = System.getProperty("java.version");
	// Versions before 9 read "1.x"; later ones start with the feature number
	if(!runtimeVersion.startsWith("1.") || Character.getNumericValue(runtimeVersion.charAt(2)) >= 5)
		System.setProperty("javax.swing.adjustPopupLocationToFit","false");
	PopupMenu menu = new PopupMenu(PostUploaderMain.getEvsaZoTitle());
	MenuItem menuItem = new MenuItem(PostUploaderMain.getEvsaZoTitle() + " Console");
	menuItem.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  // Restores a minimized console before showing it again.
			  postUploaderMain.setState(java.awt.Frame.NORMAL);
			  postUploaderMain.setVisible(true);
		  }
	  });
	menu.add(menuItem);
	menu.addSeparator();
	menuItem = new MenuItem("Quitter (Arrête l'imprimante EvsaZo)");
	menuItem.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  if(PostUploaderMain.isConnected())
				  JOptionPane.showMessageDialog(postUploaderMain, "Attention. L'imprimante Simplify Post est désactivée !");
			  // Quitting ends the whole JVM; when connected, a warning dialog comes first.
			  System.exit(0);
		  }
	  });
	menu.add(menuItem);
	ImageIcon icon = new ImageIcon(this.getClass().getResource(ClientParms.ICON_LOGO_BLACK_AND_WHITE));
	trayIcon = new TrayIcon(icon.getImage(), PostUploaderMain.getEvsaZoTitle(), menu);
	trayIcon.setImageAutoSize(true);
	// The tray icon's own action event also restores the console, like the Console menu item.
	trayIcon.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  postUploaderMain.setState(java.awt.Frame.NORMAL);
			  postUploaderMain.setVisible(true);
		  }
	  });
	try {
		tray.add(trayIcon);
	} catch(AWTException e1) {
		JOptionPaneCustom.showException(postUploaderMain, e1, "Impossible de lancer EvsaZo");
	}
	// The listeners read this field when clicked, so they see the window created here after the
	// icon was added.
	postUploaderMain = new PostUploaderMain(this);
	new PostDownloadInstaller(postUploaderMain, true);
}

    public PostUploaderMain postUploaderMain = null;
    
    public static void main(String[] args) {
    	JFrame.setDefaultLookAndFeelDecorated(true);
    	JDialog.setDefaultLookAndFeelDecorated(true);
    	
    	try {
    	String lnfClassname = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
    	UIManager.setLookAndFeel(lnfClassname);
    	} catch(Exception ex) {
            System.out.println("Failed loading L&F: ");
            System.out.println(ex);
    	}

    	
        // An argument containing "start" marks a launch at login; it exits at once unless
        // autostart is enabled in the preferences.
        if (args.length > 0 && args[0].contains("start")) {
        	boolean autostart = UserPreferencesManager.getAutostart();
        	if(!autostart) System.exit(0);
        } 
        
        String javaVersion = System.getProperty("java.version");
        // Compares version strings as text, e.g. "1.5.0" sorts before "1.6" and ends the program.
        if(javaVersion.compareTo("1.6")<0) {
        	JOptionPane.showMessageDialog(null, "Désolé, Simplify Post nécessite Java 6 ! Veuillez installer Java 6 pour utiliser le logiciel.");
        	System.exit(-1);
        }
        
    	PostUploaderTray uploaderTray = new PostUploaderTray();
        uploaderTray.startAsTray(args);
    }
}
