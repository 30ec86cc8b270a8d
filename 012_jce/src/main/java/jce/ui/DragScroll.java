/*
 * Lets a left-button drag anywhere on a component scroll the nearest enclosing JViewport, with a
 * decaying coast after a quick release. mousePressed records the start and stops any running
 * coast. mouseDragged switches into panning once the pointer moves more than SLACK pixels, then
 * both scrolls and updates the smoothed speed. mouseReleased decides whether to start the fling
 * timer. All scrolling goes through scrollBy, which clamps to the view's bounds and reports
 * whether it moved.
 */
package jce.ui;

import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

/** DragScroll turns a press-and-drag past a few pixels into scrolling of the enclosing viewport, and on release it keeps coasting if the drag was fast, then friction brings it to a stop — inertial scrolling. A plain tap stays just a click. fling coasts the scroll; speed is the smoothed screen-px-per-ms velocity sampled during the drag. */
final class DragScroll extends MouseAdapter {
    private static final int SLACK = 8;

    private final JComponent c;
    private Point start;            // where the press began, to tell a tap from a drag
    private boolean panning;        // the drag is past the slack
    private int panY;               // last screen-y while dragging
    private long panAt;             // when the last drag event fired (for release decay + velocity)
    private double speed;           // smoothed drag velocity, screen-px per millisecond
    /**
     * Each 15 ms tick keeps 93% of the speed and scrolls speed×15 pixels. From 1.0 px/ms the first
     * step is about 14 px, and the speed falls below 0.05 after about 41 ticks, roughly 0.6 s. The
     * timer also stops as soon as scrollBy reports no movement at either end.
     */
    private final Timer fling = new Timer(15, e -> {
        speed *= 0.93;
        if (Math.abs(speed) < 0.05 || !scrollBy((int) Math.round(speed * 15))) ((Timer) e.getSource()).stop();
    });

    private DragScroll(JComponent c) { this.c = c; }

    /**
     * Each instance serves one component, since start, panY and speed are per-drag state.
     */
    static void install(JComponent c) { var d = new DragScroll(c); c.addMouseListener(d); c.addMouseMotionListener(d); }

    /** installAll installs the panner on the container and every JComponent under it. */
    static void installAll(Container c) {
        if (c instanceof JComponent j) install(j);
        // The recursion adds a separate listener to every nested JComponent, so a drag starting on
        // any child also pans.
        for (var k : c.getComponents()) if (k instanceof Container kk) installAll(kk);
    }

    @Override public void mousePressed(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) return;
        fling.stop();
        start = e.getLocationOnScreen(); panning = false;
        panY = e.getYOnScreen(); panAt = e.getWhen(); speed = 0;
    }

    @Override public void mouseDragged(MouseEvent e) {
        if (start == null || !SwingUtilities.isLeftMouseButton(e)) return;
        if (!panning && start.distance(e.getLocationOnScreen()) > SLACK) panning = true; // a real drag, not a held tap
        if (!panning) return;
        // dt is floored at 1 ms so two events with the same timestamp can't divide by zero.
        // Dragging up makes panY - y positive, which moves the view down so the content follows
        // the pointer. Example: from speed 0, a 20 px move in 10 ms gives 0.4 × 2 = 0.8 px/ms.
        int y = e.getYOnScreen(); long dt = Math.max(1, e.getWhen() - panAt);
        speed = 0.6 * speed + 0.4 * (panY - y) / dt; // smooth toward the current drag velocity
        scrollBy(panY - y); panY = y; panAt = e.getWhen();
        if (c instanceof JTextComponent tc) { // don't build a selection while panning a text component
            var caret = tc.getCaret();
            // Collapsing the selection to the dot undoes the text component's own drag-selection
            // on each event.
            if (caret != null && caret.getDot() != caret.getMark()) caret.setDot(caret.getDot());
        }
    }

    @Override public void mouseReleased(MouseEvent e) {
        // coast only if the finger lifted at speed (a quick flick); a slow end just stops where it is
        if (panning && e.getWhen() - panAt < 80 && Math.abs(speed) > 0.3) fling.start();
        panning = false; start = null;
    }

    /** scrollBy shifts the enclosing viewport's view by dy pixels, reporting whether it actually moved (so the fling stops at the ends). */
    private boolean scrollBy(int dy) {
        JViewport vp = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, c);
        if (vp == null || dy == 0) return false;
        Point p = vp.getViewPosition();
        // Example: a 1000 px view in a 400 px extent gives max 600. From y 590, a step of +30
        // lands on 600, and the next step returns false.
        int max = Math.max(0, vp.getView().getHeight() - vp.getExtentSize().height);
        int y = Math.max(0, Math.min(max, p.y + dy));
        if (y == p.y) return false;
        vp.setViewPosition(new Point(p.x, y)); return true;
    }
}
