/*
 * The About window: the program's name, version, date and copyright.
 */
package com.evsazo.client;

import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.version.Version;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A modeless dialog owned by the given frame; the constructor builds it, centers it on that frame
 * and shows it.
 */
public class PostUploaderAbout extends JDialog {

    public PostUploaderAbout(JFrame parent) {
        super(parent, "A Propos de " + PostUploaderMain.getEvsaZoTitle());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JLabel text = new JLabel("<html><center><b>" + PostUploaderMain.getEvsaZoTitle() + "</b><br>Version "
                + Version.getVersionWithDate() + "<br><br>" + Version.COPYRIGHT + "<br>" + ClientParms.getUrlHost()
                + "</center></html>", PostUploaderMain.createImageIcon(ClientParms.ICON_LOGO), SwingConstants.CENTER);
        // Leaves a 15-pixel margin around the text and the logo.
        text.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        getContentPane().add(text, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> dispose());
        buttons.add(ok);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }
}
