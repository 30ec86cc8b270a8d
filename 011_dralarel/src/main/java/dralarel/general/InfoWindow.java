/*
 * Builds a scrollable, read-only information frame whose rows are laid out by a ColumnLayout. The
 * constructor binds the frame to one saved WindowBounds entry of the workspace, routes the close
 * button through WindowCloseHandler to requestClose, and then calls the subclass's buildContent.
 * That method fills the layout through addTitle, addHeading, addText and addLink before the layout
 * is applied to the panel and the panel is wrapped in a scroll pane. Commands from links and menus
 * arrive at dispatch, which closes the window or opens a URL.
 */
package dralarel.general;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URI;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;
import dralarel.basics.ChoiceButton;
import dralarel.basics.ColumnLayout;
import dralarel.basics.Diagnostics;

abstract public class InfoWindow extends JFrame
	implements ActionTarget, KeyValueStore {

	protected Diagnostics log = new Diagnostics("InfoWindow");
	private JPanel panel;
	private JScrollPane scrollPane;

	// Standard colors and fonts

	private Color
		background = new Color(0xffffcc), // pale yellow
		foreground = Color.black,
		labelColor = Color.BLACK;
	private Font
		titleFont = new Font("Arial", Font.BOLD, 20),
		headingFont = new Font("Arial", Font.BOLD, 14),
		bodyFont = new Font("Arial", Font.BOLD, 12),
		italicFont = new Font("Arial", Font.ITALIC, 12);
	protected ColumnLayout layout;
	private int wrapWidth;


	// Window and initialization

	private WindowBounds entry;
	protected ProjectWorkspace workspace;

	// Callback and context

	protected ActionTarget host;
	protected Callback menuContext = new Callback(this);

	// Abstract methods

	abstract protected void buildContent();

	/**
	 * entryNumber indexes workspace.entries, which ProjectWorkspace fills with 20 entries, so 0 to
	 * 19 are valid. The entry object is shared rather than copied, so any bounds set here are what
	 * writeExtra saves.
	 */
	public InfoWindow(ProjectWorkspace project, int entryNumber) {
		workspace = project;
		entry = workspace.entries[entryNumber];
		// Ensure that we get a windowClosing message, and call it:
		// we deal with other on-close actions immediately
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowCloseHandler(this));

		panel = new JPanel();
		panel.setBackground(background);
		panel.setForeground(foreground);
		panel.setFont(bodyFont);

		int[] widths = { 5, 10, 15, 120, 200, 300 }; // test values
		// Subclasses override getColumnWidths to set their columns. It runs inside the superclass
		// constructor, so an override cannot rely on the subclass's own field initializers.
		widths = getColumnWidths();
		layout = new ColumnLayout(widths, -1);
		layout.setMargins(0, 15);

		// Every row must be added here, before applyTo. Any subclass that uses addText must call
		// initBounds first, because with wrapWidth still 0 the division there throws.
		buildContent();

		// Display the finished panel

		layout.applyTo(panel);
		scrollPane = new JScrollPane(panel);
		getContentPane().add(scrollPane);
	}

	protected int[] getColumnWidths() {
		int[] widths = { 5, 10, 15, 20 };
		return widths;
	}
	
	protected void initBounds(int displayWidth, int displayHeight) {

		// An x of -1 marks bounds that were never set, so the display size is used at position
		// 250,250.
		if (entry.x == -1) {
			entry.width = displayWidth;
			entry.height = displayHeight;
			entry.x = 250;
			entry.y = 250;
		}
		// For example, a saved width of 600 gives a wrap width of 570.
		wrapWidth = entry.width - 30; // allow for vertical scroll bar
	}

	protected void addTitle(String text) {
		JLabel label = new JLabel(text);
		label.setFont(titleFont);
		label.setForeground(labelColor);
		layout.add(label, 1);
		layout.nextRow();
	}

	protected void addHeading(String text) {
		JLabel label = new JLabel(text);
		label.setFont(headingFont);
		label.setForeground(labelColor);
		layout.add(label, 1);
		layout.nextRow();
	}

	// For a big enough panel, wrap text. JTextField and JLabel do not wrap.

	protected void addText(String text) {

		Dimension box;
		JTextArea textArea;

		textArea = new JTextArea(text);
		textArea.setEditable(false);
		textArea.setFont(italicFont);

		box = textArea.getPreferredSize();
		// Worked case: a preferred width of 1200 with a wrap width of 570 gives nLines 2, so the
		// box becomes 570 wide and three line-heights tall.
		if (box.width > wrapWidth) {
			box = textArea.getPreferredSize();
			int nLines = box.width / wrapWidth;
			box.width = wrapWidth;
			box.height *= (nLines+1);
		}
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setBackground(background);

		textArea.setPreferredSize(box);
		textArea.setMinimumSize(box);
		layout.add(textArea, 2);
		layout.nextRow();
	}

	protected void addLink(String url, int id, String label) {

		ChoiceButton link = new ChoiceButton(menuContext, url, label, id, this);

		link.setFont(new Font("Arial", Font.BOLD | Font.ITALIC, 12));
		link.setBackground(background);
		link.setForeground(Color.BLUE);
		link.setBorder(null);
		link.setCursor(new Cursor(Cursor.HAND_CURSOR));

		Dimension box = link.getPreferredSize();
		box.height = 22;
		box.width = box.width + 5;

		layout.add(link, 2);
		layout.nextRow();
	}

	public void requestClose() {
		// Close goes through host as command 15, so host must be assigned before a close request
		// arrives.
		host.dispatch(15, "clwin", this, menuContext);
	}

	@Override
	public int[] keys() {
		return new int[] { entry.width, entry.height };
	}

	@Override
	public void put(int slot, Object value) {
	}

	@Override
	public int get(int slot) {
		return 0;
	}

	void openUrl(String s) {
		if (Desktop.isDesktopSupported()) {
		    Desktop desktop = Desktop.getDesktop();
			try {
				// A malformed URI or a failed browser launch ends up in the message dialog, and
				// when Desktop is unsupported the call does nothing.
				desktop.browse(new URI(s));
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Cannot open URL " + s + "\n" + e.getMessage());
			}
		}
	}
	
	protected void refresh() {
		layout.nextRow();
	}


	@Override
	public void dispatch(int command, String link, Object target, Callback context) {
		// Command 0 closes and command 1 opens the link text as a URL. Anything else goes to
		// handleUnknownCommand, which subclasses may override; the default aborts through the log.
		switch (command) {
			case 0: // Close this info window
				requestClose();
				break;
			case 1: // Open a URL link
				openUrl(link);
				break;
			default:
				handleUnknownCommand(command, link, target);
		}
	}

	protected void handleUnknownCommand(int command, String link, Object target) {
		log.abort("Invalid info menu call");
	}

}
