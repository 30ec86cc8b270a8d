/*
 * Builds the menu bar shared by the application's function windows. The constructor always creates
 * the File and Functions menus. Each ActionMenuItem carries an integer request code and sends it
 * to the LedgerMenu frame together with the session Callback. More menus come from addMenu,
 * addSecurityMenu and addHelpMenu. Menus made by addMenu are also kept in a list with their
 * target, so rebuildMenu can later replace their items by position. Menus appear left to right in
 * the order they are added, and addHelpMenuWithOption attaches the bar to the frame it is given.
 */
package dralarel.geld;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import dralarel.basics.ActionMenuItem;
import dralarel.basics.ActionTarget;
import dralarel.basics.AppMode;
import dralarel.basics.Callback;
import dralarel.basics.Diagnostics;

/**
 * Window menu bar: File and Functions menus, plus Info, security and window-specific menus added on request.
 */
public class MainMenuBar extends JMenuBar {

	/**
	 * Holds only menus created through addMenu, including the security menu. An index for
	 * rebuildMenu therefore counts from the first addMenu call, not from File or Functions; if
	 * addSecurityMenu runs first, that menu is index 0.
	 */
	private Vector<JMenu> menus;
	LedgerMenu frame;
	Callback session;
	/**
	 * menu and item are scratch fields that each builder reuses. addMenu and rebuildMenu use a
	 * local menu but still overwrite the item field.
	 */
	JMenu menu;
	ActionMenuItem item;
	Diagnostics debugTrace = new Diagnostics("Menu bar");
	
	MainMenuBar(LedgerMenu frame, Callback session) {

		// The File and Functions menus are always added

		super();
		menus = new Vector<JMenu>(5);
		this.session = session;
		this.frame = frame;

		menu = new JMenu(MessageBundle.localize("File", "Datei"));	
			// The integer is the request code the item delivers to this.frame with the session
			// when it is chosen. Labels can be changed freely, but the codes must stay in line
			// with what the frame handles.
			item = new ActionMenuItem(
					MessageBundle.localize("Set checkpoint","Checkpoint setzen"),
					4, this.frame, this.session);menu.add(item);		
			item = new ActionMenuItem(
					MessageBundle.localize("Restore from checkpoint","Daten auf Checkpoint rücksetzen"), 
					5, this.frame, this.session);menu.add(item);
			item = new ActionMenuItem(MessageBundle.localize("Backup database", "Datenbank sichern"),
					6, this.frame, this.session);menu.add(item);
			item = new ActionMenuItem(MessageBundle.localize("Restore database", "Datenbank wiederherstellen"),
					7, this.frame, this.session);menu.add(item);
			item = new ActionMenuItem(MessageBundle.localize("Synchronise", "Synchronisieren"),
					8, this.frame, this.session);menu.add(item);
			item = new ActionMenuItem(MessageBundle.localize("Setup / Import", "Setup / Importieren"),
					131, this.frame, this.session);menu.add(item);
			// Options is left out when AppMode.getMode() returns 4. Exit, and About in the Info
			// menu, are handled the same way, while Cancel / Exit is always added.
			if (AppMode.getMode() != 4) {
				item = new ActionMenuItem(MessageBundle.localize("Options", "Einstellungen"),
						28, this.frame, this.session);menu.add(item);
			}
			item = new ActionMenuItem(MessageBundle.localize("Bank import settings","Einstellungen für Bank-Import"),
					123, this.frame, this.session);menu.add(item);			
			item = new ActionMenuItem(MessageBundle.localize("Export database", "Datenbank exportieren"),
					132, this.frame, this.session);item.setOwnerFrame(null);menu.add(item);
			item = new ActionMenuItem(MessageBundle.localize("Move database", "Datenbank bewegen"), 
					11, this.frame, this.session);menu.add(item);
			item = new ActionMenuItem(MessageBundle.localize("Archive Transactions", "Buchungen archivieren"),
					145, this.frame, this.session);menu.add(item);
			item = new ActionMenuItem(MessageBundle.localize("Restore transaction archive", "Buchungen wiederherstellen"),
					146, this.frame, this.session);menu.add(item);

			// The debug-trace switch appears only while this bar's Diagnostics reports debugging,
			// and its label is not localized.
			if (debugTrace.isDebugging()) {
				item = new ActionMenuItem("Switch debug trace", 10, this.frame, this.session);menu.add(item);
			}

			if (AppMode.getMode() != 4) {
				item = new ActionMenuItem(MessageBundle.localize("Exit", "Beenden"), 
						1, this.frame, this.session);menu.add(item);
			}
			item = new ActionMenuItem(
				MessageBundle.localize("Cancel / Exit", "Rückgängig / Beenden"),
					3, this.frame, this.session);menu.add(item);
		
		add(menu);
		
		menu = new JMenu(MessageBundle.localize("Functions", "Funktionen"));
			item = new ActionMenuItem(MessageBundle.localize("Planning list", "Planliste anzeigen"),
					109, this.frame, this.session);menu.add(item);
			item = new ActionMenuItem(MessageBundle.localize("Manage currencies", "Währungen bearbeiten"),
					30, this.frame, this.session);menu.add(item);		
			item = new ActionMenuItem(MessageBundle.localize("Import replacements","Import-Ersetzen-Regeln"),
					115, this.frame, this.session);menu.add(item);
			item = new ActionMenuItem(MessageBundle.localize("Manage categories", "Kategorien verwalten"),
					90, this.frame, this.session);menu.add(item);
			item = new ActionMenuItem(MessageBundle.localize("New attribute", "Neue Eigenschaft"), 
					12, this.frame, this.session);menu.add(item);
			item = new ActionMenuItem(MessageBundle.localize("Edit attributes", "Eigenschaften editieren"), 
					13, this.frame, this.session);menu.add(item);
			item = new ActionMenuItem(MessageBundle.localize("Rename payee", "Zahlungsempfänger umbenennen"), 
					63, this.frame, this.session);menu.add(item);
			item = new ActionMenuItem(MessageBundle.localize("Report manager", "Berichte"),
					135, this.frame, this.session);menu.add(item);

		add(menu);
	}
	
	/**
	 * items and reqs are parallel arrays. The loop runs over reqs.length, so a shorter items array
	 * throws ArrayIndexOutOfBoundsException and extra labels are ignored. A null target sends the
	 * items to this.frame.
	 */
	void addMenu(String menuName,String[] items,int[] reqs, ActionTarget target) {
		
		JMenu menu = new JMenu(menuName);
		for (int i = 0; i < reqs.length; i++) {
			item = new ActionMenuItem(items[i], reqs[i],
					target == null ? this.frame: target, this.session);
			menu.add(item);	
		}
		add(menu);
		// The menu is recorded so that rebuildMenu can later reach it by its position in this
		// list, with the target its items send to.
		menu.putClientProperty(ActionTarget.class, target == null ? this.frame : target);
		menus.add(menu);
	}
	void addMenuWithoutTarget(String menuKey, String[] items, int[] reqs) {
		addMenu(menuKey,items,reqs,null);	
	}
	
	void addHelpMenu(JFrame frame) {

		addHelpMenuWithOption(frame,true);		
	}
	
	/**
	 * The frame parameter hides the field. Items still go to this.frame.controller, while the
	 * parameter becomes the owner of the current-window item and receives this bar through
	 * setJMenuBar. inc selects request 1 or 2 for "Help for current window"; the remaining Info
	 * items use codes 0, 3, 4, 5 and 6.
	 */
	void addHelpMenuWithOption(JFrame frame,boolean inc) {

		menu = new JMenu("Info");
			item = new ActionMenuItem(
					MessageBundle.localize("Show general help", "Allg. Hilfe anzeigen"),
					0, this.frame.controller,
					session);
			menu.add(item);
			
			if (inc) {
				item = new ActionMenuItem(
						MessageBundle.localize("Help for current window", "Hilfe für akt. Fenster"),
						1, this.frame.controller,
						session);
				item.setOwnerFrame(frame);
			} else {		
				item = new ActionMenuItem(
						MessageBundle.localize("Help for current window", "Hilfe für akt. Fenster"),
						2, this.frame.controller,
						session);
				item.setOwnerFrame(frame);
			}					
			menu.add(item);
			item = new ActionMenuItem(
					MessageBundle.localize("Help for next function", "Hilfe für nächste Funktion"), 
					3, this.frame.controller,session);menu.add(item);
			item = new ActionMenuItem(
					MessageBundle.localize("Show web documentation", "Dokumentation im Internet anzeigen"), 
					4, this.frame.controller,session);menu.add(item);
			if (AppMode.getMode() != 4) {
				item = new ActionMenuItem(
						MessageBundle.localize("About IK-Geld", "Über IK-Geld"), 
						5, this.frame.controller,session);menu.add(item);
			}
			item = new ActionMenuItem(
					MessageBundle.localize("Licence management", "Lizenz verwalten"), 6, this.frame.controller,session);menu.add(item);
		
		add(menu);
		
		// Menus added after this call are placed to the right of Info.
		frame.setJMenuBar(this);

	}
	
	void addSecurityMenu() {
		
		// Row 0 holds the English labels and row 1 the German ones. MessageBundle.get picks a row,
		// whose three entries line up with request codes 21, 22 and 23.
		String[][] labels = {{"Show database password","Change local PIN",
			"Change database password"},{"Datenbankpasswort anzeigen","PIN ändern",
			"Datenbankpasswort ändern"}};
		int[] reqs = new int[] {
				21, 22, 
				23
		};
		// With no target, these items go to this.frame, and the menu is recorded for rebuildMenu
		// like any other addMenu menu.
		addMenuWithoutTarget(MessageBundle.localize("Security","Sicherheit"),MessageBundle.get(labels),reqs);
	}
	
	// Replaces the items of a menu previously added with addMenu
	void rebuildMenu(int n,String[] texts,int[] reqs) {
		
		// A bad n throws ArrayIndexOutOfBoundsException. Rebuilt items keep the target the menu
		// was first built with.
		JMenu menu = menus.elementAt(n);
		menu.removeAll();
		// Loops over reqs.length, with texts as the parallel label array, as in addMenu.
		for (int i=0;i<reqs.length;i++) {
			item = new ActionMenuItem(texts[i], reqs[i],
					(ActionTarget)menu.getClientProperty(ActionTarget.class), this.session);
			menu.add(item);	
		}
	}

}
