/*
 * The flat look of the reader's buttons: a rounded face whose colour tells the button's state
 * (resting, under the mouse, pressed, switched on, off) and keeps its text readable. apply installs
 * it on a button; it is installed again after a change of look and feel, which replaces the UI.
 */
package jce.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/** Flat rounded buttons. */
public class ToolButtonUI extends BasicButtonUI {

    /** The accent colour of buttons and labels. */
    public static final Color TURQUOISE = new Color(0x1A8C82);

    private static final Color FACE = new Color(0xEEF3F1);
    private static final Color HOVER = new Color(0xD5ECE8);
    private static final Color PRESSED = new Color(0xA9D9D2);
    private static final Color OFF_TEXT = new Color(0x9AA4A1);

    public static void apply(AbstractButton b) {
        b.setUI(new ToolButtonUI());
        b.setRolloverEnabled(true);
        b.setOpaque(false);
        b.setContentAreaFilled(false);
        b.setBorderPainted(false);
        b.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        AbstractButton b = (AbstractButton) c;
        ButtonModel m = b.getModel();
        Color face = !m.isEnabled() ? FACE
                : m.isPressed() ? PRESSED
                : m.isSelected() ? TURQUOISE
                : m.isRollover() ? HOVER : FACE;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(face);
        g2.fillRoundRect(1, 1, c.getWidth() - 2, c.getHeight() - 2, 10, 10);
        g2.dispose();
        b.setForeground(!m.isEnabled() ? OFF_TEXT : m.isSelected() && !m.isPressed() ? Color.WHITE : new Color(0x1B2422));
        super.paint(g, c);
    }

    @Override
    protected void paintText(Graphics g, AbstractButton b, java.awt.Rectangle r, String text) {
        // drawn in the foreground set above, also when disabled
        g.setColor(b.getForeground());
        g.setFont(b.getFont());
        java.awt.FontMetrics fm = g.getFontMetrics();
        g.drawString(text, r.x, r.y + fm.getAscent());
    }
}
