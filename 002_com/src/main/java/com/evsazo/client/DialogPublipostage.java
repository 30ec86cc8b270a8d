/*
 * Mail merge, step 1 of 2: the user picks one file holding many letters (a PDF, or a Word document
 * on Windows, printed to PDF) and the number of pages of each letter. FilePublipostageEngine puts
 * it as PDF in the depot folder and splits it into one PDF per letter, with a progress window;
 * FilePublipostageEngineListener then opens step 2, DialogSendPublipostageFiles.
 */
package com.evsazo.client;

import com.evsazo.client.engines.FilePublipostageEngine;
import com.evsazo.client.engines.FilePublipostageEngineListener;
import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.util.ButtonResizer;
import com.evsazo.client.util.JFileChooserFactory;
import com.evsazo.client.util.UserPreferencesManager;
import com.evsazo.client.util.WindowSettingMgr;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;

/**
 * Not modal: the constructor returns as soon as the window is shown. The work starts later, from
 * actionOk.
 */
public class DialogPublipostage extends JDialog {

    private JTextField jTextFieldFile = new JTextField(36);
    /**
     * The spinner allows 1 to 99 pages per letter, starts at 1 and moves in steps of 1.
     */
    private JSpinner jSpinnerPagesPerFile = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));
    private JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 10));

    private FilePublipostageEngine filePublipostageEngine;
    /**
     * Fires every 50 ms. Each tick builds a FilePublipostageEngineListener that is given this
     * timer and the progress window.
     */
    private Timer filePublipostageEngineMonitor;
    private ProgressMonitor progressDialog;

    public DialogPublipostage(Window parent) {
        super(parent, "Publipostage de Fichier - Etape 1/2");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Closing from the window frame also goes through close(), so the shared running flag is
        // cleared whichever way the user leaves.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) { close(); }
        });
        JLabel title = new JLabel(getTitle(), PostUploaderMain.createImageIcon(ClientParms.ICON_PUBLIPOSTAGE), JLabel.LEFT);
        title.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(title, BorderLayout.NORTH);
        JPanel center = new JPanel();
        center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
        center.setBorder(BorderFactory.createTitledBorder("Fichier de Publipostage (PDF, ou Word sous Windows)"));
        JPanel line1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        line1.add(jTextFieldFile);
        JButton choose = new JButton("Sélectionner");
        choose.addActionListener(e -> chooseFile());
        line1.add(choose);
        center.add(line1);
        JPanel line2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        line2.add(new JLabel("Nombre de Pages par Courrier"));
        // A stored value is used only if it is positive, and it is capped at the spinner's
        // maximum. For example, 120 shows as 99, and 0 keeps the default of 1.
        if (UserPreferencesManager.getPagesPerFile() > 0) {
            jSpinnerPagesPerFile.setValue(Math.min(99, UserPreferencesManager.getPagesPerFile()));
        }
        line2.add(jSpinnerPagesPerFile);
        center.add(line2);
        getContentPane().add(center, BorderLayout.CENTER);
        JButton next = new JButton("Suivant");
        next.addActionListener(e -> actionOk());
        JButton cancel = new JButton("Annuler");
        cancel.addActionListener(e -> close());
        JButton help = new JButton("Aide");
        help.addActionListener(e -> new PostHelp(this, "help_publipostage_fr.html"));
        jPanelButtons.add(next);
        jPanelButtons.add(cancel);
        jPanelButtons.add(help);
        getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
        new ButtonResizer(jPanelButtons).setWidthToMax();
        pack();
        setLocationRelativeTo(parent);
        WindowSettingMgr.load(this);
        setVisible(true);
    }

    private void chooseFile() {
        // The chooser comes from a factory, so single selection is set on every call. If the
        // instance is reused, a multi-selection setting left by addFiles in
        // DialogSendGroupedFilesStep1 does not carry over.
        JFileChooser chooser = JFileChooserFactory.getInstance();
        chooser.setMultiSelectionEnabled(false);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jTextFieldFile.setText(chooser.getSelectedFile().toString());
        }
    }

    /** Starts the engine; the watchers of the depot folders wait meanwhile (DialogSendGroupedFilesStep1.isRunning). */
    private void actionOk() {
        // An empty or blank field gives File(""), which fails isFile and shows the message.
        File file = new File(jTextFieldFile.getText().trim());
        if (!file.isFile()) {
            JOptionPane.showMessageDialog(this, "Veuillez sélectionner un fichier existant SVP.");
            return;
        }
        // The flag is set before the engine starts, so the folder watchers are already waiting
        // when the first PDF appears in the depot folder.
        DialogSendGroupedFilesStep1.setIsRunning(true);
        // The range is 0 to 100, and it pops up at once instead of after the default delay.
        progressDialog = new ProgressMonitor(this, null, null, 0, 100);
        progressDialog.setMillisToPopup(0);
        // The cast holds because the model was built from int values, so the spinner holds Integer
        // objects.
        filePublipostageEngine = new FilePublipostageEngine(file, (Integer) jSpinnerPagesPerFile.getValue());
        // The lambda reads the field filePublipostageEngineMonitor when the timer fires, not now.
        // By the first tick the field has already been assigned, so the listener receives the real
        // timer.
        filePublipostageEngineMonitor = new Timer(50, e -> new FilePublipostageEngineListener(
                filePublipostageEngine, filePublipostageEngineMonitor, progressDialog, DialogPublipostage.this));
        // The engine is started before its monitoring timer.
        filePublipostageEngine.start();
        filePublipostageEngineMonitor.start();
    }

    private void close() {
        // Dispose comes first, then the shared flag is cleared so the folder watchers resume.
        dispose();
        DialogSendGroupedFilesStep1.setIsRunning(false);
    }
}
