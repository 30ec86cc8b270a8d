/*
 * Window of the system information: versions of the program and of Java, the system, the user's
 * folders and the server the program talks to.
 */
package com.evsazo.client.util;

import com.evsazo.client.PostUploaderMain;
import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.version.Version;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SystemInfo extends JFrame {

    private JTextArea jTextArea = new JTextArea();

    /**
     * Creating the frame is enough to show it: the constructor fills, packs, places and shows the
     * window.
     */
    public SystemInfo(JFrame parent) {
        setTitle(PostUploaderMain.getEvsaZoTitle() + " - Infos Système");
        // Closing frees this window without ending the program.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        jTextArea.setEditable(false);
        // The text is gathered once and does not refresh while the window is open.
        jTextArea.setText(getInfo());
        JScrollPane scroll = new JScrollPane(jTextArea);
        scroll.setPreferredSize(new Dimension(560, 320));
        getContentPane().add(scroll, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton close = new JButton("Fermer");
        close.addActionListener(e -> dispose());
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        new ClipboardManager(getContentPane());
        // pack comes before placing so that the window is centred on its parent at its final size.
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /**
     * Static, so the same text can be built without opening the window. Each line is a label, a
     * colon and the value.
     */
    public static String getInfo() {
        String[] keys = { "java.version", "java.vendor", "java.home", "os.name", "os.version", "os.arch",
                "user.name", "user.home", "user.dir", "java.io.tmpdir", "file.encoding" };
        StringBuilder info = new StringBuilder();
        info.append("Version Simplify Post : ").append(Version.getVersionWithDate()).append('\n');
        info.append("Serveur : ").append(ClientParms.getUrlHost()).append('\n');
        // getDepotDir creates the default depot folder when none is set, so opening this window
        // can create that folder.
        info.append("Répertoire de Dépôt : ").append(UserPreferencesManager.getDepotDir()).append('\n');
        info.append("Répertoire Utilisateur : ").append(ClientParms.getUserEvsaZoDirectory()).append('\n');
        for (String key : keys) {
            // A property the JVM lacks is appended as the text null.
            info.append(key).append(" : ").append(System.getProperty(key)).append('\n');
        }
        Runtime runtime = Runtime.getRuntime();
        // Bytes become megabytes by integer division, rounding down: 268435456 bytes give 256 Mo.
        info.append("Mémoire : ").append(runtime.totalMemory() / 1024 / 1024).append(" Mo / ")
            .append(runtime.maxMemory() / 1024 / 1024).append(" Mo max\n");
        return info.toString();
    }
}
