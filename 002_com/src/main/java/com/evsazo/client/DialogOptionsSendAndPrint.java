/*
 * The default send options: postage, colour, sides, envelope and sender window (the print
 * preferences panel), and signing with the CPS card. Apply stores them as the preferences that the
 * send windows start from.
 */
package com.evsazo.client;

import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.util.ButtonResizer;
import com.evsazo.client.util.UserPreferencesManager;
import com.evsazo.client.util.WindowSettingMgr;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Not modal: the constructor shows the window and returns at once. Nothing is stored until
 * Appliquer is pressed, and Fermer drops any choice not yet applied.
 */
public class DialogOptionsSendAndPrint extends JDialog {

    /**
     * The panel shows its own values; actionOk reads them back through its id getters, so the keys
     * written there must match the ones the panel reads.
     */
    private PrintPreferencesJPanel printPreferencesJPanel = new PrintPreferencesJPanel();
    private JCheckBox jCheckBoxSignPdf = new JCheckBox("Signer avec la carte CPS");
    private JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 10));

    public DialogOptionsSendAndPrint(Window parent) {
        super(parent, "Options d'Envoi par Défaut");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JLabel title = new JLabel("Options d'Envoi par Défaut", PostUploaderMain.createImageIcon(ClientParms.ICON_LOGO), JLabel.LEFT);
        title.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(title, BorderLayout.NORTH);
        JPanel center = new JPanel();
        center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
        center.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        center.add(printPreferencesJPanel);
        JPanel sign = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sign.setBorder(BorderFactory.createTitledBorder("Options d'Envoi :"));
        // The box starts from the stored preference, so it shows what the last Appliquer saved.
        jCheckBoxSignPdf.setSelected(UserPreferencesManager.getBooleanPreference("SIGN_WITH_CPS"));
        sign.add(jCheckBoxSignPdf);
        center.add(sign);
        getContentPane().add(center, BorderLayout.CENTER);
        JButton apply = new JButton("Appliquer");
        apply.addActionListener(e -> actionOk());
        JButton close = new JButton("Fermer");
        close.addActionListener(e -> dispose());
        JButton help = new JButton("Aide");
        help.addActionListener(e -> new PostHelp(this, "help_send_options_fr.html"));
        jPanelButtons.add(apply);
        jPanelButtons.add(close);
        jPanelButtons.add(help);
        getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
        // Runs after all three buttons are added, so their common width takes every label into
        // account.
        new ButtonResizer(jPanelButtons).setWidthToMax();
        // Every move of the window saves its settings. The load call comes after pack and
        // centring, so those two steps cannot overwrite whatever it sets.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentMoved(java.awt.event.ComponentEvent e) { WindowSettingMgr.save(DialogOptionsSendAndPrint.this); }
        });
        pack();
        setLocationRelativeTo(parent);
        WindowSettingMgr.load(this);
        setVisible(true);
    }

    /** Stores the choices under the keys that PrintPreferencesJPanel reads. */
    private void actionOk() {
        // Only id 2 means both sides. Any other id stores false; for example, id 1 gives
        // PRINT_BOTH_SIDES = false.
        UserPreferencesManager.setPreference("PRINT_BOTH_SIDES", printPreferencesJPanel.getIdPrintType() == 2);
        UserPreferencesManager.setPreference("PRINT_COLOR", printPreferencesJPanel.getIdPrintColor() == 2);
        int idEnvelope = printPreferencesJPanel.getIdEnvelope();
        // Envelope id 3 gives C4 and id 2 gives C6 with two windows. Any other id, 1 included,
        // falls through to plain C6.
        UserPreferencesManager.setPreference("PRINT_ENVELOPE_TYPE", idEnvelope == 3 ? "PRINT_ENVELOPE_C4"
                : idEnvelope == 2 ? "PRINT_ENVELOPE_C6_TWO_WINDOWS" : "PRINT_ENVELOPE_C6");
        UserPreferencesManager.setPreference("PRINT_SENDER", printPreferencesJPanel.doPrintSender());
        // Postage id 2 gives Ecopli; every other id is stored as priority.
        UserPreferencesManager.setPreference("PRINT_POSTAGE_TYPE",
                printPreferencesJPanel.getIdPostage() == 2 ? "PRINT_POSTAGE_ECOPLI" : "PRINT_POSTAGE_PRIORITY");
        UserPreferencesManager.setPreference("SIGN_WITH_CPS", jCheckBoxSignPdf.isSelected());
        // The window stays open after applying, so the user can change the options again and
        // re-apply.
        JOptionPane.showMessageDialog(this, "Vos Préférences ont été enregistées.");
    }
}
