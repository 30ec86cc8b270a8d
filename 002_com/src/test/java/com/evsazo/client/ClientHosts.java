/*
 * Starts, in the test's JVM, what the client talks to: the postal FTPS stand-in and the SMTP servers of
 * the server code (LocalHosts), and the web server stand-in with its installer (stubs.web.PostHosts'
 * code) on 127.0.0.1:18027. Also the helpers of the client tests: PDFs, and finding and answering the
 * client's windows. 002_com/run.sh client does not use it.
 */
package com.evsazo.client;

import com.evsazo.maileva.LocalHosts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.evsazo.client.util.SwingUtil;

import stubs.web.PostHosts;

public class ClientHosts {

    public static final int WEB_PORT = 18027;
    private static boolean started = false;
    private static com.sun.net.httpserver.HttpServer web;

    public static synchronized void start() throws Exception {
        if (started) return;
        LocalHosts.installFiles();
        LocalHosts.point();
        // Another run (the server-side tests or 002_com/run.sh) may already hold the FTPS and SMTP stand-ins.
        try {
            LocalHosts.startPostal();
        } catch (Exception e) {
            System.out.println("FTPS stand-in already running: " + e);
        }
        try {
            LocalHosts.startSmtpServers();
        } catch (RuntimeException e) {
            System.out.println("SMTP stand-ins already running: " + e);
        }
        System.setProperty("evsazo.url.host", "http://127.0.0.1:" + WEB_PORT);
        web = PostHosts.startWeb(WEB_PORT);
        started = true;
    }

    /** Stops the stand-ins, so that the next test class can start its own. */
    public static synchronized void stop() {
        if (web != null) web.stop(0);
        try {
            LocalHosts.stopAll();
        } catch (RuntimeException e) {
            System.out.println("stopping the FTPS and SMTP stand-ins: " + e);
        }
        started = false;
    }

    /** A PDF with one page for each array of lines, in a folder made when missing. */
    public static File pdf(File file, String[]... pages) throws Exception {
        file.getAbsoluteFile().getParentFile().mkdirs();
        return com.evsazo.example.Example.writePdf(file, pages);
    }

    public static String[] letter(String name, String city) {
        return new String[] { name, "5 avenue Victor Hugo", city, "", "Madame, Monsieur, voici notre lettre." };
    }

    /** Waits for a visible window of this kind that matches. */
    @SuppressWarnings("unchecked")
    public static <T extends Window> T window(Class<T> type, Predicate<T> test) throws Exception {
        for (int i = 0; i < 600; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && test.test((T) w)) return (T) w;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + type.getSimpleName());
    }

    /** The first component of this kind under the container that matches. */
    @SuppressWarnings("unchecked")
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        List<Component> all = SwingUtil.getAllComponants(root);
        for (Component c : all) {
            if (type.isInstance(c) && test.test((T) c)) return (T) c;
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + root);
    }

    public static void click(Container root, String text) throws Exception {
        AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
        SwingUtilities.invokeLater(button::doClick);
    }

    public static void type(JTextComponent field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> field.setText(text));
    }

    /** Answers the next message or question of the client whose text holds the given words; returns its text. */
    public static String answer(String words, Object value) throws Exception {
        AtomicReference<String> text = new AtomicReference<String>();
        JDialog dialog = window(JDialog.class, d -> {
            try {
                JOptionPane pane = find(d, JOptionPane.class, p -> true);
                StringBuilder s = new StringBuilder(String.valueOf(pane.getMessage()));
                for (Component c : SwingUtil.getAllComponants(d)) {
                    if (c instanceof JLabel) s.append(' ').append(((JLabel) c).getText());
                    if (c instanceof JTextComponent) s.append(' ').append(((JTextComponent) c).getText());
                }
                text.set(s.toString());
                return s.toString().contains(words);
            } catch (AssertionError e) {
                return false;
            }
        });
        JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
        SwingUtilities.invokeAndWait(() -> {
            if (value instanceof String) pane.setInputValue(value);
            pane.setValue(value instanceof String ? JOptionPane.OK_OPTION : value);
        });
        return text.get();
    }

    /** Waits until the condition holds. */
    public static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (condition.call()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out: " + what);
    }
}
