/*
 * A small window without frame that tells the user he is now connected to the server; the engine
 * that makes it shows it for a moment and disposes it.
 */
package com.evsazo.client;

import com.evsazo.client.parms.ClientParms;

import java.awt.Color;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class PostConnectedDisplay extends JWindow {

    public PostConnectedDisplay(Window parent) {
        super(parent);
        JLabel label = new JLabel("Vous êtes connecté au serveur " + PostUploaderMain.getEvsaZoTitle(),
                PostUploaderMain.createImageIcon(ClientParms.ICON_CONNECTED), JLabel.CENTER);
        label.setOpaque(true);
        label.setBackground(new Color(220, 245, 220));
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(0, 130, 0), 2),
                BorderFactory.createEmptyBorder(15, 20, 15, 20)));
        getContentPane().add(label);
        pack();
        setLocationRelativeTo(parent);
    }
}
