/*
 * Fills an info window with product title, version, web-site link, platform, installation number
 * and directories. It then adds licence sequence and status, debug-only details and an optional
 * base date, and ends with a close link. Text shown to the user is given in English and German to
 * Localizer.localize, or looked up by key through Localizer.get.
 */
package dralarel.general;

import dralarel.basics.ActionTarget;
import dralarel.basics.AppMode;
import dralarel.basics.Callback;
import dralarel.basics.DateValue;

/**About dialogue: describes the product, its copyright and (if appropriate) the registration and 
 * support information (system Id, deviceNo). 
 */
public class AboutDialog extends InfoWindow {
	/**
	 * Menu index given to the constructor, returned unchanged by getWindowIndex.
	 */
	private int index;

	/**
	 * The menu index is also what getWindowIndex() returns.
	 */
	public AboutDialog (ActionTarget theActionHandler, ProjectWorkspace theApp, int menuIndex) {
		super(theApp, menuIndex);
		host = theActionHandler;
		index = menuIndex;
	}
	
	@Override
	public int getWindowIndex() { return index; }
	
	@Override
	protected void buildContent() {
		initBounds(450, 300);
		setTitle(Localizer.localize("About ","Über ")+workspace.getTitle());	
		addHeading(workspace.getTitle());
		addHeading("Version "+workspace.getProductName());
		refresh();
		refresh();
		addText (workspace.getVersionText());
		addText("by Sampleware");
		addText("Copyright 2017 Jane Doe");
		addLink(Localizer.localize("See Sampleware web site","Sampleware Web Site"), 1, 
				AppMode.getBaseUrl()+"kware?lang="+Localizer.localize("en","de"));
		refresh();
		refresh();
		addText(Localizer.localize("Running on ","Plattform ")+
				System.getProperty("os.name"));
		addText(Localizer.localize("Installation No. set to ","Installationsnummer. ist ")+workspace.deviceNo);
		refresh();
		addText("("+AppMode.getLabel()+" No. "+workspace.deviceNo+")");
		refresh();
		addText(Localizer.localize("Data directory: ","Datenverzeichnis: ")+workspace.note);
		addText(Localizer.localize("External file directory: ","Import-Verzeichnis: ")+workspace.getDirectory((Callback) null));
		refresh();

		// sequenceNo is a string; the text "0" means no licence sequence, and any other value
		// shows the sequence message with the fallback date.
		if (!workspace.sequenceNo.equals("0")) {
			addText(Localizer.get(Localizer.KEY_LICENCE_SEQUENCE)+workspace.fallbackDate.format());
		} else {
			addText(Localizer.get(Localizer.KEY_NO_LICENCE_SEQUENCE));
		}
		refresh();
		// When resetRequired is false the unlicensed notice is shown; key and expiry details
		// appear only when it is true and altName is set.
		if (!workspace.resetRequired) {
			addText(Localizer.localize("This is an unlicenced product with restricted functionality",
					"Dieses Produkt ist nicht lizenziert, die Funktionalität ist begrenzt"));
			refresh();
		} else {
			if (workspace.altName != null) {
				addText("Licence key: "+workspace.altName);
				refresh();
				// The string 9999-99-99 marks a licence without an end date.
				if (workspace.expiryText.compareTo("9999-99-99")==0) {
					addText(Localizer.localize("Licence is valid indefinitely",
							"Lizenz gültig ohne zeitliche Begrenzung"));
				} else {
					DateValue today = new DateValue();
					// Compares ISO date strings as text, which orders them by date; the comparison
					// is strict, so an expiry equal to today's date counts as expired.
					if (workspace.expiryText.compareTo(today.isoDate()) > 0) {
						addText(Localizer.localize("Valid until ","Gültig bis ")+
								workspace.expiryText);
					} else {
						addText(Localizer.localize("This licence has expired", "Lizenz abgelaufen"));
					}
				}
				refresh();
			}	
		}
		// The system ID and the debug note appear only when diagnostics are in debug mode.
		if (log.isDebugging()) {
			addText("System-ID: "+AppMode.getSystemId(menuContext));
			refresh();
			refresh();
			addText("Running in debug mode");		
		}
		
		if (workspace.baseDate != null) {
			addText (Localizer.get(Localizer.KEY_BASE_DATE, workspace.baseDate.format()));
			refresh();
		}
		refresh();
		addLink (Localizer.localize("Close window","Fenster schließen"), 0,null);
	}	
}
