/*
 * A small on/off switch for the settings page: a rounded track with a round knob, blue with the
 * knob on the right when on and grey with the knob on the left when off. A click flips it and then
 * runs the registered change actions.
 */
package com.evlatra.agent.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class ToggleSwitch extends JComponent {
    private static final Color ON = new Color(0x2563eb);
    private static final Color OFF = new Color(0xc4c9d2);
    private static final Color DISABLED = new Color(0xe5e7eb);

    private boolean selected;
    private final List<Runnable> listeners = new ArrayList<>();

    public ToggleSwitch(boolean selected) {
        this.selected = selected;
        setPreferredSize(new Dimension(44, 24));
        setMinimumSize(new Dimension(44, 24));
        setMaximumSize(new Dimension(44, 24));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setOpaque(false);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (isEnabled()) {
                    ToggleSwitch.this.selected = !ToggleSwitch.this.selected;
                    repaint();
                    for (Runnable listener : List.copyOf(listeners)) {
                        listener.run();
                    }
                }
            }
        });
    }

    public boolean isSelected() {
        return selected;
    }

    /** 用户拨动开关后调用（此时 isSelected 已是新状态）。 */
    public void onChange(Runnable listener) {
        listeners.add(listener);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int width = getWidth();
        int height = getHeight();
        g2.setColor(!isEnabled() ? DISABLED : selected ? ON : OFF);
        g2.fillRoundRect(0, 0, width, height, height, height);
        int knob = height - 4;
        g2.setColor(Color.WHITE);
        g2.fillOval(selected ? width - knob - 2 : 2, 2, knob, knob);
        g2.dispose();
    }
}
