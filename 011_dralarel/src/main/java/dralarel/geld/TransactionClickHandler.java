package dralarel.geld;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Runs the panel's click actions for left clicks and opens the context menu for any other button.
 */
class TransactionClickHandler extends MouseAdapter {

final TransactionTablePanel panel;



TransactionClickHandler (TransactionTablePanel panel) {
this.panel = panel;
} // method



@Override
public void mouseClicked (MouseEvent e) {

/* The popup menu is placed relative to the scroll pane,
so the view position is subtracted from the click point.
*/

Point click = e.getPoint();
e.getLocationOnScreen();
Point viewPort = panel.getViewport().getViewPosition();

int rowNo = panel.list.locationToIndex (click);
// Clicks below the last row of an empty list return -1 and are ignored.
if (rowNo < 0) return;
Transaction selectedItem = (Transaction) panel.rows.elementAt (rowNo);

int modifierKeys = e.getModifiersEx();

if (e.getButton() == 1) {
// Clicks with any modifier key held do nothing.
if (modifierKeys == 0) {
panel.selected = selectedItem;
int action = -1;
if (e.getClickCount() == 1) {
action = panel.singleClickAction;
} else {
action = panel.doubleClickAction;
} // if
                        // An action of -1 means no action for that click count.
                        if (action >= 0) {
panel.session.dispatch (action, panel.selected.key
, panel.selected, panel.context);
} // if
                } // if
} else {
JPopupMenu actionMenu = panel.buildContextMenu (selectedItem);
if (actionMenu != null) {
panel.list.setSelectedIndex (rowNo);
panel.selected = (Transaction) panel.rows.get (rowNo);
// The view position is subtracted so the menu is placed in scroll pane coordinates, e.g. a click
// at y 900 with view y 600 shows at 300.
int showX = click.x - viewPort.x;
int showY = click.y - viewPort.y;
actionMenu.show (panel, showX, showY);
} // if
        } // if

} // method

} // class
