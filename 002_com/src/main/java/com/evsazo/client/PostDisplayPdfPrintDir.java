/*
 * Shows a small window with the directory stored in the current-user registry value "OutputFile",
 * and lets the user open that directory through DesktopWrapper. The constructor builds the widgets
 * in initComponents, then initializeIt fills the read-only text field from the registry, adds key,
 * move, resize and close listeners, restores the saved window settings and packs the frame, which
 * is then shown. The "Ouvrir" button reads the registry again rather than the text field. Escape
 * and F1 call the same handlers as the "Annuler" and "Aide" buttons. Every move or resize saves
 * the window settings through WindowSettingMgr.
 */
package com.evsazo.client;

import com.selroto.utilx.Debug;
import com.selroto.utilx.http.Registry;
import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.util.ButtonResizer;
import com.evsazo.client.util.ClipboardManager;
import com.evsazo.client.util.DesktopWrapper;
import com.evsazo.client.util.SwingUtil;
import com.evsazo.client.util.WindowSettingMgr;
import com.evsazo.client.util.java6.Java6Wrapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class PostDisplayPdfPrintDir extends javax.swing.JFrame {
	private boolean DEBUG = Debug.isSet(this);

	public static final String CR_LF = System.getProperty("line.separator");

	private static final String BLANK = " ";
	private ClipboardManager clipboard = null;

	/**
	 * Creates the frame and shows it
	 * 
	 * @param parentFrame
	 */
	public PostDisplayPdfPrintDir(JFrame parentFrame) {
		// Order matters: initComponents must create the widgets before initializeIt sets their
		// text, resizes the buttons and attaches listeners to them. The frame is made visible only
		// after both have run.
		initComponents();
		initializeIt();

		setVisible(true);
	}

	public void initializeIt() {
		// This is only a starting size; WindowSettingMgr.load and the pack() at the end of this
		// method run later and can change it.
		setSize(new Dimension(636, 211));

		// Any RuntimeException while loading or applying the icon is printed and ignored, so the
		// window still opens without it.
		try {
			Java6Wrapper.setIconImage(this, PostUploaderMain.createImageIcon(ClientParms.ICON_LOGO).getImage());
		} catch (RuntimeException e1) {
			e1.printStackTrace();
		}

		// Starts empty, so the field shows an empty string when the registry read throws.
		String depotDir = "";

		// recuperer le repertoire ou sont ecrits les fichiers
		try {
			// Any exception from the registry read shows a dialog, and depotDir stays empty.
			Registry registry = new Registry();
			String fileStr = registry.getCurrentUserKeyValue("Software\\Simplify Post PDF Writer", "OutputFile");
			depotDir = fileStr;
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Impossible de lire le fichier : " + ex + "\n(" + ex.toString() + ")");
		}

		// Replaces the placeholder text that initComponents put in the field.
		jTextFieldDepotDir.setText(depotDir);

		clipboard = new ClipboardManager(getContentPane());

		// same panel width for all the buttons
		ButtonResizer buttonResizer = new ButtonResizer(jPanelButtons);
		buttonResizer.setWidthToMax();

		// register key listeners
		//
		keyListenerAdder();

		// register content listeners
		//
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentMoved(java.awt.event.ComponentEvent evt) {
				// Runs on each move or resize event, so dragging the window writes the settings
				// many times.
				PostDisplayPdfPrintDir.this.saveSettings();
			}

			public void componentResized(java.awt.event.ComponentEvent evt) {
				PostDisplayPdfPrintDir.this.saveSettings();
			}
		});
		addWindowListener(new java.awt.event.WindowAdapter() {

			public void windowClosing(java.awt.event.WindowEvent evt) {
				// Closing from the title bar goes through the same close() as the "Annuler" button
				// and the Escape key.
				PostDisplayPdfPrintDir.this.close();
			}
		});

		// The frame title is copied from the titled border so the two match. The instanceof check
		// leaves the default title if that border is changed to another type.
		if (jPanelPdfPrintDir.getBorder() instanceof javax.swing.border.TitledBorder) {
			javax.swing.border.TitledBorder titledBorded = (javax.swing.border.TitledBorder) jPanelPdfPrintDir
					.getBorder();
			setTitle(titledBorded.getTitle());
		}

		// load window size
		WindowSettingMgr.load(this);

		pack();
	}

	/**
	 * Add key listeners
	 * 
	 */
	private void keyListenerAdder() {
		// Each component gets its own listener, so Escape and F1 work whichever component has
		// focus.
		List<Component> components = SwingUtil.getAllComponants(this);

		for (int i = 0; i < components.size(); i++) {
			Component comp = components.get(i);
			comp.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					PostDisplayPdfPrintDir.this.keyReleased_actionPerformed(e);
				}

			});
		}
	}// End keyListenerAdder()

	/**
	 * Public because the component listener added in initializeIt calls it; it stores the frame's
	 * current window settings.
	 */
	public void saveSettings() {
		WindowSettingMgr.save(this);
	}

	/**
	 * Hides the frame and then releases its native resources.
	 */
	private void close() {
		setVisible(false);
		dispose();
	}// End close()


	private void keyReleased_actionPerformed(KeyEvent e) {
		int id = e.getID();
		// Escape closes the window and F1 opens help. Both handlers ignore their ActionEvent, so
		// passing null is enough.
		if (id == KeyEvent.KEY_RELEASED) {
			int keyCode = e.getKeyCode();

			if (keyCode == KeyEvent.VK_ESCAPE) {
				jButtonClose_actionPerformed(null);
			}

			if (keyCode == KeyEvent.VK_F1) {
				jButtonHelp_actionPerformed(null);
			}
		}
	}// end keyReleased_actionPerformed

	private void jButtonClose_actionPerformed(ActionEvent e) {
		close();
	}

	/**
	 * Reads the registry again instead of using the text field, so a value changed since the
	 * window opened is the one used. If the path no longer exists, a message is shown and nothing
	 * is opened. A null value makes new File throw NullPointerException, which ends in the same
	 * catch as a registry or open failure.
	 */
	private void jButtonDepotDir_actionPerformed(ActionEvent e) {
		String fileStr;

		try {
			Registry registry = new Registry();
			fileStr = registry.getCurrentUserKeyValue("Software\\Simplify Post PDF Writer", "OutputFile");
			File file = new File(fileStr);
			if (!file.exists()) {
				JOptionPane.showMessageDialog(this, "Le Répertoire d'Impression des PDF n'existe plus : \n" + file);
				return;
			}
			DesktopWrapper.open(file);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Impossible de lire le fichier : " + ex + "\n(" + ex.toString() + ")");
		}
	}

	private void jButtonHelp_actionPerformed(ActionEvent e) {
		// Opens the help page "help_pdf_print_dir.html", owned by this frame.
		new PostHelp(this, "help_pdf_print_dir.html");
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		// The content pane is a vertical box of four parts: a logo strip, the main row, a 4-pixel
		// spacer and the button row. The main row puts 10-pixel side panels around the titled
		// panel. The titled panel stacks 5-pixel spacers above and below the path row. The path
		// row holds two spacers, the read-only field, a 5-pixel gap, the "Ouvrir" button and
		// another 5-pixel gap.
		jPanelLogos = new javax.swing.JPanel();
		jPanelMain = new javax.swing.JPanel();
		jPanelBorderLeft = new javax.swing.JPanel();
		jPanelPdfPrintDir = new javax.swing.JPanel();
		jPanelBegin = new javax.swing.JPanel();
		jPanelDepotDir = new javax.swing.JPanel();
		jPanelHeader = new javax.swing.JPanel();
		jPanelMiddle = new javax.swing.JPanel();
		jTextFieldDepotDir = new javax.swing.JTextField();
		jPanel1 = new javax.swing.JPanel();
		jButtonDepotDir = new javax.swing.JButton();
		jPanel2 = new javax.swing.JPanel();
		jPanelEnd = new javax.swing.JPanel();
		jPanelBorderRight = new javax.swing.JPanel();
		jPanel3 = new javax.swing.JPanel();
		jPanelButtons = new javax.swing.JPanel();
		jButtonClose = new javax.swing.JButton();
		jButtonHelp = new javax.swing.JButton();
		jPanel9 = new javax.swing.JPanel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		// A maximum width of 32767 lets BoxLayout stretch the strip across the window while its
		// height stays capped at 20.
		jPanelLogos.setMaximumSize(new Dimension(32767, 20));
		jPanelLogos.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
		getContentPane().add(jPanelLogos);

		jPanelMain.setMinimumSize(new Dimension(310, 116));
		jPanelMain.setRequestFocusEnabled(false);
		jPanelMain.setLayout(new BoxLayout(jPanelMain, BoxLayout.X_AXIS));

		jPanelBorderLeft.setMaximumSize(new Dimension(10, 10));
		jPanelMain.add(jPanelBorderLeft);

		jPanelPdfPrintDir.setBorder(BorderFactory.createTitledBorder("Répertoire d'Impression des PDF"));
		jPanelPdfPrintDir.setMinimumSize(new Dimension(22, 108));
		jPanelPdfPrintDir.setLayout(new BoxLayout(jPanelPdfPrintDir, BoxLayout.Y_AXIS));

		jPanelBegin.setMaximumSize(new Dimension(5, 5));
		jPanelBegin.setMinimumSize(new Dimension(5, 5));
		jPanelBegin.setPreferredSize(new Dimension(5, 5));
		jPanelPdfPrintDir.add(jPanelBegin);

		jPanelDepotDir.setMaximumSize(new Dimension(32767, 30));
		jPanelDepotDir.setMinimumSize(new Dimension(292, 30));
		jPanelDepotDir.setPreferredSize(new Dimension(586, 30));
		jPanelDepotDir.setLayout(new BoxLayout(jPanelDepotDir, BoxLayout.LINE_AXIS));

		jPanelHeader.setMaximumSize(new Dimension(6, 2));
		jPanelHeader.setMinimumSize(new Dimension(6, 2));
		jPanelHeader.setPreferredSize(new Dimension(6, 2));
		jPanelDepotDir.add(jPanelHeader);

		jPanelMiddle.setMaximumSize(new Dimension(10, 5));
		jPanelMiddle.setMinimumSize(new Dimension(10, 5));
		jPanelMiddle.setPreferredSize(new Dimension(10, 5));
		jPanelMiddle.setLayout(new FlowLayout(FlowLayout.LEFT));
		jPanelDepotDir.add(jPanelMiddle);

		jTextFieldDepotDir.setEditable(false);
		jTextFieldDepotDir.setText("jTextFieldDepotDir");
		// A maximum width of Integer.MAX_VALUE lets the field take all spare width in the row,
		// which keeps the button at the right end. The height is held at 22.
		jTextFieldDepotDir.setMaximumSize(new Dimension(2147483647, 22));
		jTextFieldDepotDir.setPreferredSize(new Dimension(300, 22));
		jPanelDepotDir.add(jTextFieldDepotDir);

		jPanel1.setMaximumSize(new Dimension(5, 5));
		jPanel1.setMinimumSize(new Dimension(5, 5));
		jPanel1.setPreferredSize(new Dimension(5, 5));
		jPanel1.setRequestFocusEnabled(false);
		jPanelDepotDir.add(jPanel1);

		jButtonDepotDir.setText("Ouvrir");
		// Each button listener forwards to a *ActionPerformed wrapper, which forwards to the
		// matching *_actionPerformed handler.
		jButtonDepotDir.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonDepotDirActionPerformed(evt);
			}
		});
		jPanelDepotDir.add(jButtonDepotDir);

		jPanel2.setMaximumSize(new Dimension(5, 5));
		jPanel2.setMinimumSize(new Dimension(5, 5));
		jPanel2.setPreferredSize(new Dimension(5, 5));
		jPanel2.setRequestFocusEnabled(false);
		jPanelDepotDir.add(jPanel2);

		jPanelPdfPrintDir.add(jPanelDepotDir);

		jPanelEnd.setMaximumSize(new Dimension(5, 5));
		jPanelEnd.setMinimumSize(new Dimension(5, 5));
		jPanelEnd.setPreferredSize(new Dimension(5, 5));
		jPanelPdfPrintDir.add(jPanelEnd);

		jPanelMain.add(jPanelPdfPrintDir);

		jPanelBorderRight.setMaximumSize(new Dimension(10, 10));
		jPanelMain.add(jPanelBorderRight);

		getContentPane().add(jPanelMain);

		jPanel3.setMaximumSize(new Dimension(10, 4));
		jPanel3.setMinimumSize(new Dimension(10, 4));
		jPanel3.setPreferredSize(new Dimension(10, 4));
		getContentPane().add(jPanel3);

		jPanelButtons.setMaximumSize(new Dimension(32767, 43));
		// Right-aligns the buttons with 5-pixel horizontal and 10-pixel vertical gaps. jPanel9
		// adds a 1-pixel trailing spacer.
		jPanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 10));

		jButtonClose.setText("Annuler");
		jButtonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCloseActionPerformed(evt);
			}
		});
		jPanelButtons.add(jButtonClose);

		jButtonHelp.setText("Aide");
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonHelpActionPerformed(evt);
			}
		});
		jPanelButtons.add(jButtonHelp);

		jPanel9.setPreferredSize(new Dimension(1, 10));
		jPanelButtons.add(jPanel9);

		getContentPane().add(jPanelButtons);

		// Gives the frame its preferred size here. initializeIt later calls setSize, loads the
		// saved settings and packs again.
		pack();
	}

	/**
	 * This wrapper and the two below only forward to the handlers above, which also serve the
	 * keyboard shortcuts.
	 */
	private void jButtonCloseActionPerformed(ActionEvent evt) {
		jButtonClose_actionPerformed(evt);
	}

	private void jButtonHelpActionPerformed(ActionEvent evt) {
		jButtonHelp_actionPerformed(evt);
	}

	private void jButtonDepotDirActionPerformed(ActionEvent evt) {
		jButtonDepotDir_actionPerformed(evt);
	}

	// Variables declaration
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonDepotDir;
	private javax.swing.JButton jButtonHelp;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel9;
	private javax.swing.JPanel jPanelBegin;
	private javax.swing.JPanel jPanelBorderLeft;
	private javax.swing.JPanel jPanelBorderRight;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelDepotDir;
	private javax.swing.JPanel jPanelEnd;
	private javax.swing.JPanel jPanelHeader;
	private javax.swing.JPanel jPanelLogos;
	private javax.swing.JPanel jPanelMain;
	private javax.swing.JPanel jPanelMiddle;
	private javax.swing.JPanel jPanelPdfPrintDir;
	private javax.swing.JTextField jTextFieldDepotDir;

	// End of variables declaration

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		// The frame is built on the event dispatch thread. Decorations are turned on before any
		// frame exists. Nimbus is used if it is installed; otherwise the default look and feel
		// stays, and a failure is printed before the frame is still created with no parent.
		java.awt.EventQueue.invokeLater(new Runnable() {

			public void run() {

				// Enable decorations for JFrames and JDialogs.
				javax.swing.JFrame.setDefaultLookAndFeelDecorated(true);
				javax.swing.JDialog.setDefaultLookAndFeelDecorated(true);

				try {
					for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
						if ("Nimbus".equals(info.getName())) {
							UIManager.setLookAndFeel(info.getClassName());
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				new PostDisplayPdfPrintDir(null);
			}
		});
	}
}
