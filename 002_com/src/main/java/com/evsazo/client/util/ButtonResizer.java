/*
 * Gives the buttons of a panel (and of the panels inside it) the same width, the one the widest text
 * needs.
 */
package com.evsazo.client.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

public class ButtonResizer {

    private List<JButton> buttons = new ArrayList<JButton>();

    public ButtonResizer(Container container) {
        for (Component component : SwingUtil.getAllComponants(container)) {
            // Icon buttons and link-like buttons without border keep their own size.
            if (component instanceof JButton && ((JButton) component).getIcon() == null && ((JButton) component).isBorderPainted()) {
                buttons.add((JButton) component);
            }
        }
    }

    public void setWidthToMax() {
        int width = 0;
        for (JButton button : buttons) {
            // The width the text needs, whatever size the form gave the button.
            width = Math.max(width, button.getUI().getPreferredSize(button).width);
        }
        for (JButton button : buttons) {
            Dimension dim = new Dimension(width, button.getPreferredSize().height);
            button.setPreferredSize(dim);
            button.setMinimumSize(dim);
            button.setMaximumSize(dim);
        }
    }
}
