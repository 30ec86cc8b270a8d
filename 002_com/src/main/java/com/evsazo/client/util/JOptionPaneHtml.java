/*
 * Message and confirm dialogs whose text is HTML; a click on a link opens it in the browser.
 */
package com.evsazo.client.util;

import com.evsazo.client.util.java6.Java6Wrapper;

import java.awt.Component;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;

public class JOptionPaneHtml {

    /**
     * Builds the HTML view that both dialogs use. The text is wrapped in html tags here, so
     * callers pass only the inner markup.
     */
    private static JEditorPane pane(String html) {
        JEditorPane pane = new JEditorPane("text/html", "<html>" + html + "</html>");
        // Swing fires hyperlink events only in a pane that is not editable. Because the pane is
        // not opaque, it shows the dialog's background.
        pane.setEditable(false);
        pane.setOpaque(false);
        pane.addHyperlinkListener(e -> {
            // Only clicks open a link; hover events are ignored. A failed browse is printed and
            // the dialog stays open.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    Java6Wrapper.browse(e.getURL());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        return pane;
    }

    public static void showMessageDialog(Component parent, String html) {
        JOptionPane.showMessageDialog(parent, pane(html), "Simplify Post", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Returns the JOptionPane option the user chose, or CLOSED_OPTION if the window was closed.
     */
    public static int showConfirmDialog(Component parent, String html, String title, int optionType) {
        return JOptionPane.showConfirmDialog(parent, pane(html), title, optionType);
    }
}
