/*
 * Shows text that cannot be edited and forwards clicks through SelectionMouseListener. A
 * first-button click dispatches index, command, value and frameRef to the controller. A single
 * middle-button click shows popup when one is set. setSizes fixes the component's preferred,
 * minimum and maximum sizes.
 */
package dralarel.geld;

import java.awt.Dimension;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;

/*******************************************************************************
 * The SelectionField implements a non-editable text field which passes a
 * click on to its controller and can show a popup menu. 
 ******************************************************************************/
public class SelectionField extends JTextField {
	int index;

	/**
	 * Sent as the data argument of each dispatch and otherwise unused by the field itself.
	 */
	Object value = null;

	ActionTarget controller;
	
	Callback frameRef;

	String command;

	/**
	 * Stays null unless a caller assigns it, and a middle click does nothing while it is null.
	 */
	JPopupMenu popup = null;

	private Dimension preferredSize = new Dimension();

	private Dimension minimumSize = new Dimension();

	private Dimension maximumSize = new Dimension();

	public SelectionField(String s, String command, int index, 
			ActionTarget controller, Callback frame) {
		super(s);
		this.frameRef = frame;
		this.init(command, index, controller);
	}

	private void init(String command, int index, ActionTarget controller) {
		this.command = command;
		this.controller = controller;
		setActionCommand(this.command);
		this.addMouseListener(new SelectionMouseListener(this));
		this.index = index;
		setSizes(100, 20);
		setEditable(false);
	}

	/**
	 * A negative argument keeps the current value. The minimum width is half the preferred width
	 * and the maximum width is 0. Example: setSizes(100, 20) gives minimum 50x20 and maximum 0x20.
	 */
	public void setSizes(int xText, int height) {
		if (xText >= 0)
			preferredSize.width = xText;
		if (height >= 0)
			preferredSize.height = height;

		minimumSize.width = preferredSize.width / 2;
		minimumSize.height = preferredSize.height;
		maximumSize.width = 0;
		maximumSize.height = preferredSize.height;
		setMaximumSize(maximumSize);
		setMinimumSize(minimumSize);
		setPreferredSize(preferredSize);
		setBorder(null);
	}

	public void setValue(Object val) {
		value = val;
	}

	public Object getValue() {
		return value;
	}
}
