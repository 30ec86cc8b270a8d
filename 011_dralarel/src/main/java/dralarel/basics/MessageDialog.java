package dralarel.basics;

/**
 * A message shown at once with up to two buttons; a null button text leaves the button out.
 */
public class MessageDialog extends Dialog {
	public MessageDialog(String firstButton, String secondButton, String title, String message,
			DialogListener listener, Callback owner) {
		super(new String[] { null }, new String[] { firstButton == null && secondButton == null ? "OK" : firstButton, secondButton },
				null, title, null, listener, owner);
		setText(0, message, Math.min(message == null ? 1 : message.split("\n").length, 12));
		show();
	}
}
