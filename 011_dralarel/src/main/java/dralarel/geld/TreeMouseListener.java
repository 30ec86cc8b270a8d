/*
 * Handles mouse clicks on the category tree and ignores clicks outside any row. A single left
 * click reports the selected category to the frame and dispatches code 93 for it. Any other button
 * first selects the row under the pointer, then opens a popup menu of category actions for that
 * row.
 */
package dralarel.geld;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import dralarel.basics.ActionMenuItem;
import dralarel.general.PanelFormatter;

class TreeMouseListener extends MouseAdapter implements MouseListener {
  JPopupMenu menu;

  final TreePanel owner;

  TreeMouseListener(TreePanel owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void mouseClicked(MouseEvent event) {
    int type = event.getButton();
    Object selected = null;
    DefaultMutableTreeNode node;

    if (owner.tree.getRowForLocation(event.getX(), event.getY()) == -1) {
      return;	// click outside any row
    }
    Category c = owner.getSelected();
    // Other buttons change the selection here, so the category is read from the node under the
    // pointer rather than from c, which was taken before that change.
    if (type != MouseEvent.BUTTON1) {
      TreePath path = owner.tree.getPathForLocation(event.getX(), event.getY());
      owner.tree.setSelectionPath(path);
      node = (DefaultMutableTreeNode)owner.tree.getLastSelectedPathComponent();
      if (node != null) {
        Category cat1 = (Category)node.getUserObject();

        owner.owner.updateList(cat1);
        // Each menu label is paired by position with an action code from 94 to 98, so there can be
        // no more labels than codes.
        int[] all = new int[] { 94, 95, 96, 97, 98 };
        String[] labels = MessageBundle.get(MessageBundle.CATEGORY_MENU_ITEMS);
        int[] ids = all;

        menu = new JPopupMenu();
        for (int kx = 0, n = labels.length; kx < n; kx++) {
          ActionMenuItem item = new ActionMenuItem(labels[kx], cat1.key, ids[kx], owner.listener,
                                                   owner.owner.helper);
          item.setValue(cat1);
          item.setBackground(PanelFormatter.backgroundColor);
          menu.add(item);
        }
        JScrollBar scroll = owner.getVerticalScrollBar();
        int scrollY = scroll.getValue();
        // Subtracts the scroll offset because the menu is placed relative to the viewport, while
        // the event's y is in tree coordinates. A click at tree y 400 with the view scrolled by
        // 300 shows the menu at 100.
        int yPos = event.getY() - scrollY;
        menu.setBackground(PanelFormatter.backgroundColor);
        Border border = BorderFactory.createLineBorder(Color.BLACK, 2);
        menu.setBorder(border);
        menu.show(owner.getViewport(), event.getX(), yPos);
      }
    }
    else {
      if (event.getClickCount() == 1) {
        owner.owner.updateList(c);
        owner.listener.dispatch(93, c.key, c, owner.owner.helper);
      }
    }
  }
}
