/*
 * Builds a payee chooser from a text entry placed above a scrollable suggestion list that starts
 * hidden. Key presses go to PayeeClickListener, which refreshes the list once more than one
 * character is typed. Focus changes go to PayeeFocusListener, and clicks on suggestions go to
 * PayeePickListener. All three reach back into the panel's input, suggestionList, scrollPane,
 * source and selectListener fields.
 */
package dralarel.geld;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import dralarel.basics.Callback;
import dralarel.basics.ColumnLayout;
import dralarel.basics.Task;
import dralarel.basics.TextEntry;
import dralarel.general.PanelFormatter;

/***************************************************************************
 * The PayeeSelectPanel implements a substitute for the Combobox of Java Swing.
 * It shows an text field which displays the one selected entry and shows a
 * list of suggestions underneath if focus is in the text field and a text is 
 * entered. 
 **************************************************************************/
public class PayeeSelectPanel extends JPanel {
	/**
	 * Notified with 1 after a suggestion is picked and 0 after focus leaves. A null listener is
	 * skipped.
	 */
	Task selectListener = null;
	
	Callback frameRef;
	
	/**
	 * Supplies the suggestions through findSuggestions followed by repeated nextSuggestion calls.
	 */
	PayeeSource source;
	
	TextEntry input;
	
	PayeeSuggestionList suggestionList;
	
	JScrollPane scrollPane;
	
	public PayeeSelectPanel(PayeeSource source, 
			int width, String text, Task selectListener, Callback frame) {
		this.selectListener = selectListener;
		this.frameRef = frame;
		int[] widths = new int[] {0};
		this.source = source;
		ColumnLayout layout = new ColumnLayout(widths, 4);
		
		if (text == null) {
			input = new TextEntry();
		} else {
			input = new TextEntry(text);
		}
		Border inputBorder = BorderFactory.createLineBorder(Color.BLACK, 1);
		input.setBorder(inputBorder);
		input.setOpaque(true);
		input.setBackground(PanelFormatter.backgroundColor);
		input.setForeground(Color.BLACK);
		input.setFont(PanelFormatter.labelFont);
		Dimension compSize = input.getPreferredSize();
		// Example: a width of 200 gives an entry 198 wide and a scroll area 198 by 80.
		compSize.width = width - 2; // Minus border width left + right
		compSize.height = PanelFormatter.rowMinHeight;
		input.setPreferredSize(compSize);
		input.setMinimumSize(compSize);
		input.setHorizontalAlignment(SwingConstants.LEFT);
		layout.add(input, 0);
		layout.nextRow();
		
		// Built with empty text so the list exists before the first key press fills it.
		suggestionList = new PayeeSuggestionList(this, "");
		input.setKeyTask(new PayeeClickListener(this));
		input.setFocusTask(new PayeeFocusListener(this));
		suggestionList.setBackground(PanelFormatter.backgroundColor);
		scrollPane = new JScrollPane(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		Dimension totalSize = new Dimension(width - 2, 80);
		// The height is the entry height plus 6 plus the 80 of the list, so the panel reserves
		// room for the list even while it is hidden.
		this.setPreferredSize(
				new Dimension(width, compSize.height + 6 +
						totalSize.height));
		scrollPane.setPreferredSize(totalSize);
		this.setOpaque(false);

		scrollPane.setViewportView(suggestionList);
		layout.add(scrollPane);
		// Stays hidden until refreshList finds at least one suggestion.
		scrollPane.setVisible(false);
		
		layout.applyTo(this);
	}
	
	/**
	 * Revalidates the parent so the surrounding layout closes the gap. The panel must already be
	 * added to a container.
	 */
	final void hideList() {
		scrollPane.setVisible(false);
		getParent().revalidate();
	}

	public String getText() {
		return input.getEntry();
	}
}
