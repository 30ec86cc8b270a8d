/*
 * Lists payee suggestions as clickable links, one per row. fillList asks the owner's source for
 * matches of the given text and builds the rows. refreshList rebuilds the list and shows or hides
 * the owner's scroll pane depending on whether anything matched.
 */
package dralarel.geld;

import javax.swing.JPanel;

import dralarel.basics.ColumnLayout;
import dralarel.general.PanelFormatter;

/******************************************************************************
 * A PayeeSuggestionList contains the list which shows (and updates) the 
 * suggestions for payees.
 ******************************************************************************/
class PayeeSuggestionList extends JPanel {
	final PayeeSelectPanel owner;
	
	PayeeSuggestionList(PayeeSelectPanel owner, String text) {
		super();
		this.owner = owner;
		int[] widths = new int[] {0};
		ColumnLayout layout = new ColumnLayout(widths, -1);
		fillList(text, layout);
	}
	
	/**
	 * Because the test is count <= 20, up to 21 links are added. With no match, a blank label is
	 * added and false is returned.
	 */
	boolean fillList(String text, ColumnLayout layout) {
		boolean retVal = true;
		PanelFormatter formatter = new PanelFormatter(layout, null, 
				new PayeePickListener(owner), owner.frameRef);
		// Print list of matching payees
		String candidate = owner.source.findSuggestions(text);
		int count = 0;
		while (candidate != null && count <= 20) {
			formatter.addLink(
					candidate,
					1,
					candidate,
					0);
			layout.nextRow(0);
			count++;
			candidate = owner.source.nextSuggestion();
		}
		if (count == 0) {
			formatter.addLabel("", 0);
			retVal = false;
		}
		layout.applyTo(this);
		return retVal;
	}
	
	/**
	 * Clears the old rows before refilling, then shows the scroll pane only when at least one
	 * suggestion was added.
	 */
	void refreshList(String text) {
		int[] widths = new int[] {0};
		ColumnLayout layout = new ColumnLayout(widths, -1);
		removeAll();
		boolean hasSuggestions = fillList(text, layout);
		layout.applyTo(this);
		revalidate();
		repaint();
		owner.scrollPane.setVisible(hasSuggestions);
	}	
}
