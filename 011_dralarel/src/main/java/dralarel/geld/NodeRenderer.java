/*
 * Draws category tree nodes with the default Swing cell rendering, then switches the text colour
 * to blue. Every node value must be a DefaultMutableTreeNode holding a Category, as TreePanel
 * builds them.
 */
package dralarel.geld;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class NodeRenderer extends DefaultTreeCellRenderer {
  final TreePanel owner;

  NodeRenderer(TreePanel owner) {
    super();
    this.owner = owner;
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean isExpanded,
                                                boolean isLeaf, int ix, boolean isFocused) {
    // The superclass call sets the text, icons and selection colours first, so the foreground set
    // afterwards overrides its colour.
    super.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, ix, isFocused);
    Category item = (Category)((DefaultMutableTreeNode)value).getUserObject();
    setForeground(Color.BLUE);
    int type = 1;
    String label = item.toString();

    if (item.marker != null) {
      label = label + " ( " + item.marker + " )";
    }
    return this;
  }
}
