/*
 * Shows an exception to the user: a message, the exception's text, and its stack trace below.
 */
package com.evsazo.client.util;

import java.awt.Component;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Builds an error dialog with the exception's text on top and its stack trace in a scrolling area
 * below it.
 */
public class JOptionPaneCustom {

    /**
     * Shows the same dialog with no leading message, so the label holds only the exception's text.
     */
    public static void showException(Component parent, Exception exception) {
        showException(parent, exception, null);
    }

    public static void showException(Component parent, Exception exception, String message) {
        // The stack trace is printed into this buffer. With a null exception the buffer stays
        // empty, and the label below ends with the word null.
        StringWriter trace = new StringWriter();
        if (exception != null) {
            exception.printStackTrace(new PrintWriter(trace));
        }
        JTextArea area = new JTextArea(trace.toString());
        area.setEditable(false);
        JScrollPane scroll = new JScrollPane(area);
        // A fixed preferred size stops a long trace from stretching the dialog; the scroll pane
        // shows the rest.
        scroll.setPreferredSize(new Dimension(500, 150));
        JPanel panel = new JPanel(new java.awt.BorderLayout(5, 5));
        panel.add(new JLabel((message == null ? "" : message + " ") + exception), java.awt.BorderLayout.NORTH);
        panel.add(scroll, java.awt.BorderLayout.CENTER);
        // The dialog is modal, so this returns only once the user closes it.
        JOptionPane.showMessageDialog(parent, panel, "Simplify Post", JOptionPane.ERROR_MESSAGE);
    }
}
