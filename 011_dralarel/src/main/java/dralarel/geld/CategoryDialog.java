/*
 * Lets the user add a category to the pending list of the category filter that owns this dialog.
 * Before commit runs, a caller sets the category with setCategory. Commit reads check box row 0 as
 * the include-children flag and row 1 as negation, then calls owner.load so the list is shown
 * again with the new entry.
 */
package dralarel.geld;

import dralarel.basics.Callback;
import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;

public class CategoryDialog extends Dialog {
  private Category category = null;
  /**
   * This is the listener that final results are forwarded to. CategoryFilter.load sets it after
   * construction; the constructor does not.
   */
  DialogListener callback = null;

  final CategoryFilter owner;

  CategoryDialog(CategoryFilter owner,
                 String[] entries, String[] buttons, int[] exits,
                 String title, String header, DialogListener callback, Callback context) {
    super(entries, buttons, exits,
          title, header, callback, context);
    this.owner = owner;
  }

  public void setCategory(Category cat) {
    this.category = cat;
  }

  Category getCategory() {
    return category;
  }

  void commit() {
    boolean flag = isChecked(0);

    category = getCategory();
    CategoryEntry entry = new CategoryEntry(owner);
    entry.category = category;
    entry.includeChildren = flag;
    owner.pendingCategories.add(entry);
    owner.negated = isChecked(1);
    owner.load(callback);
  }
}
