/*
 * Shows a category management window with a SearchPanel list in a scroll pane above a TreePanel
 * editor, both placed through one ColumnLayout. A Categories menu is built from six localized
 * labels paired with numeric ids and handed to a MainMenuBar together with the Callback helper.
 * The frame's position comes from the bounds stored in the program registry under window index 7.
 * Other code talks to it through put: selector 0 reselects the fallback category and selector 36
 * reselects a category by name. selectCategory refreshes both the editor and the list, while
 * showCategory reloads only the editor.
 */
package dralarel.geld;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import dralarel.basics.Callback;
import dralarel.basics.Diagnostics;
import dralarel.basics.ColumnLayout;
import dralarel.general.KeyValueStore;
import dralarel.general.WindowBounds;

public class CategoryFrame extends JFrame implements KeyValueStore {
  Diagnostics log = new Diagnostics("Category panel");
  LedgerMenu owner;
  Callback helper;

  private TreePanel editor;
  private SearchPanel listPanel;
  private Vector<Category> categories = null;

  public CategoryFrame(LedgerMenu owner, Category initial, Callback callback) {
    super();
    this.owner = owner;
    // A negative stored x is treated as having no saved position, so the frame opens at 300,300
    // with a size of 700 by 500.
    if (Registry.program.entries[getWindowIndex()].x < 0)
      setBounds(300, 300, 700, 500);
    else {
      WindowBounds b = Registry.program.entries[getWindowIndex()];
      setBounds(b.x, b.y, b.width, b.height);
    }
    // The close button does nothing by itself; the CloseListener added next decides what happens
    // on close.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new CloseListener(this));
    helper = new Callback(this);
    setTitle(Registry.program.getTitle() + " " + Registry.program.getProductName() + " - Category management");
    String[] text = new String[] { MessageBundle.get(MessageBundle.cut), MessageBundle.get(MessageBundle.paste),
        MessageBundle.get(MessageBundle.editEntry), MessageBundle.get(MessageBundle.deleteCategory),
        MessageBundle.get(MessageBundle.newEntry), MessageBundle.get(MessageBundle.findCategory) };
    // Each id pairs with the label at the same position in text, e.g. 95 with cut, 94 with
    // deleteCategory and 101 with findCategory.
    int[] ids = new int[] { 95, 96, 98, 94, 97, 101 };
    MainMenuBar menuBar = new MainMenuBar(owner, helper);
    menuBar.addMenuWithoutTarget("Categories", text, ids);
    menuBar.addHelpMenu(this);
    editor = new TreePanel(this, initial, owner, helper);
    listPanel = new SearchPanel(this, owner);
    JScrollPane scrollPane = new JScrollPane(listPanel);
    ColumnLayout layout = new ColumnLayout();
    layout.add(scrollPane, 0, 0, new Dimension(100, 10), new Dimension(100, 50), new Dimension(0, 0), 1, false);
    layout.add(editor, 0, 10, new Dimension(100, 90), new Dimension(50, 50), new Dimension(0, 0), 1, false);
    JPanel panel = new JPanel();
    layout.applyTo(panel);
    this.getContentPane().add(panel);
    setVisible(true);
  }

  @Override
  public int getWindowIndex() {
    return 7;
  }

  final void notifyOwner() {
    owner.dispatch(15, null, this, helper);
  }

  /**
   * Returns 0 for every key; the frame exposes no readable values through this interface.
   */
  @Override
  public int get(int key) {
    return 0;
  }

  @Override
  public void put(int selector, Object value) {
    switch (selector) {
      case 0:
        selectCategory(null);
        break;
      case 36:
        // The category is already deleted from the list when this arrives.
        Category toFind = (Category) value;
        // The lookup goes by name through key 0, so the entry that is currently in the registry
        // under that name gets selected, not the object that was passed in.
        Category toSelect = (Category) Registry.categories.findRequired(0, toFind.name);
        selectCategory(toSelect);
        break;
      default:
        break;
    }
  }

  /**
   * Returns four fixed values; they do not follow the window's actual bounds.
   */
  @Override
  public int[] keys() {
    return new int[] { 250, 250, 700, 500 };
  }

  public void selectCategory(Category category) {
    // A null category falls back to the registry entry found under key 1 with a null value.
    if (category == null) {
      category = (Category) Registry.categories.findRequired(1, (Object) null);
    }
    editor.reload(category);
    listPanel.refresh(category);
  }

  public Category getSelectedCategory() {
    return editor.getSelected();
  }

  /**
   * Unlike selectCategory, this leaves the list panel as it is.
   */
  public void showCategory(Category category) {
    if (category == null) {
      category = (Category) Registry.categories.findRequired(1, (Object) null);
    }
    editor.reload(category);
  }

  final void updateList(Category category) {
    listPanel.refresh(category);
  }

  void reset() {
  }

  /**
   * Expands the tree down to the selected category before reloading it; with no selection nothing
   * happens.
   */
  void refreshSelection() {
    Category source = editor.getSelected();
    if (source != null) {
      editor.expandAncestors(source);
      editor.reload(source);
    }
  }
}
