/*
 * Shows, once a batch is sent, the letters that were not posted with the reason of each; the
 * details of an exception show when its row is double-clicked.
 */
package com.evsazo.client;

import com.evsazo.client.util.JOptionPaneCustom;
import com.evsazo.client.util.JTableUtil;
import com.evsazo.client.util.TableModelNonEditable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The three lists are read in parallel: index i of each describes the same letter, so
 * errorMessages and exceptions need at least as many entries as filesNotSent.
 */
public class PostSendStatusDisplayer extends JDialog {

    public PostSendStatusDisplayer(Window parent, List<File> filesNotSent, final List<String> errorMessages,
            final List<Exception> exceptions) {
        // Owned by no window, so that it stays when the send window that called it is disposed.
        super((Window) null, PostUploaderMain.getEvsaZoTitle() + " - Courriers non postés");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        Object[][] data = new Object[filesNotSent.size()][2];
        for (int i = 0; i < filesNotSent.size(); i++) {
            // A null file shows as an empty name rather than failing.
            data[i][0] = filesNotSent.get(i) == null ? "" : filesNotSent.get(i).getName();
            data[i][1] = errorMessages.get(i);
        }
        final JTable table = new JTable(new TableModelNonEditable(data, new Object[] { "Fichier", "Raison" }));
        JTableUtil.calcColumnWidths(table, 1.0);
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // rowAtPoint gives -1 below the last row. No sorter is set on the table, so the
                // view row is used directly as the list index.
                int row = table.rowAtPoint(e.getPoint());
                // Only a double-click on a row whose exception is not null opens the details, with
                // that row's message as the text.
                if (e.getClickCount() == 2 && row >= 0 && exceptions.get(row) != null) {
                    JOptionPaneCustom.showException(PostSendStatusDisplayer.this, exceptions.get(row), errorMessages.get(row));
                }
            }
        });
        getContentPane().add(new JLabel(" " + filesNotSent.size() + " courrier(s) n'ont pas été posté(s) :"), BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(600, 200));
        getContentPane().add(scroll, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton close = new JButton("Fermer");
        close.addActionListener(e -> dispose());
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
        // The dialog is modeless, so the constructor returns as soon as it is shown.
        setVisible(true);
    }
}
