/*
 * Builds a non-modal form that shows the version now on the site, proposes the next patch number
 * and collects release notes. On Push it checks the input, asks for confirmation, writes the notes
 * to a temporary file and runs push-release.ps1 through PowerShell in a background SwingWorker.
 * The script's combined output streams line by line into the log area. Its exit code picks the
 * closing message: 0 for full success, 2 for partial, anything else for failure. The running flag
 * is set before the worker starts and cleared in done; it keeps both Close and the window's close
 * box from disposing the dialog mid-push.
 */
package jce.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

/** Pushes a new version of the desktop program to the website by running
 * push-release.ps1, showing its output as it goes, after asking to confirm. */
@SuppressWarnings("serial")
class PushDialog extends JDialog {

    /**
     * Falls back to the current directory when the property is unset; this folder holds
     * push-release.ps1 and is also the script's working directory.
     */
    private static final File PROJECT = new File(System
            .getProperty("cjr.project", "."));
    /**
     * Read by currentVersion for cjr/latest.json and passed to the script as -Site.
     */
    private static final File SITE = new File(System
            .getProperty("cjr.site", "."));

    private final JTextField version = new JTextField(10);
    private final JTextArea notes = new JTextArea(4, 50);
    private final JTextArea log = new JTextArea(18, 80);
    /**
     * The checkbox below is shown only when tools\follow-windows.ps1 exists under this folder.
     */
    private static final File ANDROID = new File(System.getProperty(
            "cjr.android", "C:\\Users\\User1\\Java\\AndroidChineseJournal"));
    /**
     * Starts checked, but the constructor unchecks it when the Android project is absent, so start
     * never adds the Android flags in that case.
     */
    private final JCheckBox android = new JCheckBox(
            "Also update Android (Claude Code brings the changes over and puts "
                    + "the new Android version on the website; can take half "
                    + "an hour)", true);
    private final JButton push = new JButton("Push");
    private final JButton close = new JButton("Close");

    /**
     * Changed only on the event thread: start runs from a button, and SwingWorker delivers done
     * there.
     */
    private boolean running;

    PushDialog(JFrame owner) {
        super(owner, "Push a new version", false);

        // A null or non x.y.z current version leaves the field blank; 1.0.4 on the site proposes
        // 1.0.5.
        String current = currentVersion();
        version.setText(next(current));

        notes.setLineWrap(true);
        notes.setWrapStyleWord(true);

        log.setEditable(false);
        log.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));

        // Two-column grid with labels in column 0 and values in column 1; one constraints object
        // is reused, so each row sets only what changes.
        JPanel form = new JPanel(new GridBagLayout());
        form.setBorder(BorderFactory.createEmptyBorder(10, 10, 6, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;

        c.gridx = 0; c.gridy = 0;
        form.add(new JLabel("On the website now:"), c);
        c.gridx = 1;
        form.add(new JLabel(current == null ? "(none found)" : current), c);

        c.gridx = 0; c.gridy = 1;
        form.add(new JLabel("New version:"), c);
        c.gridx = 1;
        form.add(version, c);

        c.gridx = 0; c.gridy = 2; c.anchor = GridBagConstraints.NORTHWEST;
        form.add(new JLabel("<html>What's new<br>(one line each):</html>"), c);
        c.gridx = 1; c.fill = GridBagConstraints.BOTH; c.weightx = 1;
        form.add(new JScrollPane(notes), c);

        // Updating Android is offered only where the Android project exists.
        if (new File(ANDROID, "tools\\follow-windows.ps1").isFile()) {
            // fill and weightx are still BOTH and 1 from the notes row, so they are put back here
            // to keep the checkbox at its natural size.
            c.gridx = 1; c.gridy = 3; c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            form.add(android, c);
        } else {
            android.setSelected(false);
        }

        JPanel buttons = new JPanel();
        buttons.add(push);
        buttons.add(close);

        push.addActionListener(e -> start());
        // Checks running as well as relying on the disabled state, so nothing disposes the dialog
        // while the worker still updates it.
        close.addActionListener(e -> { if (!running) dispose(); });

        setLayout(new BorderLayout());
        add(form, BorderLayout.NORTH);
        JScrollPane ls = new JScrollPane(log);
        ls.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 10, 0, 10), ls.getBorder()));
        add(ls, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);

        // The dialog can't be closed while a push is running.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (!running) dispose();
            }
        });

        // pack sizes to preferred sizes first; the minimum then keeps the log area usable if the
        // window is shrunk.
        pack();
        setMinimumSize(new Dimension(700, 500));
        setLocationRelativeTo(owner);
    }

    private void start() {
        String v = version.getText().trim();
        String text = notes.getText().trim();
        // Exactly three dot-separated digit groups: 1.0.4 and 2.10.0 pass, 1.0 and v1.0.4 don't.
        if (!v.matches("\\d+\\.\\d+\\.\\d+")) {
            warn("The version should look like 1.0.4.");
            return;
        }
        if (text.isEmpty()) {
            warn("Write at least one line of What's new; users see it.");
            return;
        }
        // Read once so the confirmation, the command and the final message all agree even if the
        // box is toggled during the push.
        boolean andToo = android.isSelected();
        if (JOptionPane.showConfirmDialog(this,
                "Make version " + v + ", rebuild the desktop program and put "
                        + "it on the website?\n"
                        + (andToo ? "Then bring the Android version up to "
                                + "date and put it on the website too.\n"
                                + "This can take half an hour."
                         : "This takes a few minutes."),
                "Push", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return;
        }
        final File notesFile;
        try {
            // The notes reach the script through a UTF-8 file passed as -NotesFile, so multi-line
            // text arrives intact; done deletes it whatever the outcome.
            notesFile = File.createTempFile("cjr-notes", ".txt");
            Files.writeString(notesFile.toPath(), text, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            warn("Couldn't write the notes: " + ex.getMessage());
            return;
        }

        // Set only after every early return above, so a rejected or cancelled push leaves the
        // buttons enabled and running false.
        running = true;
        push.setEnabled(false);
        close.setEnabled(false);
        log.setText("");

        new SwingWorker<Integer, String>() {
            @Override
            protected Integer doInBackground() throws Exception {
                // Each argument is its own list element, so ProcessBuilder passes the version and
                // paths without shell quoting; List.of is immutable, hence the ArrayList copy
                // before the Android flags are appended.
                List<String> cmd = new ArrayList<>(List.of(
                        "powershell", "-NoProfile", "-ExecutionPolicy",
                        "Bypass", "-File",
                        new File(PROJECT, "push-release.ps1").getAbsolutePath(),
                        "-Version", v,
                        "-NotesFile", notesFile.getAbsolutePath(),
                        "-Site", SITE.getAbsolutePath()));
                if (andToo) {
                    cmd.addAll(List.of("-Android", "-AndroidProject",
                            ANDROID.getAbsolutePath()));
                }
                ProcessBuilder pb = new ProcessBuilder(cmd);
                pb.directory(PROJECT);
                // Merging stderr into stdout lets one reader drain everything, so an unread second
                // pipe can't fill up and stall the script.
                pb.redirectErrorStream(true);
                Process p = pb.start();
                // Closing stdin means anything the script reads from input gets end of input
                // instead of waiting.
                p.getOutputStream().close();
                try (BufferedReader r = new BufferedReader(
                        new InputStreamReader(p.getInputStream()))) {
                    String line;
                    // readLine returns null once the process closes its output, so the waitFor
                    // that follows yields the exit code.
                    while ((line = r.readLine()) != null) {
                        // publish hands lines to process on the event thread, possibly several in
                        // one batch.
                        publish(line);
                    }
                }
                return p.waitFor();
            }

            @Override
            protected void process(List<String> lines) {
                for (String l : lines) log.append(l + "\n");
                // Moving the caret to the end makes the scroll pane follow new output.
                log.setCaretPosition(log.getDocument().getLength());
            }

            @Override
            protected void done() {
                // done runs on the event thread whether doInBackground returned or threw, so the
                // buttons always come back.
                running = false;
                close.setEnabled(true);
                push.setEnabled(true);
                notesFile.delete();
                int code;
                try {
                    // get rethrows any exception from doInBackground, for example PowerShell
                    // failing to start; it is logged and counted as -1, which leads to the failure
                    // message.
                    code = get();
                } catch (Exception ex) {
                    code = -1;
                    log.append(ex + "\n");
                }
                if (code == 0) {
                    JOptionPane.showMessageDialog(PushDialog.this,
                            "Version " + v + " is on the website, and the "
                                    + "desktop program is updated."
                                    + (andToo ? "\nAndroid is up to date too "
                                    + "(see the last lines of the messages)."
                                     : ""),
                            "Pushed", JOptionPane.INFORMATION_MESSAGE);
                } else if (code == 2) {
                    // Desktop went out; Android didn't.
                    warn("Version " + v + " is on the website and the desktop "
                            + "program is updated,\nbut Android wasn't "
                            + "updated (see the last messages). Ask Claude to "
                            + "bring Android up to date.");
                } else {
                    warn("The push stopped with a problem (see the messages). "
                            + "Nothing is uploaded unless the messages say so.");
                }
            }
        }.execute();
    }

    private void warn(String s) {
        JOptionPane.showMessageDialog(this, s, "Push",
                JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Takes the first "version" string value with a regex instead of a JSON parser: {"version":
     * "1.0.4"} gives 1.0.4. A missing or unreadable file, or no match, gives null.
     */
    private static String currentVersion() {
        try {
            String s = Files.readString(new File(SITE, "cjr/latest.json")
                    .toPath(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile(
                    "\"version\"\\s*:\\s*\"([^\"]+)\"").matcher(s);
            return m.find() ? m.group(1) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The next patch version after v; blank when v is missing or not x.y.z. */
    private static String next(String v) {
        // Only the last part is incremented, with no carry: 1.0.9 becomes 1.0.10.
        if (v == null || !v.matches("\\d+\\.\\d+\\.\\d+")) return "";
        String[] p = v.split("\\.");
        return p[0] + "." + p[1] + "." + (Integer.parseInt(p[2]) + 1);
    }
}
