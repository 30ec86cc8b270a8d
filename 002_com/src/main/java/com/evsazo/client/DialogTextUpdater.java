/*
 * Lets the user correct the recipient address block of a letter (the ".txt" file beside its PDF)
 * before it is sent. Modal: when the constructor returns, isCancelAsked tells whether the text was
 * kept as it was.
 */
package com.evsazo.client;

import com.evsazo.client.util.AddressBlockChecker;
import com.evsazo.client.util.ClipboardManager;
import com.evsazo.commons.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DialogTextUpdater extends JDialog {

    private File textFile;
    /**
     * Starts as true, so every way out except a successful save reports a cancel: Annuler, closing
     * the frame, or giving up after a write error.
     */
    private boolean cancelAsked = true;
    private JTextArea jTextArea = new JTextArea(8, 40);
    private JLabel jLabelStatus = new JLabel(" ");

    public DialogTextUpdater(Window parent, File pdfFile) {
        super(parent, "Bloc Adresse du Destinataire - " + pdfFile.getName());
        setModal(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The address file is the PDF path plus ".txt"; for example, "a.pdf" gives "a.pdf.txt".
        textFile = new File(pdfFile + ".txt");
        try {
            // A missing file gives an empty area. If reading fails, a message is shown, the area
            // stays empty and the window still opens.
            jTextArea.setText(textFile.exists() ? new FileUtil().getTextContent(textFile) : "");
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parent, "Impossible de lire le fichier " + textFile + "\n(" + e + ")");
        }
        jTextArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        // Every edit re-runs the address check, so the status label follows the text as it is
        // typed.
        jTextArea.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) { check(); }
            public void removeUpdate(javax.swing.event.DocumentEvent e) { check(); }
            public void changedUpdate(javax.swing.event.DocumentEvent e) { check(); }
        });
        // The text was loaded before the listener was added, so this first check covers what was
        // read from the file.
        check();
        JPanel center = new JPanel(new BorderLayout(5, 5));
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        center.add(new JScrollPane(jTextArea), BorderLayout.CENTER);
        center.add(jLabelStatus, BorderLayout.SOUTH);
        getContentPane().add(center, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("Valider");
        ok.addActionListener(e -> save());
        JButton cancel = new JButton("Annuler");
        // Cancel disposes without writing, and cancelAsked stays true.
        cancel.addActionListener(e -> dispose());
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        new ClipboardManager(getContentPane());
        pack();
        setLocationRelativeTo(parent);
        // Modal: the constructor returns only once the window is disposed, so the caller can read
        // isCancelAsked right after it.
        setVisible(true);
    }

    private void check() {
        AddressBlockChecker checker = new AddressBlockChecker(jTextArea.getText());
        // The label shows "OK" or the checker's message. The check only informs the user; it does
        // not stop a save.
        jLabelStatus.setText(checker.isAddressBlockOk() ? "OK" : checker.getErrorMessage());
    }

    private void save() {
        try {
            // Writes whatever text is in the area, even text the check reports as wrong.
            new FileUtil().putTextContent(jTextArea.getText(), textFile);
            // Set only after the write succeeds. On failure the message is shown and the window
            // stays open.
            cancelAsked = false;
            dispose();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Impossible d'écrire le fichier " + textFile + "\n(" + e + ")");
        }
    }

    public boolean isCancelAsked() {
        return cancelAsked;
    }
}
