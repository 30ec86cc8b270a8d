/*
 * The help window: shows one of the help pages kept with the program (resources under
 * /com/evsazo/client/help/); links to other pages follow inside the window.
 */
package com.evsazo.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

/**
 * Not modal: the constructor shows the window and returns, so help can stay open beside the window
 * that asked for it.
 */
public class PostHelp extends JDialog {

    private JEditorPane jEditorPane = new JEditorPane();

    public PostHelp(Window parent, String page) {
        super(parent, PostUploaderMain.getEvsaZoTitle() + " - Aide");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        jEditorPane.setEditable(false);
        // The page is looked up on the class path; the result is null when no such resource
        // exists.
        URL url = PostHelp.class.getResource("/com/evsazo/client/help/" + page);
        try {
            // A page that cannot be found shows a short HTML message naming it, instead of an
            // empty window.
            if (url == null) {
                jEditorPane.setContentType("text/html");
                jEditorPane.setText("<html><body><p>Page d'aide introuvable : " + page + "</p></body></html>");
            } else {
                // setPage can throw an I/O error; the catch below then shows that error as the
                // text.
                jEditorPane.setPage(url);
            }
        } catch (Exception e) {
            jEditorPane.setText(e.toString());
        }
        jEditorPane.addHyperlinkListener(e -> {
            // Only a click on a link (ACTIVATED) loads its page; hovering over it does nothing.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    jEditorPane.setPage(e.getURL());
                } catch (Exception ex) {
                    // If the linked page cannot be loaded, the error is printed and the current
                    // page stays on screen.
                    ex.printStackTrace();
                }
            }
        });
        JScrollPane scroll = new JScrollPane(jEditorPane);
        scroll.setPreferredSize(new Dimension(560, 420));
        getContentPane().add(scroll, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }
}
