package dralarel.basics;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

/**
 * A menu item that sends its request number, argument and value to its target when chosen.
 */
public class ActionMenuItem extends JMenuItem {
	private static final long serialVersionUID = 1L;
	private Object value;
	private Callback context;

	public ActionMenuItem(String label, String argument, final int request, final ActionTarget target, Callback context) {
		super(label);
		this.context = context;
		addActionListener(e -> target.dispatch(request, argument, value, this.context));
	}

	public ActionMenuItem(String label, int request, ActionTarget target, Callback context) {
		this(label, null, request, target, context);
	}

	/** The object that the request is about. */
	public void setValue(Object value) {
		this.value = value;
	}

	/** The window that the request comes from. */
	public void setOwnerFrame(JFrame frame) {
		context = frame == null ? null : new Callback(frame);
	}
}
