/*
 * Builds and runs a non-modal Swing dialog that shows the user's stored advanced preferences and
 * writes edits back through the static UserPreferencesManager when Apply or Enter is used. These
 * preferences cover the proxy, autostart, PDF address extraction, external mail-merge, shipment
 * tracking, the depot directory and the T-envelope number. The constructor runs initComponents to
 * build the fixed layout, then initializeSelroTo to load values, wire listeners and restore the
 * window geometry, and only then shows the window. Enable and disable rules for the proxy and
 * page-count controls live in item-state handlers, which are also called directly with null to
 * sync the form after loading. Nothing is stored until actionOk runs; Close, Escape and the window
 * close button only dispose the dialog.
 */
package com.evsazo.client;

import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.util.ButtonResizer;
import com.evsazo.client.util.JFileChooserFactory;
import com.evsazo.client.util.SwingUtil;
import com.evsazo.client.util.UserPreferencesManager;
import com.evsazo.client.util.WindowSettingMgr;
import com.evsazo.client.util.java6.Java6Wrapper;
import com.evsazo.commons.util.FileUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.util.OS;

/**
 * Fenêtre d'Options Avancées.
 */
public class DialogOptionsAdvanced extends JDialog {

	// -- Variables privées -------------------------------------------------------.
	private Window parent = null;
	/**
	 * Text placed both in the header label and in the window title by initializeSelroTo,
	 * replacing the header text set in initComponents.
	 */
	private String title = "Options Avancées";

	// -- Méthode Constructeur -------------------------------------------
	/** Creates new form DialogOptionsAdvanced
	 * @param parent 
	 */
	public DialogOptionsAdvanced(Window parent) {
		// Kept for initializeSelroTo, which centres the dialog on it; a null parent, as main
		// passes, centres it on the screen instead.
		this.parent = parent;
		// Must run first: every later step reads, fills or wires the components created here.
		initComponents();
		// Loads preferences into the fields, adds listeners and restores the saved position, all
		// before the window is shown.
		initializeSelroTo();
		// Overrides the setModal(true) made in initComponents, so setVisible below returns at once
		// and the caller's window stays usable.
		setModal(false);
		// Shown from inside the constructor, so creating an instance is all a caller needs to do
		// to open the dialog.
		setVisible(true);
	}

	/* Initialisation complémentaire des composants, après initComponents() */
	public void initializeSelroTo() {
		// Init du Composant
		setPreferredSize(new Dimension(691, 691));
		// Set the Icon Image
		try {
			// Any RuntimeException from building or setting the window icon is only printed, so
			// the dialog still opens without it.
			Java6Wrapper.setIconImage(this, PostUploaderMain.createImageIcon( ClientParms.ICON_LOGO ).getImage());
		}
		catch (RuntimeException e1) {
			e1.printStackTrace();
		}
		// Défini le LabelIcon et le LabelTitle
		jLabelLogo.setIcon(PostUploaderMain.createImageIcon(ClientParms.ICON_ADVANCED_OPTIONS));
		jLabelLogoTitle.setText(title);
		// The same title field feeds the header label and the window title, so both always match.
		setTitle(title);
		// Initialisation des Champs
		jTextFieldProxyAddress.setText(null);
		// With the address line above and the two lines below, clears the component-name texts
		// that initComponents put in these fields; setStoredPreferences refills them right after.
		jTextFieldProxyPort.setText(null);
		jTextFieldProxyUsername.setText(null);
		jPasswordFieldProxy.setText(null);
		// Set Preferences
		setStoredPreferences();
		// Etablir la taille des Boutons (bordures)
		
		ButtonResizer buttonResizer = new ButtonResizer(jPanelButtons);
		// Runs after initComponents so every button already sits in jPanelButtons when
		// ButtonResizer works on that panel.
		buttonResizer.setWidthToMax();
		// AutoSaver de Taille et déplacement
		addComponentListener(new ComponentAdapter () {
			// Every move or resize, including each step of a drag, writes the geometry through
			// saveSettings, so the last position is already kept however the dialog is later
			// closed.
			@Override
			public void componentMoved(ComponentEvent e) {
				saveSettings();
			}
			@Override
			public void componentResized(ComponentEvent e) {
				saveSettings();
			}
		});
		// Traiter l'évènement de fermeture
		addWindowListener(new WindowAdapter() {
			// Disposes through close(), the same path as the Close button and Escape; dispose is
			// also the default close operation set in initComponents.
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		// Rajouter les KeyListener
		keyListenerAdder();
		// Centres on parent first, so that WindowSettingMgr.load below can replace this position
		// with a stored one; the final pack() then sizes the dialog to its preferred size, 691 by
		// 691 as set at the top of this method.
		setLocationRelativeTo(parent);
		// Chargement de la Position
		WindowSettingMgr.load(this);
		// Pack
		pack();
	}

	/**
	 *	Charge les préférences enregistrées dans les champs de la fenêtre.
	 */
	private void setStoredPreferences() {
		// Définir les Préferences Locales (Get)
		jCheckBoxUseProxy.setSelected(UserPreferencesManager.getUseSystemProxies());
		// Each field is filled from its UserPreferencesManager getter; the enable state of these
		// proxy controls is settled further down, not here.
		jTextFieldProxyAddress.setText(UserPreferencesManager.getProxyAddress());
		// The int port is shown as decimal text, e.g. 8080 becomes "8080"; actionOk parses it back
		// and refuses anything non-numeric.
		jTextFieldProxyPort.setText(""+UserPreferencesManager.getProxyPort());
		jCheckBoxProxyAuth.setSelected(UserPreferencesManager.getUseProxyAuth());
		jTextFieldProxyUsername.setText(UserPreferencesManager.getProxyUsername());
		// The stored password goes straight into the password field, which masks it on screen.
		jPasswordFieldProxy.setText(UserPreferencesManager.getProxyPassword());
		// Lancer au démarrage de Windows
		jCheckBoxAutostart.setSelected(UserPreferencesManager.getAutostart());
		// Courriers Groupés
		boolean wordPrintVisble = UserPreferencesManager.getBooleanPreference("WORD_PRINT_VISIBLE");
		jCheckBoxWordPrintVisible.setSelected(wordPrintVisble);
	    String startExtractAddress = UserPreferencesManager.getPreference("EXTRACT_ADDR_AFTER_LINE");
	    if (startExtractAddress == null) { startExtractAddress="1"; }
	    Integer startExtractAddressInt = new Integer (startExtractAddress);
	    // Setting the spinner fires its change listener, which pulls a value outside 1 to 99 back
	    // into range, e.g. a stored 150 is shown as 99.
	    jSpinnerStartExtractAddress.setValue(startExtractAddressInt);
	    // Ne pas forcer le code postal à être en début de dernière ligne
		boolean doNotForceZipAtFirstPos = UserPreferencesManager.getBooleanPreference(ClientParms.DO_NOT_FORCE_ZIP_AT_FIRST_POS);
		jCheckBoxDoNotForceZipAtFirstPos.setSelected(doNotForceZipAtFirstPos);
		// PostExtern !
		jCheckBoxExternPublipostage.setSelected(UserPreferencesManager.getExternPublipostage());
		// Pages par fichier
		int pagesPerFile = UserPreferencesManager.getPagesPerFile();
		// A stored 0 is shown as 1 so the spinner starts inside the 1 to 99 range its change
		// listener keeps.
		if (pagesPerFile == 0) { pagesPerFile = 1; }
		// After the page count is set, the two handlers below are run with null: setSelected only
		// fires item events when the state actually changes, so this applies the enable rules for
		// the loaded checkbox values in every case.
		jSpinnerPagesPerFile.setValue(pagesPerFile);
		// set enabled
		jCheckBoxExternPublipostageItemStateChanged(null);
		// Proxy
		jCheckBoxUseProxyItemStateChanged(null);
		// Détails Suivi des Envois
		Integer[] values = new Integer[] { 10, 20, 30, 50, 100 };
		// The five choices are Integers so that actionOk can cast the selected item straight to
		// Integer; the new model starts with 10 selected.
		jComboBoxNumPages.setModel(new DefaultComboBoxModel<Integer>(values));
		// A non-editable JComboBox only selects an item equal to one in its list, so a stored
		// value other than 10, 20, 30, 50 or 100 leaves 10 selected, which is then what Apply
		// saves.
		jComboBoxNumPages.setSelectedItem(UserPreferencesManager.getIntegerPreference("SPOOLER_NUM_PAGES"));
		jCheckBoxSelectCurrentMonth.setSelected(UserPreferencesManager.getBooleanPreference("SPOOLER_SELECT_MONTH"));
		
		// Répertoire de Dépôt
		String depotDir = UserPreferencesManager.getDepotDir();
		// Shown on every platform, but on Windows the field and its chooser button are disabled
		// and actionOk never stores this value.
		jTextFieldDepotDirectory.setText(depotDir);
		if (OS.isWindows()) {
			jTextFieldDepotDirectory.setEnabled(false);
			jButtonFileChooser.setEnabled(false);
		}
		
		// Enveloppe T
		int authNumber = UserPreferencesManager.getIntegerPreference("AUTH_NUMBER_ENVELOPPE_T");
		// Shown as decimal text, so a stored 0 appears as "0"; actionOk reads it back under an
		// 8-character limit.
		jTextFieldAuthNumber.setText(""+authNumber);
		
	}

	/**
	 * Ferme la fenêtre.
	 */
	private void close() {
		// Only disposes the window: edits not applied through actionOk are dropped, and the
		// geometry was already written by the component listener.
		dispose();
	}

	/**
	 * On rajoute des KeyListeners sur tous les composants de la JDialog
	 */
	private void keyListenerAdder() {
		// Runs after initComponents, so the list SwingUtil returns covers the controls built
		// there; a component added later would get no key listener.
		List<Component> components = SwingUtil.getAllComponants(this);
		for (int i = 0; i < components.size(); i++) {
			Component comp = components.get(i);
			// Each component gets its own listener, so whichever control has the keyboard focus
			// reports the key release to this_keyReleased.
			comp.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					this_keyReleased(e);
				}
			});
		}
	}

	/**
	 * KeyListener : Entrée pour appliquer, Echap pour fermer la fenêtre, F1 pour l'aide.
	 * 
	 * @param e
	 */
	private void this_keyReleased(KeyEvent e) {
		// Keys act on release rather than on press.
		int id = e.getID();
		if (id == KeyEvent.KEY_RELEASED) {
			int keyCode = e.getKeyCode();
			// The key tests are separate ifs, but one event carries one key code, so at most one
			// action runs: Enter applies and keeps the dialog open, Escape closes without saving,
			// F1 opens help.
			if (keyCode == KeyEvent.VK_ENTER)
				actionOk();
			if (keyCode == KeyEvent.VK_ESCAPE)
				actionCancel();
			// Aide
			if (keyCode == KeyEvent.VK_F1)
				jButtonHelpActionPerformed(null);
		}
	}

	// ***********************************************************************************************************
	// Actions
	// ***********************************************************************************************************
	private void actionOk() {
		// Get Current Settings
		UserPreferencesManager.setUseSystemProxies(jCheckBoxUseProxy.isSelected());
		// The use-proxy flag above is stored before the port is checked, so when the port is
		// refused that flag is the only value written.
		int port = 0;
		try {
			// The port is parsed even when the proxy box is unticked and the field disabled; empty
			// or non-numeric text, e.g. "" or "80a", throws here, the user is told, and the method
			// returns before the remaining preferences are written.
			port = Integer.parseInt(jTextFieldProxyPort.getText());
		}
		catch (NumberFormatException e1) {
			JOptionPane.showMessageDialog(this, "Le Port du Proxy doit être numérique SVP.");
			return;
		}
		// Address, username and password are stored as typed, with no check, whether or not the
		// proxy and authentication boxes are ticked.
		UserPreferencesManager.setProxyAddress(jTextFieldProxyAddress.getText());
		UserPreferencesManager.setProxyPort(port);
		UserPreferencesManager.setUseProxyAuth(jCheckBoxProxyAuth.isSelected());
		UserPreferencesManager.setProxyUsername(jTextFieldProxyUsername.getText());
		// getPassword returns a char array, turned into a String here for the preference store.
		UserPreferencesManager.setProxyPassword(new String(jPasswordFieldProxy.getPassword()));
		// Lancer au démarrages
		UserPreferencesManager.setAutostart(jCheckBoxAutostart.isSelected());
		// Courriers Groupés
		UserPreferencesManager.setPreference("WORD_PRINT_VISIBLE", jCheckBoxWordPrintVisible.isSelected());
		// PostExtern
		UserPreferencesManager.setExternPublipostage(jCheckBoxExternPublipostage.isSelected());
		// Get Pages Per File (>= 1)
		Integer pagesPerFile = (Integer) jSpinnerPagesPerFile.getValue();
		// The spinner's change listener keeps this between 1 and 99, and the cast relies on the
		// spinner holding Integers, which its default number model does.
		UserPreferencesManager.setPagesPerFile(pagesPerFile);
		// Ligne de début d'extraction de l'adresse
		UserPreferencesManager.setPreference("EXTRACT_ADDR_AFTER_LINE", ""+jSpinnerStartExtractAddress.getValue());
		// Pas en première position pour le CP
		UserPreferencesManager.setPreference(ClientParms.DO_NOT_FORCE_ZIP_AT_FIRST_POS, jCheckBoxDoNotForceZipAtFirstPos.isSelected());
		// Détails Suivi des Envois
		UserPreferencesManager.setPreference("SPOOLER_NUM_PAGES", ((Integer) jComboBoxNumPages.getSelectedItem()).intValue());
		UserPreferencesManager.setPreference("SPOOLER_SELECT_MONTH", jCheckBoxSelectCurrentMonth.isSelected());
		// Répertoire de Dépôt (Ne pas positionner ou vérifier sous Windows)
		if (!OS.isWindows()) {
			// Off Windows the directory is created if needed before it is stored; when
			// FileUtil.createDirectory reports failure the user is told and the method returns, leaving
			// the depot directory and the T-envelope number unsaved while the values stored above
			// stay written.
			boolean created = FileUtil.createDirectory(jTextFieldDepotDirectory.getText());
			if (!created) {
				JOptionPane.showMessageDialog(this, "Le Répertoire de Dépôt n'a pas pu être créé.");
				return;
			}
			UserPreferencesManager.setDepotDir(jTextFieldDepotDirectory.getText());
		}
		// Enveloppe T
		String authNumberErrorMessage = "Le Numéro d\'Autorisation doit être numérique sur maximum 8 positions SVP.";
		// Empty text is saved as 0; more than eight characters is refused before parsing, which
		// keeps the value well inside int range, e.g. "99999999" parses and "123456789" is
		// refused.
		String authNumberStr = jTextFieldAuthNumber.getText();
		if (authNumberStr == null || authNumberStr.length() == 0) { authNumberStr = "0"; }
		if (authNumberStr.length() > 8)
  		{
	   		JOptionPane.showMessageDialog(this, authNumberErrorMessage);
	   		return;
  		}
		int authNumber = 0;
		try {
			// Text with a non-digit, e.g. "12AB", fails here with the same message, and nothing is
			// stored for this field.
			authNumber = Integer.parseInt(authNumberStr);
		}
		catch (NumberFormatException e1) {
			JOptionPane.showMessageDialog(this, authNumberErrorMessage);
			return;
		}
		// Reached only when every check passed, so the confirmation below appears only after all
		// preferences were written.
		UserPreferencesManager.setPreference("AUTH_NUMBER_ENVELOPPE_T", authNumber);
		// Fin
		JOptionPane.showMessageDialog(this, "Vos Préférences ont été enregistées.");
	}

	/**
	 * Same as close(); used by the Close button and by Escape.
	 */
	private void actionCancel() {
		close();
	}
	
    /**
     * Public so the component listener can call it on every move and resize; it hands this dialog
     * to WindowSettingMgr.
     */
    public void saveSettings() {
    	WindowSettingMgr.save(this);
    }
	
	
	// ***************************************************************************
	// Generated Code
	// ***************************************************************************

    private void initComponents() {
        // Builds the static layout: a vertical BoxLayout of the header, then the proxy, tracking,
        // miscellaneous, mail-merge, depot-directory and T-envelope sections separated by thin
        // spacer panels, then the button row. Each section is a horizontal box with 10-pixel
        // filler panels left and right around a titled panel of FlowLayout rows. Only layout,
        // texts and listener wiring happen here; values come later from setStoredPreferences.
        buttonGroup1 = new ButtonGroup();
        jPanelBorderTop = new JPanel();
        jPanel5 = new JPanel();
        jLabelLogo = new JLabel();
        jPanel6 = new JPanel();
        jLabelLogoTitle = new JLabel();
        jPanelSep2 = new JPanel();
        jPanelProxy = new JPanel();
        jPanelLetf2 = new JPanel();
        jPanelSendOptionsCenter = new JPanel();
        jPanelLine1 = new JPanel();
        jCheckBoxUseProxy = new JCheckBox();
        jLabelProxyAddress = new JLabel();
        jTextFieldProxyAddress = new JTextField();
        jPanel2 = new JPanel();
        jLabelProxyPort = new JLabel();
        jTextFieldProxyPort = new JTextField();
        jPanelLine2 = new JPanel();
        jCheckBoxProxyAuth = new JCheckBox();
        jLabelProxyUserName = new JLabel();
        jTextFieldProxyUsername = new JTextField();
        jPanel1 = new JPanel();
        jLabelPassword = new JLabel();
        jPasswordFieldProxy = new JPasswordField();
        jPanelRight2 = new JPanel();
        jPanelSep4 = new JPanel();
        jPanelSendMonotoring = new JPanel();
        jPanelLetf4 = new JPanel();
        jPanelSendMonotoringCenter = new JPanel();
        jPanel11 = new JPanel();
        jCheckBoxSelectCurrentMonth = new JCheckBox();
        jComboBoxNumPages = new JComboBox();
        jLabelNumPages = new JLabel();
        jPanelRight4 = new JPanel();
        jPanelSep5 = new JPanel();
        jPanelMisc = new JPanel();
        jPanelLetf3 = new JPanel();
        jPanelMiscCenter = new JPanel();
        jPanel3 = new JPanel();
        jCheckBoxAutostart = new JCheckBox();
        jCheckBoxWordPrintVisible = new JCheckBox();
        jPanel7 = new JPanel();
        jLabel1 = new JLabel();
        jSpinnerStartExtractAddress = new JSpinner();
        jPanelDoNotForceZip = new JPanel();
        jCheckBoxDoNotForceZipAtFirstPos = new JCheckBox();
        Label2NotRecommanded = new JLabel();
        jPanelRight3 = new JPanel();
        jPanelSep7 = new JPanel();
        jPanelPublipostage = new JPanel();
        jPanelLetf7 = new JPanel();
        jPanelMiscCenter1 = new JPanel();
        jPanel8 = new JPanel();
        jCheckBoxExternPublipostage = new JCheckBox();
        jPanel9 = new JPanel();
        jLabelPagesPerFile = new JLabel();
        jSpinnerPagesPerFile = new JSpinner();
        jPanelRight7 = new JPanel();
        jPanelSep3 = new JPanel();
        jPanelDepotDir = new JPanel();
        jPanelLetf5 = new JPanel();
        jPanelDepotDirCenter = new JPanel();
        jPanel12 = new JPanel();
        jTextFieldDepotDirectory = new JTextField();
        jButtonFileChooser = new JButton();
        jPanelRight5 = new JPanel();
        jPanelSep6 = new JPanel();
        jPanelEnveloppeT = new JPanel();
        jPanelLetf6 = new JPanel();
        jPanelDepotDirCenter1 = new JPanel();
        jPanel13 = new JPanel();
        jLabelAuthNumber = new JLabel();
        jTextFieldAuthNumber = new JTextField();
        jPanelRight6 = new JPanel();
        jPanelButtons = new JPanel();
        jButtonApply = new JButton();
        jButtonClose = new JButton();
        jButtonHelp = new JButton();
        jPanel4 = new JPanel();

        // Closing from the title bar disposes the window; the windowClosing listener added in
        // initializeSelroTo disposes it as well.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Made modal here, but the constructor resets it to non-modal before the dialog is shown.
        setModal(true);
        getContentPane().setLayout(new BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        // A width of 32767 lets BoxLayout stretch the header across the dialog while its height
        // stays at 58 pixels.
        jPanelBorderTop.setMaximumSize(new Dimension(32767, 58));
        jPanelBorderTop.setMinimumSize(new Dimension(169, 58));
        jPanelBorderTop.setPreferredSize(new Dimension(164, 58));
        // Left-aligned with a 10-pixel vertical gap, which keeps the logo off the top edge.
        jPanelBorderTop.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 10));

        jPanel5.setMaximumSize(new Dimension(1, 32767));
        jPanelBorderTop.add(jPanel5);

        // The resource must be on the classpath; initializeSelroTo later replaces this icon with
        // the one from PostUploaderMain.
        jLabelLogo.setIcon(new ImageIcon(getClass().getResource("/com/evsazo/client/images/preferences_edit_48.png")));
        jPanelBorderTop.add(jLabelLogo);

        jPanel6.setPreferredSize(new Dimension(5, 5));
        jPanelBorderTop.add(jPanel6);

        // Style 1 is Font.BOLD; this header text is overwritten by initializeSelroTo with the
        // title field.
        jLabelLogoTitle.setFont(new Font("Tahoma", 1, 11));
        jLabelLogoTitle.setText("Options Avancées");
        jPanelBorderTop.add(jLabelLogoTitle);

        getContentPane().add(jPanelBorderTop);

        // Separator panels like this one add a fixed 10-pixel gap between sections and stretch
        // only sideways.
        jPanelSep2.setMaximumSize(new Dimension(32767, 10));
        jPanelSep2.setPreferredSize(new Dimension(1000, 10));
        getContentPane().add(jPanelSep2);

        jPanelProxy.setLayout(new BoxLayout(jPanelProxy, javax.swing.BoxLayout.LINE_AXIS));

        jPanelLetf2.setMaximumSize(new Dimension(10, 10));
        jPanelProxy.add(jPanelLetf2);

        // The border text tells the user that proxy changes need a full application restart; this
        // dialog only stores them.
        jPanelSendOptionsCenter.setBorder(BorderFactory.createTitledBorder("Paramètres de Proxy (Nécessite un redémarrage complet de l'Application pour la prise en compte)"));
        // The fixed height of 96 fits the two FlowLayout rows of proxy controls.
        jPanelSendOptionsCenter.setMaximumSize(new Dimension(32783, 96));
        jPanelSendOptionsCenter.setMinimumSize(new Dimension(530, 96));
        jPanelSendOptionsCenter.setPreferredSize(new Dimension(530, 96));
        jPanelSendOptionsCenter.setLayout(new BoxLayout(jPanelSendOptionsCenter, javax.swing.BoxLayout.Y_AXIS));

        jPanelLine1.setLayout(new FlowLayout(FlowLayout.LEFT));

        jCheckBoxUseProxy.setText("Utiliser un Proxy");
        jCheckBoxUseProxy.setMaximumSize(new Dimension(129, 23));
        jCheckBoxUseProxy.setMinimumSize(new Dimension(129, 23));
        jCheckBoxUseProxy.setPreferredSize(new Dimension(129, 23));
        // Unticking disables every proxy control; ticking re-enables them and leaves the
        // credentials to the authentication box.
        jCheckBoxUseProxy.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jCheckBoxUseProxyItemStateChanged(evt);
            }
        });
        jPanelLine1.add(jCheckBoxUseProxy);

        jLabelProxyAddress.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelProxyAddress.setText("Adresse");
        jLabelProxyAddress.setMinimumSize(new Dimension(48, 14));
        jLabelProxyAddress.setPreferredSize(new Dimension(48, 14));
        jPanelLine1.add(jLabelProxyAddress);

        // This text and the like texts of the port, username and password fields are cleared in
        // initializeSelroTo and then replaced by stored values.
        jTextFieldProxyAddress.setText("jTextFieldProxyAddress");
        jTextFieldProxyAddress.setMaximumSize(new Dimension(130, 20));
        jTextFieldProxyAddress.setMinimumSize(new Dimension(130, 20));
        jTextFieldProxyAddress.setPreferredSize(new Dimension(130, 20));
        jPanelLine1.add(jTextFieldProxyAddress);
        // jPanel2 is an empty spacer between the address and port controls; jPanel1 plays the same
        // role in the credentials row.
        jPanelLine1.add(jPanel2);

        jLabelProxyPort.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelProxyPort.setText("Port");
        jLabelProxyPort.setPreferredSize(new Dimension(46, 14));
        jPanelLine1.add(jLabelProxyPort);

        jTextFieldProxyPort.setText("jTextFieldProxyPort");
        jTextFieldProxyPort.setMaximumSize(new Dimension(60, 20));
        jTextFieldProxyPort.setMinimumSize(new Dimension(60, 20));
        jTextFieldProxyPort.setPreferredSize(new Dimension(60, 20));
        jPanelLine1.add(jTextFieldProxyPort);

        jPanelSendOptionsCenter.add(jPanelLine1);

        jPanelLine2.setLayout(new FlowLayout(FlowLayout.LEFT));

        jCheckBoxProxyAuth.setText("Avec Authentification");
        // Drives the username and password enable state; the action listener below calls a handler
        // with no body.
        jCheckBoxProxyAuth.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jCheckBoxProxyAuthItemStateChanged(evt);
            }
        });
        jCheckBoxProxyAuth.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxProxyAuthActionPerformed(evt);
            }
        });
        jPanelLine2.add(jCheckBoxProxyAuth);

        jLabelProxyUserName.setText("Username");
        jPanelLine2.add(jLabelProxyUserName);

        jTextFieldProxyUsername.setText("jTextFieldProxyUsername");
        jTextFieldProxyUsername.setMaximumSize(new Dimension(130, 20));
        jTextFieldProxyUsername.setMinimumSize(new Dimension(130, 20));
        jTextFieldProxyUsername.setPreferredSize(new Dimension(130, 20));
        jPanelLine2.add(jTextFieldProxyUsername);
        jPanelLine2.add(jPanel1);

        jLabelPassword.setText("Password");
        jPanelLine2.add(jLabelPassword);

        jPasswordFieldProxy.setText("jPasswordFieldProxy");
        jPasswordFieldProxy.setMaximumSize(new Dimension(120, 20));
        jPasswordFieldProxy.setMinimumSize(new Dimension(120, 20));
        jPasswordFieldProxy.setPreferredSize(new Dimension(120, 20));
        jPanelLine2.add(jPasswordFieldProxy);

        jPanelSendOptionsCenter.add(jPanelLine2);

        jPanelProxy.add(jPanelSendOptionsCenter);

        jPanelRight2.setMaximumSize(new Dimension(10, 10));
        jPanelProxy.add(jPanelRight2);

        getContentPane().add(jPanelProxy);

        jPanelSep4.setMaximumSize(new Dimension(32767, 10));
        jPanelSep4.setPreferredSize(new Dimension(1000, 10));
        getContentPane().add(jPanelSep4);

        // Capped at 56 pixels high so the tracking section does not grow when the dialog is
        // taller.
        jPanelSendMonotoring.setMaximumSize(new Dimension(32799, 56));
        jPanelSendMonotoring.setLayout(new BoxLayout(jPanelSendMonotoring, javax.swing.BoxLayout.LINE_AXIS));

        jPanelLetf4.setMaximumSize(new Dimension(10, 10));
        jPanelSendMonotoring.add(jPanelLetf4);

        jPanelSendMonotoringCenter.setBorder(BorderFactory.createTitledBorder("Suivi des Envois"));
        jPanelSendMonotoringCenter.setLayout(new BoxLayout(jPanelSendMonotoringCenter, javax.swing.BoxLayout.Y_AXIS));

        jPanel11.setLayout(new FlowLayout(FlowLayout.LEFT));

        jCheckBoxSelectCurrentMonth.setText("Présélectionner le mois courant pour la recherche par dates");
        jPanel11.add(jCheckBoxSelectCurrentMonth);
        // The combo stays empty here; setStoredPreferences installs the Integer model.
        jPanel11.add(jComboBoxNumPages);

        jLabelNumPages.setText("Nombre de résultats par page");
        jPanel11.add(jLabelNumPages);

        jPanelSendMonotoringCenter.add(jPanel11);

        jPanelSendMonotoring.add(jPanelSendMonotoringCenter);

        jPanelRight4.setMaximumSize(new Dimension(10, 10));
        jPanelSendMonotoring.add(jPanelRight4);

        getContentPane().add(jPanelSendMonotoring);

        jPanelSep5.setMaximumSize(new Dimension(32767, 10));
        jPanelSep5.setPreferredSize(new Dimension(1000, 10));
        jPanelSep5.setRequestFocusEnabled(false);
        getContentPane().add(jPanelSep5);

        jPanelMisc.setLayout(new BoxLayout(jPanelMisc, javax.swing.BoxLayout.LINE_AXIS));

        jPanelLetf3.setMaximumSize(new Dimension(10, 10));
        jPanelMisc.add(jPanelLetf3);

        jPanelMiscCenter.setBorder(BorderFactory.createTitledBorder("Divers"));
        jPanelMiscCenter.setLayout(new BoxLayout(jPanelMiscCenter, javax.swing.BoxLayout.Y_AXIS));

        // Rows in the sections are capped in height, 33 or 30 pixels, so BoxLayout does not spread
        // extra vertical space into them.
        jPanel3.setMaximumSize(new Dimension(32767, 33));
        jPanel3.setLayout(new FlowLayout(FlowLayout.LEFT));

        jCheckBoxAutostart.setText("Lancer au démarrage de Windows");
        jPanel3.add(jCheckBoxAutostart);

        jCheckBoxWordPrintVisible.setText("Courriers Groupés : rendre visible les impressions avec Word");
        jPanel3.add(jCheckBoxWordPrintVisible);

        jPanelMiscCenter.add(jPanel3);

        jPanel7.setMaximumSize(new Dimension(32767, 30));
        jPanel7.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel1.setText("Extraire l'Adresse dans les PDF à partir de la ligne");
        jPanel7.add(jLabel1);

        jSpinnerStartExtractAddress.setMinimumSize(new Dimension(45, 20));
        jSpinnerStartExtractAddress.setOpaque(false);
        jSpinnerStartExtractAddress.setPreferredSize(new Dimension(45, 20));
        // Clamps the extract-from line to 1 to 99 on every change.
        jSpinnerStartExtractAddress.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSpinnerStartExtractAddressStateChanged(evt);
            }
        });
        jPanel7.add(jSpinnerStartExtractAddress);

        jPanelMiscCenter.add(jPanel7);

        // jPanelDoNotForceZip holds the zip-position checkbox next to the bold warning label.
        jPanelDoNotForceZip.setMaximumSize(new Dimension(32767, 33));
        jPanelDoNotForceZip.setLayout(new FlowLayout(FlowLayout.LEFT));

        jCheckBoxDoNotForceZipAtFirstPos.setText("Ne pas forcer le Code Postal à être en début de la dernière ligne");
        jCheckBoxDoNotForceZipAtFirstPos.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jCheckBoxDoNotForceZipAtFirstPosItemStateChanged(evt);
            }
        });
        jCheckBoxDoNotForceZipAtFirstPos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxDoNotForceZipAtFirstPosActionPerformed(evt);
            }
        });
        jPanelDoNotForceZip.add(jCheckBoxDoNotForceZipAtFirstPos);

        Label2NotRecommanded.setFont(new Font("Tahoma", 1, 11));
        Label2NotRecommanded.setText("- Pas recommandé");
        jPanelDoNotForceZip.add(Label2NotRecommanded);

        jPanelMiscCenter.add(jPanelDoNotForceZip);

        jPanelMisc.add(jPanelMiscCenter);

        jPanelRight3.setMaximumSize(new Dimension(10, 10));
        jPanelMisc.add(jPanelRight3);

        getContentPane().add(jPanelMisc);

        jPanelSep7.setMaximumSize(new Dimension(32767, 10));
        jPanelSep7.setPreferredSize(new Dimension(1000, 10));
        jPanelSep7.setRequestFocusEnabled(false);
        getContentPane().add(jPanelSep7);

        jPanelPublipostage.setLayout(new BoxLayout(jPanelPublipostage, javax.swing.BoxLayout.LINE_AXIS));

        jPanelLetf7.setMaximumSize(new Dimension(10, 10));
        jPanelPublipostage.add(jPanelLetf7);

        jPanelMiscCenter1.setBorder(BorderFactory.createTitledBorder("Publipostages à partir de logiciels externes"));
        jPanelMiscCenter1.setLayout(new BoxLayout(jPanelMiscCenter1, javax.swing.BoxLayout.Y_AXIS));

        jPanel8.setMaximumSize(new Dimension(32767, 33));
        jPanel8.setLayout(new FlowLayout(FlowLayout.LEFT));

        jCheckBoxExternPublipostage.setText("Gérer les publipostages de PDF directement à partir de logiciels externes.");
        // Ticking enables the pages-per-message spinner and its label, unticking disables them;
        // the spinner value is still saved either way.
        jCheckBoxExternPublipostage.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jCheckBoxExternPublipostageItemStateChanged(evt);
            }
        });
        jCheckBoxExternPublipostage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxExternPublipostageActionPerformed(evt);
            }
        });
        jPanel8.add(jCheckBoxExternPublipostage);

        jPanelMiscCenter1.add(jPanel8);

        jPanel9.setMaximumSize(new Dimension(32767, 30));
        jPanel9.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabelPagesPerFile.setText("Nombre de Pages par Courrier");
        jPanel9.add(jLabelPagesPerFile);

        jSpinnerPagesPerFile.setMinimumSize(new Dimension(45, 20));
        jSpinnerPagesPerFile.setOpaque(false);
        jSpinnerPagesPerFile.setPreferredSize(new Dimension(45, 20));
        // Clamps pages per message to 1 to 99 on every change.
        jSpinnerPagesPerFile.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSpinnerPagesPerFileStateChanged(evt);
            }
        });
        jPanel9.add(jSpinnerPagesPerFile);

        jPanelMiscCenter1.add(jPanel9);

        jPanelPublipostage.add(jPanelMiscCenter1);

        jPanelRight7.setMaximumSize(new Dimension(10, 10));
        jPanelPublipostage.add(jPanelRight7);

        getContentPane().add(jPanelPublipostage);

        jPanelSep3.setMaximumSize(new Dimension(32767, 10));
        jPanelSep3.setPreferredSize(new Dimension(1000, 10));
        getContentPane().add(jPanelSep3);

        jPanelDepotDir.setLayout(new BoxLayout(jPanelDepotDir, javax.swing.BoxLayout.LINE_AXIS));

        jPanelLetf5.setMaximumSize(new Dimension(10, 10));
        jPanelDepotDir.add(jPanelLetf5);

        // The field and chooser in this section are disabled on Windows by setStoredPreferences.
        jPanelDepotDirCenter.setBorder(BorderFactory.createTitledBorder("Répertoire de Dépôt des Courriers à Formater (Mac OS X)"));
        jPanelDepotDirCenter.setLayout(new BoxLayout(jPanelDepotDirCenter, javax.swing.BoxLayout.Y_AXIS));

        jPanel12.setMaximumSize(new Dimension(32767, 33));
        jPanel12.setLayout(new FlowLayout(FlowLayout.LEFT));

        jTextFieldDepotDirectory.setPreferredSize(new Dimension(400, 20));
        jPanel12.add(jTextFieldDepotDirectory);

        jButtonFileChooser.setText("Sélectionner");
        // Opens a directory chooser; the choice only fills the text field until Apply stores it.
        jButtonFileChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonFileChooserActionPerformed(evt);
            }
        });
        jPanel12.add(jButtonFileChooser);

        jPanelDepotDirCenter.add(jPanel12);

        jPanelDepotDir.add(jPanelDepotDirCenter);

        jPanelRight5.setMaximumSize(new Dimension(10, 10));
        jPanelDepotDir.add(jPanelRight5);

        getContentPane().add(jPanelDepotDir);

        jPanelSep6.setMaximumSize(new Dimension(32767, 10));
        jPanelSep6.setPreferredSize(new Dimension(1000, 5));
        getContentPane().add(jPanelSep6);

        jPanelEnveloppeT.setLayout(new BoxLayout(jPanelEnveloppeT, javax.swing.BoxLayout.LINE_AXIS));

        jPanelLetf6.setMaximumSize(new Dimension(10, 10));
        jPanelEnveloppeT.add(jPanelLetf6);

        jPanelDepotDirCenter1.setBorder(BorderFactory.createTitledBorder("Insertion des Enveloppes T"));
        jPanelDepotDirCenter1.setLayout(new BoxLayout(jPanelDepotDirCenter1, javax.swing.BoxLayout.Y_AXIS));

        jPanel13.setMaximumSize(new Dimension(32767, 30));
        jPanel13.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabelAuthNumber.setText("Numéro d'Identification de l'Enveloppe T");
        jPanel13.add(jLabelAuthNumber);

        jTextFieldAuthNumber.setMaximumSize(new Dimension(60, 20));
        jTextFieldAuthNumber.setMinimumSize(new Dimension(60, 20));
        jTextFieldAuthNumber.setPreferredSize(new Dimension(60, 20));
        // Enter in this field also reaches the dialog-wide key listener, which runs actionOk; the
        // handler wired here has no body.
        jTextFieldAuthNumber.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTextFieldAuthNumberActionPerformed(evt);
            }
        });
        jPanel13.add(jTextFieldAuthNumber);

        jPanelDepotDirCenter1.add(jPanel13);

        jPanelEnveloppeT.add(jPanelDepotDirCenter1);

        jPanelRight6.setMaximumSize(new Dimension(10, 10));
        jPanelEnveloppeT.add(jPanelRight6);

        getContentPane().add(jPanelEnveloppeT);

        jPanelButtons.setMaximumSize(new Dimension(32767, 43));
        // Right-aligned row; initializeSelroTo later passes this panel to ButtonResizer.
        jPanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 10));

        jButtonApply.setText("Appliquer");
        // Apply saves but keeps the dialog open, as Enter does.
        jButtonApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonApplyActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonApply);

        jButtonClose.setText("Fermer");
        jButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonClose);

        jButtonHelp.setText("Aide");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonHelp);

        // Trailing 1-pixel-wide spacer after the Help button.
        jPanel4.setPreferredSize(new Dimension(1, 10));
        jPanelButtons.add(jPanel4);

        getContentPane().add(jPanelButtons);

        // This first pack sizes the dialog from its content; initializeSelroTo packs again after
        // setting a preferred size.
        pack();
    }

    /**
     * Close button: drops unapplied edits through actionCancel.
     */
    private void jButtonCloseActionPerformed(ActionEvent evt) {
        actionCancel();
    }

    /**
     * Apply button: the same checks and saving as Enter.
     */
    private void jButtonApplyActionPerformed(ActionEvent evt) {
    	actionOk();
    }

    private void jCheckBoxProxyAuthActionPerformed(ActionEvent evt) {
    }

    /**
     * Keeps the rule that credentials are editable only when both the proxy and the authentication
     * boxes are ticked: on tick it re-evaluates the authentication box, on untick it disables
     * everything. evt is never read, so setStoredPreferences can pass null.
     */
    private void jCheckBoxUseProxyItemStateChanged(ItemEvent evt) {
        if (jCheckBoxUseProxy.isSelected())
        {
    	   jTextFieldProxyAddress.setEnabled(true);
    	   jTextFieldProxyPort.setEnabled(true);
    	   jLabelProxyAddress.setEnabled(true);
    	   jLabelProxyPort.setEnabled(true);
    	   jCheckBoxProxyAuth.setEnabled(true);
    	   jCheckBoxProxyAuthItemStateChanged(null);
        }
        else
        {
     	   jTextFieldProxyAddress.setEnabled(false);
    	   jTextFieldProxyPort.setEnabled(false);
    	   jLabelProxyAddress.setEnabled(false);
    	   jLabelProxyPort.setEnabled(false);
    	   jCheckBoxProxyAuth.setEnabled(false);
    	   jTextFieldProxyUsername.setEnabled(false);
    	   jPasswordFieldProxy.setEnabled(false);
    	   jLabelProxyUserName.setEnabled(false);
    	   jLabelPassword.setEnabled(false);
        }
     }


    /**
     * Looks only at the authentication box, not the proxy box, so when the proxy is off
     * jCheckBoxUseProxyItemStateChanged must run after it, as setStoredPreferences does, to
     * disable credentials a loaded authentication tick has just enabled.
     */
    private void jCheckBoxProxyAuthItemStateChanged(ItemEvent evt) {
        if (jCheckBoxProxyAuth.isSelected())
        {
      	   jTextFieldProxyUsername.setEnabled(true);
     	   jPasswordFieldProxy.setEnabled(true);
     	   jLabelProxyUserName.setEnabled(true);
     	   jLabelPassword.setEnabled(true);
         }
         else
         {
       	   jTextFieldProxyUsername.setEnabled(false);
       	   jPasswordFieldProxy.setEnabled(false);
       	   jLabelProxyUserName.setEnabled(false);
       	   jLabelPassword.setEnabled(false);
         }
      }


    /**
     * Out-of-range values are written back clamped, e.g. 0 becomes 1 and 120 becomes 99; that
     * setValue fires this listener again, which then finds the value in range and stops. A
     * non-Integer value fails the cast and is only printed.
     */
    private void jSpinnerStartExtractAddressStateChanged(ChangeEvent evt) {
    	try {
    		Integer nb_passes = (Integer) jSpinnerStartExtractAddress.getValue();
    		if (nb_passes.intValue() < 1) jSpinnerStartExtractAddress.setValue(new Integer(1));
    		if (nb_passes.intValue() > 99) jSpinnerStartExtractAddress.setValue(new Integer(99));
    	}
    	catch (Exception e1) {
    		System.out.println(jSpinnerStartExtractAddress.getValue());
    		e1.printStackTrace();
    	}
    }

    /**
     * Opens PostHelp for this dialog with the page name help_advanced_options_fr.html; reached
     * from the Help button and from F1, the latter passing null.
     */
    private void jButtonHelpActionPerformed(ActionEvent evt) {
    	new PostHelp(this, "help_advanced_options_fr.html");
    }

    /**
     * The chooser is set to single directory selection each time before use; cancelling leaves the
     * text field unchanged.
     */
    private void jButtonFileChooserActionPerformed(ActionEvent evt) {
      	JFileChooser saveTo = JFileChooserFactory.getInstance();
      	saveTo.setMultiSelectionEnabled(false);
      	saveTo.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = saveTo.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
           File directory = saveTo.getSelectedFile();
           jTextFieldDepotDirectory.setText(directory.toString());
        }
    }

    private void jTextFieldAuthNumberActionPerformed(ActionEvent evt) {
    }

    /**
     * Same clamping as the extract-line spinner, e.g. 0 becomes 1 and 100 becomes 99.
     */
    private void jSpinnerPagesPerFileStateChanged(ChangeEvent evt) {
    	try {
    		Integer nb_passes = (Integer) jSpinnerPagesPerFile.getValue();
    		if (nb_passes.intValue() < 1) jSpinnerPagesPerFile.setValue(new Integer(1));
    		if (nb_passes.intValue() > 99) jSpinnerPagesPerFile.setValue(new Integer(99));
    	}
    	catch (Exception e1) {
    		System.out.println(jSpinnerPagesPerFile.getValue());
    		e1.printStackTrace();
    	}
    }

    /**
     * evt is never read, so setStoredPreferences can call this with null to match the spinner's
     * enable state to the loaded checkbox.
     */
    private void jCheckBoxExternPublipostageItemStateChanged(ItemEvent evt) {
       if (jCheckBoxExternPublipostage.isSelected())
       {
    	   jLabelPagesPerFile.setEnabled(true);
    	   jSpinnerPagesPerFile.setEnabled(true);
       }
       else
       {
    	   jLabelPagesPerFile.setEnabled(false);
    	   jSpinnerPagesPerFile.setEnabled(false);
       }
    }

    private void jCheckBoxExternPublipostageActionPerformed(ActionEvent evt) {
    }

    private void jCheckBoxDoNotForceZipAtFirstPosItemStateChanged(ItemEvent evt) {
    }

    private void jCheckBoxDoNotForceZipAtFirstPosActionPerformed(ActionEvent evt) {
    }
                    
    /**
     * Standalone entry point: builds the dialog on the event dispatch thread with decorated frames
     * and the Windows look and feel by class name. If that look and feel cannot be loaded the
     * error is printed and the current one stays; the null parent centres the dialog on screen.
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                JFrame.setDefaultLookAndFeelDecorated(true);
                JDialog.setDefaultLookAndFeelDecorated(true);
                try {
                	UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                }
                catch (Exception ex) {
                    System.out.println("Failed loading L&F: ");
                    System.out.println(ex);
                }
                // The constructor shows the dialog itself, so no reference is kept.
                new DialogOptionsAdvanced(null);
            }
        });
    }
                    
    // Variables declaration - do not modify                     
    private ButtonGroup buttonGroup1;
    private JLabel Label2NotRecommanded;
    private JPanel jPanelDoNotForceZip;
    private JButton jButtonApply;
    private JButton jButtonClose;
    private JButton jButtonFileChooser;
    private JButton jButtonHelp;
    private JCheckBox jCheckBoxAutostart;
    private JCheckBox jCheckBoxDoNotForceZipAtFirstPos;
    private JCheckBox jCheckBoxExternPublipostage;
    private JCheckBox jCheckBoxProxyAuth;
    private JCheckBox jCheckBoxSelectCurrentMonth;
    private JCheckBox jCheckBoxUseProxy;
    private JCheckBox jCheckBoxWordPrintVisible;
    /**
     * Raw JComboBox, filled with an Integer model in setStoredPreferences and read back with an
     * Integer cast in actionOk.
     */
    private JComboBox jComboBoxNumPages;
    private JLabel jLabel1;
    private JLabel jLabelAuthNumber;
    private JLabel jLabelLogo;
    private JLabel jLabelLogoTitle;
    private JLabel jLabelNumPages;
    private JLabel jLabelPagesPerFile;
    private JLabel jLabelPassword;
    private JLabel jLabelProxyAddress;
    private JLabel jLabelProxyPort;
    private JLabel jLabelProxyUserName;
    private JPanel jPanel1;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JPanel jPanelBorderTop;
    private JPanel jPanelButtons;
    private JPanel jPanelDepotDir;
    private JPanel jPanelDepotDirCenter;
    private JPanel jPanelDepotDirCenter1;
    private JPanel jPanelEnveloppeT;
    private JPanel jPanelLetf2;
    private JPanel jPanelLetf3;
    private JPanel jPanelLetf4;
    private JPanel jPanelLetf5;
    private JPanel jPanelLetf6;
    private JPanel jPanelLetf7;
    private JPanel jPanelLine1;
    private JPanel jPanelLine2;
    private JPanel jPanelMisc;
    private JPanel jPanelMiscCenter;
    private JPanel jPanelMiscCenter1;
    private JPanel jPanelProxy;
    private JPanel jPanelPublipostage;
    private JPanel jPanelRight2;
    private JPanel jPanelRight3;
    private JPanel jPanelRight4;
    private JPanel jPanelRight5;
    private JPanel jPanelRight6;
    private JPanel jPanelRight7;
    private JPanel jPanelSendMonotoring;
    private JPanel jPanelSendMonotoringCenter;
    private JPanel jPanelSendOptionsCenter;
    private JPanel jPanelSep2;
    private JPanel jPanelSep3;
    private JPanel jPanelSep4;
    private JPanel jPanelSep5;
    private JPanel jPanelSep6;
    private JPanel jPanelSep7;
    /**
     * Read with getPassword in actionOk and stored as a String.
     */
    private JPasswordField jPasswordFieldProxy;
    /**
     * Both spinners use the default number model; their change listeners keep values within 1 to
     * 99.
     */
    private JSpinner jSpinnerPagesPerFile;
    private JSpinner jSpinnerStartExtractAddress;
    private JTextField jTextFieldAuthNumber;
    /**
     * Disabled on Windows; on other systems its text is created as a directory and stored by
     * actionOk.
     */
    private JTextField jTextFieldDepotDirectory;
    private JTextField jTextFieldProxyAddress;
    private JTextField jTextFieldProxyPort;
    private JTextField jTextFieldProxyUsername;
    // End of variables declaration                   
    
}
