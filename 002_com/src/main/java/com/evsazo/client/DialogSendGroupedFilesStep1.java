/*
 * Grouped letters, step 1 of 2: the user lists the letters to send (PDF files, or Word documents
 * where Word prints them to the Simplify Post PDF Writer, on Windows). Next puts them as PDF in the
 * depot folder and opens step 2, DialogSendPublipostageFiles, which reads their address blocks and
 * sends them. While it runs, the watchers of the depot and unique-PDF folders wait (isRunning).
 */
package com.evsazo.client;

import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.util.ButtonResizer;
import com.evsazo.client.util.DepotDirectoryDeleter;
import com.evsazo.client.util.FileCreationUtil;
import com.evsazo.client.util.JFileChooserFactory;
import com.evsazo.client.util.JOptionPaneCustom;
import com.evsazo.client.util.MsWordManager;
import com.evsazo.client.util.UserPreferencesManager;
import com.evsazo.client.util.WindowSettingMgr;
import com.evsazo.commons.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Modal: the constructor blocks on setVisible until the window is disposed.
 */
public class DialogSendGroupedFilesStep1 extends JDialog {

    /**
     * One static flag for the whole program. It is set true here and in DialogPublipostage, and
     * cleared by each of their close methods.
     */
    private static boolean isRunning = false;

    /**
     * The letters chosen so far. addFiles keeps out a second copy of the same path, and the table
     * is rebuilt from this list after every change.
     */
    private List<File> files = new Vector<File>();
    private JTable jTable1 = null;
    private JScrollPane jScrollPane1 = new JScrollPane();
    private JLabel jLabelFilesStatus = new JLabel(" ");
    private JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 10));

    public DialogSendGroupedFilesStep1(Window parent) {
        // Starts with no letters listed.
        this(parent, new Vector<File>());
    }

    /** Opens the window with these letters already listed. */
    public DialogSendGroupedFilesStep1(Window parent, List<File> files) {
        super(parent, "Impression des Courriers Groupés vers Simplify Post - Etape 1/2");
        // Set before the window is shown. Because the dialog is modal, nothing after setVisible
        // runs until it closes.
        setIsRunning(true);
        // The entries are copied into this dialog's own list, so adding or removing letters here
        // never changes the caller's list.
        this.files.addAll(files);
        setModal(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Closing from the frame goes through close(), so the running flag is cleared there too.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) { close(); }
        });
        JLabel title = new JLabel(getTitle(), PostUploaderMain.createImageIcon(ClientParms.ICON_LOGO), JLabel.LEFT);
        title.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(title, BorderLayout.NORTH);
        JPanel center = new JPanel(new BorderLayout(5, 5));
        center.setBorder(BorderFactory.createTitledBorder("Courriers à Envoyer (PDF ou Word)"));
        jScrollPane1.setPreferredSize(new Dimension(560, 300));
        center.add(jScrollPane1, BorderLayout.CENTER);
        center.add(jLabelFilesStatus, BorderLayout.SOUTH);
        getContentPane().add(center, BorderLayout.CENTER);
        addButton("Ajouter...", e -> addFiles());
        addButton("Retirer", e -> removeFiles());
        addButton("Suivant", e -> next());
        addButton("Annuler", e -> close());
        addButton("Aide", e -> new PostHelp(this, "help_send_grouped_fr.html"));
        getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
        new ButtonResizer(jPanelButtons).setWidthToMax();
        // The table is built before pack, so the scroll pane is sized with its content.
        createTable();
        pack();
        setLocationRelativeTo(parent);
        WindowSettingMgr.load(this);
        setVisible(true);
    }

    private void addButton(String text, java.awt.event.ActionListener listener) {
        JButton button = new JButton(text);
        button.addActionListener(listener);
        jPanelButtons.add(button);
    }

    /**
     * Replaces the whole table rather than editing rows. File.length counts 0 for a file that does
     * not exist. For example, files of 1024 and 2048 bytes give a total of 3072, passed to
     * getCleanFileLengthInKo.
     */
    private void createTable() {
        jTable1 = new WordFileTableCreator(files).create();
        jScrollPane1.setViewportView(jTable1);
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        jLabelFilesStatus.setText(files.size() + " Fichier(s). Total " + FileUtil.getCleanFileLengthInKo(total));
    }

    private void addFiles() {
        JFileChooser chooser = JFileChooserFactory.getInstance();
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileFilter(new FileNameExtensionFilter("Courriers (PDF, Word)", "pdf", "doc", "docx", "rtf"));
        // Cancelling the chooser leaves the list and the table unchanged.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        for (File file : chooser.getSelectedFiles()) {
            // File.equals compares path names, so picking the same path twice lists it once.
            if (!files.contains(file)) {
                files.add(file);
            }
        }
        createTable();
    }

    private void removeFiles() {
        // Rows are read by view index, and column 0 holds the path as a String. Each removed entry
        // is rebuilt as a File and matched by equals. With no row selected, nothing is removed.
        int[] rows = jTable1.getSelectedRows();
        List<File> removed = new Vector<File>();
        for (int row : rows) {
            removed.add(new File((String) jTable1.getValueAt(row, 0)));
        }
        files.removeAll(removed);
        createTable();
    }

    /** Puts the letters as PDF in the depot folder, then opens step 2 on them. */
    private void next() {
        if (files.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Veuillez sélectionner au moins un fichier à envoyer SVP.");
            return;
        }
        File depotDir = new File(UserPreferencesManager.getDepotDir());
        // If the depot folder cannot be created, the user stays on this step.
        if (!FileUtil.createDirectory(depotDir.toString())) {
            JOptionPane.showMessageDialog(this, "Ce répertoire est invalide: " + depotDir);
            return;
        }
        // Runs before any letter is put into the depot folder. It runs again below if a letter
        // cannot be turned into PDF.
        DepotDirectoryDeleter.delete();
        MsWordManager msWordManager = new MsWordManager();
        try {
            for (File file : files) {
                // The extension test ignores case, so "LETTRE.PDF" is copied as it is.
                if (file.getName().toLowerCase().endsWith(".pdf")) {
                    FileUtils.copyFile(file, new File(depotDir, file.getName()));
                } else if (msWordManager.isMsWordSilentelyPrintable(file)) {
                    msWordManager.printSilent(file);
                    // The expected PDF name is everything before the last dot plus ".pdf". For
                    // example, "courrier.v2.docx" gives "courrier.v2.pdf". The loop waits for that
                    // file to be written before handling the next letter.
                    FileCreationUtil.waitForCreationEnd(new File(depotDir, StringUtils.substringBeforeLast(file.getName(), ".") + ".pdf"));
                } else {
                    JOptionPane.showMessageDialog(this, "Ce fichier ne peut être imprimé en PDF sur ce système : " + file
                            + "\nVeuillez le retirer ou l'enregistrer en PDF.");
                    // One file that cannot be converted stops the whole run before step 2, and the
                    // window stays open so the user can remove it.
                    DepotDirectoryDeleter.delete();
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure while copying or printing also stops before step 2 and keeps the window
            // open.
            JOptionPaneCustom.showException(this, e, "Impossible de préparer les courriers :");
            return;
        }
        // The window is hidden and then passed as the parent of step 2. close() runs only after
        // the DialogSendPublipostageFiles constructor returns, and it clears the running flag.
        setVisible(false);
        new DialogSendPublipostageFiles(this);
        close();
    }

    private void close() {
        dispose();
        setIsRunning(false);
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public static void setIsRunning(boolean running) {
        isRunning = running;
    }
}
