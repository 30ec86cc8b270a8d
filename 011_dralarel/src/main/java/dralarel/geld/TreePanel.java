/*
 * Scrollable tree of all categories, built from the category registry starting at the root found
 * through lookup index 1. Each Category keeps its tree node in attachment, which selectItem uses
 * to select and scroll to it. Each Category also keeps its expanded state through setActive: the
 * expansion listeners update it, and buildTree reads it to restore rows. selectedItem tracks the
 * last selected category for the mouse listener and the frame. reload rebuilds the whole tree and
 * attachments from the registry.
 */
package dralarel.geld;

import java.awt.Color;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;
import dralarel.basics.SearchCursor;
import dralarel.general.PanelFormatter;

class TreePanel extends JScrollPane implements TreeExpansionListener, TreeSelectionListener {
  Color color = new Color(0x05A31A);
  JTree tree;
  private Object selected = null;
  private Category selectedItem = null;
  ActionTarget listener;
  MouseListener mouseListener = new TreeMouseListener(this);
  final CategoryFrame owner;

  public TreePanel(CategoryFrame owner, Category c, ActionTarget listener, Callback context) {
    super();
    this.owner = owner;
    this.listener = listener;

    buildTree();
    if (c != null) {
      selectItem(c);
    }
    tree.setBackground(PanelFormatter.backgroundColor);
    setViewportView(tree);
  }

  private void buildTree() {
    // The root is looked up with a null key. It must exist, because its key and attachment are
    // used directly.
    Category root = (Category)Registry.categories.find(1, (Object)null);
    DefaultMutableTreeNode top = new DefaultMutableTreeNode(root);
    root.attachment = top;
    addChildren(root.key, top);
    
    tree = new JTree(top);
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    
    ImageIcon imageLeaf = loadIcon("images/klappaauf_all_15.png");
    ImageIcon imageOpen = loadIcon("images/klappazu_all_15.png");

    NodeRenderer renderer = new NodeRenderer(this);

    renderer.setLeafIcon(imageLeaf);
    renderer.setOpenIcon(imageLeaf);
    renderer.setClosedIcon(imageOpen);
    renderer.setBackgroundNonSelectionColor(PanelFormatter.backgroundColor);
    renderer.setBackgroundSelectionColor(PanelFormatter.headerColor);
    tree.setCellRenderer(renderer);
    tree.setBackground(PanelFormatter.backgroundColor);

    tree.addTreeSelectionListener(this);
    tree.addMouseListener(mouseListener);
    tree.addTreeExpansionListener(this);
    // getRowCount grows as rows expand, so the loop also reaches the children of rows it has just
    // expanded and restores each category's saved state.
    for (int ix = 0; ix < tree.getRowCount(); ix++) {
      Category cat = (Category)((DefaultMutableTreeNode)tree.getPathForRow(ix).getLastPathComponent()).getUserObject();
      if (cat.isActive())
        tree.expandRow(ix);
      else
        tree.collapseRow(ix);
    }
    // Selects the root so that a selection exists even when no category is requested. The
    // constructor and reload then select the requested one.
    selectItem(root);
  }

  private ImageIcon loadIcon(String id) {
    URL imageURL = TreePanel.class.getResource(id);
    // A missing icon resource is reported through the owner's diagnostics abort.
    if (imageURL == null) {
      owner.log.abort("Icon file not found in " + id);
    }
    return new ImageIcon(imageURL);
  }

  void reload(Category c) {
    buildTree();
    setViewportView(tree);
    selectItem(c);
    revalidate();
    repaint();
  }

  @Override
  public void valueChanged(TreeSelectionEvent e) {
    // Ignores events that leave nothing selected, so selectedItem keeps the last category.
    selected = tree.getLastSelectedPathComponent();
    if (selected == null) {
      return;
    }
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)selected;
    selectedItem = (Category)node.getUserObject();
  }

  @Override
  public void treeCollapsed(TreeExpansionEvent event) {
    // The expansion state is stored on the category so buildTree can restore it after a reload.
    Category c = (Category)((DefaultMutableTreeNode)event.getPath().getLastPathComponent()).getUserObject();
    c.setActive(false);
  }

  @Override
  public void treeExpanded(TreeExpansionEvent event) {
    Category c = (Category)((DefaultMutableTreeNode)event.getPath().getLastPathComponent()).getUserObject();
    c.setActive(true);
  }

  public void selectItem(Category target) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)target.attachment;
    TreeNode[] path = node.getPath();

    tree.setSelectionPath(new TreePath(path));
    // Scrolls so the selected row sits about mid-view. For row 50 of 200, a scroll maximum of 4000
    // and 400 visible: 0.25 times 4000 is 1000, minus 200 gives 800. The value is then clamped to
    // the range 0 to maximum minus visible.
    float ratio = (float)tree.getLeadSelectionRow()/(float)tree.getRowCount();
    JScrollBar scroll = getVerticalScrollBar();
    int visible = scroll.getVisibleAmount();
    int extent = scroll.getMaximum();
    int value = (int)(ratio*extent) - (int)(visible/2);
    if (value < 0) {
      value = 0;
    }
    else if (value > extent - visible) {
      value = extent - visible;
    }
    scroll.setValue(value);
    selectedItem = target;
  }

  private void addChildren(String parent, DefaultMutableTreeNode node) {
    SearchCursor cursor = new SearchCursor();
    boolean currentFlag = false;

    // Scans the parent's children twice: the first pass adds those whose flagged is true, the
    // second those whose flagged is false, so flagged children come first. Each added child
    // recurses for its own children and records its node in attachment.
    for (int kx = 0; kx < 2; kx++) {
      Category c1 = (Category)Registry.categories.searchFirst(1, cursor, parent);
      currentFlag = !currentFlag;
      for (; c1 != null; c1 = (Category)Registry.categories.next(cursor)) {
        if (c1.flagged == currentFlag) {
          DefaultMutableTreeNode node2 = new DefaultMutableTreeNode(c1);
          c1.attachment = node2;
          if (node != null) {
            node.add(node2);
          }
          addChildren(c1.key, node2);
        }
      }
    }
  }

  Category getSelected() {
    return selectedItem;
  }

  void expandAncestors(Category c) {
    // Clears the active flag on every category. It then repeatedly looks up the category keyed by
    // the current one's name and marks each one found active, stopping at a category whose name is
    // null; c itself is not marked.
    SearchCursor cursor = new SearchCursor();
    for (Category c1 = (Category)Registry.categories.startScan(0, cursor); c1 != null; c1 = (Category)Registry.categories.next(cursor)) {
      c1.setActive(false);
    }
    Category c1 = c;
    while (c1.name != null) {
      c1 = (Category)Registry.categories.findRequired(0, c1.name);
      c1.setActive(true);
    }
  }
}
