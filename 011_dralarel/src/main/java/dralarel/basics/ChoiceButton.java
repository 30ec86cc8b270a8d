package dralarel.basics;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * A button (or link) that sends its request number, its argument and its data to the target.
 */
public class ChoiceButton extends JButton {
	private static final long serialVersionUID = 1L;
	private Object data;
	private final Callback context;
	private final String argument;
	private final ActionTarget target;

	public ChoiceButton(final Callback context, String text, final String argument, final int request, final ActionTarget target) {
		super(text);
		this.context = context;
		this.argument = argument;
		this.target = target;
		addActionListener(e -> target.dispatch(request, argument, data, context));
	}

	/** The third mouse button sends the second request of the status link; its label is the tool tip. */
	public void setStatusLink(String label, final int[] requests) {
		setToolTipText(label);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3)
					target.dispatch(requests[1], argument, data, context);
			}
		});
	}

	public void setData(Object data) {
		this.data = data;
	}
}
