/*
 * Header panel of the category frame that shows the selected category's full path and links to
 * create a category or to search. The links call back into dispatch, which forwards the request to
 * the frame's owner with the selected category's key. When nothing is selected, dispatch shows a
 * message instead. refresh rebuilds the whole layout, so the path shown follows the frame's
 * current selection.
 */
package dralarel.geld;

import javax.swing.JPanel;
import javax.swing.JTextField;

import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;
import dralarel.basics.ColumnLayout;
import dralarel.basics.MessageDialog;
import dralarel.general.PanelFormatter;

class SearchPanel extends JPanel implements ActionTarget {
  private JTextField field;
  private ActionTarget listener;
  final CategoryFrame parent;

  SearchPanel(CategoryFrame parent, ActionTarget listener) {
    super();
    this.parent = parent;
    this.listener = listener;
    setBackground(PanelFormatter.backgroundColor);
    setForeground(PanelFormatter.textColor);
    setFont(PanelFormatter.labelFont);
    buildLayout();
  }

  private void buildLayout() {
    // Column start offsets for ColumnLayout: a narrow first column, then columns 100 apart.
    int[] offsets = { 0, 5, 105, 205, 305, 405, 505 };
    ColumnLayout layout = new ColumnLayout(offsets, -1);
    PanelFormatter formatter = new PanelFormatter(layout, null, listener, parent.helper);
    layout.setMargins(0, 10);
    formatter.addHeading(MessageBundle.get(MessageBundle.selectedCategory), 1);
    // The frame must have a selected category here, because fullPath is called on it directly.
    field = formatter.addLabel(parent.getSelectedCategory().fullPath(Registry.categories) +
                               "                                                                                         ", 3);
    layout.nextRow();
    layout.nextRow();
    formatter.addLink(MessageBundle.get(MessageBundle.NEW_CATEGORY_LINK), 'a', "newc", 1);
    formatter.addLink(MessageBundle.get(MessageBundle.FIND_LINK), 'e', "find", 2);
    layout.applyTo(this);
  }

  final void refresh(Category c) {
    // Removes the old components first because buildLayout adds a fresh set. revalidate and
    // repaint then make Swing lay them out and draw them.
    removeAll();
    buildLayout();
    revalidate();
    repaint();
  }

  @Override
  public void dispatch(int ref, String code, Object target, Callback context) {
    Category c = parent.getSelectedCategory();
    if (c == null) {
      new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null,
                        MessageBundle.get(MessageBundle.NO_CATEGORY_TEXT), MessageBundle.get(MessageBundle.NO_CATEGORY_DETAIL), null, context);
    }
    else {
      parent.owner.dispatch(ref, c.key, c, context);
    }
  }
}
