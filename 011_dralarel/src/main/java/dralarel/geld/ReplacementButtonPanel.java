/*
 * Builds the top panel of the replacement manager window: a heading, an instruction line and five
 * command links on fixed columns. Each link carries a command id and a name, and is wired through
 * the frame's store and windowHandler, so the frame must set both before constructing this panel.
 */
package dralarel.geld;

import java.awt.Container;

import javax.swing.JPanel;

import dralarel.basics.ColumnLayout;
import dralarel.general.PanelFormatter;

class ReplacementButtonPanel extends JPanel
{
	final ReplacementManagerFrame frame;
	
	ReplacementButtonPanel (ReplacementManagerFrame x)
	{
		super();
		
		frame = x;
		
		setBackground(PanelFormatter.backgroundColor);
		setForeground(PanelFormatter.textColor);
		setFont(PanelFormatter.labelFont);		

		// Columns start 100 apart from 5; the links fill columns 1 to 5, one each.
		int[]          buttonColumnValues = { 5, 105, 205, 305, 405, 505 };
		ColumnLayout   ch = new ColumnLayout(buttonColumnValues, -1);
		PanelFormatter   cc = new PanelFormatter(ch, null, x.store, x.windowHandler);
		
		ch.setMargins(0, 10);
		cc.addHeading(MessageBundle.localize("Replacement rules", "Ersatzregeln"), 1);
		ch.nextRow();
		cc.addLabel(MessageBundle.localize("Select the replacement rule to be changed and click \"Edit\", or click \"New\" for new rule", "Zu \u00e4ndernden Regel ausw\u00e4hlen und \"Editieren\" klicken, oder \"Neue Regel\" klicken"), 1);
		ch.nextRow();
		cc.addLink(MessageBundle.localize("New rule", "Neue Regel"), 116, "new", 1);
		cc.addLink(MessageBundle.localize("Edit", "Editieren"), 117, "edit", 2);
		cc.addLink(MessageBundle.localize("Delete", "L\u00f6schen"), 120, "delete", 3);
		cc.addLink(MessageBundle.localize("Cut", "Ausschneiden"), 118, "cut", 4);
		cc.addLink(MessageBundle.localize("Paste above", "Einf\u00fcgen \u00fcber"), 119, "paste", 5);
		
		ch.applyTo((Container)this);
	}
}
