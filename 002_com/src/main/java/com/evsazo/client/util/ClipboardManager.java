/*
 * Adds a Cut / Copy / Paste / Select all popup menu to every text field of a container.
 */
package com.evsazo.client.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * All the work happens in the constructor: each text component found in the container at that
 * moment gets its own popup menu, and components added later get none.
 */
public class ClipboardManager {

    public ClipboardManager(Container container) {
        for (Component component : SwingUtil.getAllComponants(container)) {
            if (component instanceof JTextComponent) {
                final JTextComponent text = (JTextComponent) component;
                final JPopupMenu popup = new JPopupMenu();
                // Each action works on this component's own selection and caret.
                popup.add("Couper").addActionListener(e -> text.cut());
                popup.add("Copier").addActionListener(e -> text.copy());
                popup.add("Coller").addActionListener(e -> text.paste());
                popup.addSeparator();
                popup.add("Tout sélectionner").addActionListener(e -> text.selectAll());
                text.addMouseListener(new MouseAdapter() {
                    // The trigger is checked on both press and release because platforms differ on
                    // which of the two events opens a popup.
                    public void mousePressed(MouseEvent e) { show(e); }
                    public void mouseReleased(MouseEvent e) { show(e); }
                    private void show(MouseEvent e) {
                        if (e.isPopupTrigger()) {
                            popup.show(text, e.getX(), e.getY());
                        }
                    }
                });
            }
        }
    }
}
