/*
 * Starts the application on the Swing event thread. It claims the single-instance lock, installs
 * the look and feel, prepares the library, and then builds and starts the MainFrame. A later
 * launch that fails the claim exits, and the callback handed to claim raises the existing window
 * through bringToFront.
 */
package jce;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jce.ui.MainFrame;

/**
 * Entry point. Opens the GUI, or brings the running one to the front.
 */
public final class Main {

    /**
     * Set once on the event thread after the frame is built. bringToFront reads it and does
     * nothing while it is still null.
     */
    private static volatile MainFrame frame;

    private Main() {}

    public static void main(String[] args) {
        if (!SingleInstance.claim(() -> SwingUtilities.invokeLater(Main::bringToFront))) {
            System.exit(0);
            return;
        }

        System.setProperty("awt.useSystemAAFontSettings", "on");
        SwingUtilities.invokeLater(() -> {
            try {
                // If the stored class can't be installed, the system look and feel is tried, and
                // failing that, Swing's default stays.
                UIManager.setLookAndFeel(Settings.lookAndFeelClass());
            } catch (Exception e) {
                try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); }
                catch (Exception ex) { /* keep the default */ }
            }

            // Prepare the library before anything reads it.
            if (!ensureDataDir()) {
                System.exit(0);
                return;
            }

            MainFrame f = new MainFrame();
            frame = f;
            f.setVisible(true);
            f.start();
        });
    }

    /** Shows this window when a second launch is attempted. */
    private static void bringToFront() {
        final MainFrame f = frame;
        if (f == null) return;

        if ((f.getExtendedState() & Frame.ICONIFIED) != 0)
            f.setExtendedState(f.getExtendedState() & ~Frame.ICONIFIED);
        f.setVisible(true);
        // Toggling always-on-top around toFront lifts the window above others without leaving it
        // pinned there.
        f.setAlwaysOnTop(true);
        f.toFront();
        f.requestFocus();
        f.setAlwaysOnTop(false);
    }

    /** Create the library, and bring in what lived in the old data folder. */
    static boolean ensureDataDir() {
        try {
            Library.prepare();
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null,
                    MainFrame.NAME + " couldn't prepare its folder:\n" + Library.home()
                            + "\n\n" + e.getMessage(),
                    MainFrame.NAME, JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
}
