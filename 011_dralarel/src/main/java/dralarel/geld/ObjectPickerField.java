/*
 * Shows a date as read-only text and keeps its own copy of the date in data. A mouse listener
 * handles clicks, and the index and controller are stored for it. setSizes fixes the preferred,
 * minimum and maximum sizes from one width and height.
 */
package dralarel.geld;

import java.awt.Dimension;

import javax.swing.JTextField;

import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;
import dralarel.basics.DateValue;

/***************************************************************************
 * The ObjectPickerField implements a non-editable text field which holds a
 * copy of a value and reacts to mouse clicks.
 **************************************************************************/

public class ObjectPickerField extends JTextField {
	int index;
	
	private Object value = null;
			
	ActionTarget controller;
	
	private String command;
	
	DateValue data;
	
	SelectDialog popup = null;
	
	Callback frameRef;

	Dimension preferredSize = new Dimension();

	private Dimension minimumSize = new Dimension();

	private Dimension maximumSize = new Dimension();

	/**
	 * The field text is taken from s.format() once, at construction, so later changes to data do
	 * not update it.
	 */
	public ObjectPickerField(DateValue s, int index,
			ActionTarget controller, Callback frame) {
		super(s.format());
		init(s, index, controller, frame);
	}

	private void init(DateValue source, int index, 
			ActionTarget controller, Callback frame) {
		// Copies the source date so that later changes to the caller's object do not affect this
		// field.
		this.data = new DateValue(source);
		this.frameRef = frame;
		this.controller = controller;
		this.setActionCommand(command);
		this.addMouseListener(new AccountFieldClickListener(this));
		this.index = index;
		setSizes(100, 20);
		setEditable(false);
	}

	/**
	 * A negative argument keeps the current value of that dimension. Example: setSizes(100, 20)
	 * gives preferred 100x20, minimum 50x20 and maximum 0x20, so the minimum width is always half
	 * the preferred width.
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

	/**
	 * Returns the copy made at construction, not a parsed form of the displayed text.
	 */
	public DateValue getData() {
		return data;
	}
}
