/*
 * Filters transactions by category. A transaction matches when any of its splits targets a listed
 * category, or a descendant of one when that entry includes children, and the result is inverted
 * when negated is set. Edits go through a working copy, pendingCategories: load builds it from the
 * committed list, the dialog's commit adds entries, and onResult removes the checked ones.
 * collectInput then promotes the working copy to the committed list and clears it. The committed
 * list is written as a count followed by key and flag pairs, and readFrom reads it back in the
 * same order.
 */
package dralarel.geld;

import java.util.ListIterator;
import java.util.Objects;
import java.util.Vector;

import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.general.FilterItem;

class CategoryFilter extends FilterItem<Transaction> implements DialogListener {
  private boolean enabled2 = true;
  private Vector<CategoryEntry> categories;
  /**
   * Working copy used while the dialog is open; null means no edit is in progress.
   */
  Vector<CategoryEntry> pendingCategories = null;

  final FilterDialog owner3;

  CategoryFilter(FilterDialog owner) {
    super(owner);
    this.owner3 = owner;
    sequence = 1;
    type = 3;
	categories = new Vector<CategoryEntry>(5);
  }

  @Override
  protected void load(DialogListener callback) {
    // Copies entries one by one into a new vector, so removals from the working copy leave the
    // committed list untouched until collectInput replaces it.
    if (pendingCategories == null) {
      pendingCategories = new Vector<CategoryEntry>(5);
      ListIterator<CategoryEntry> iter = categories.listIterator();
      while (iter.hasNext()) {
        pendingCategories.add((CategoryEntry)iter.next());
      }
    }

    String[] buttonNames;
    int n = 0;
    // The rows are the two check boxes, then, when entries exist, one heading row and one row per
    // entry. With three entries that gives 6 labels; with none, just 2.
    String[] labels = new String[pendingCategories.size() == 0 ? 2 : pendingCategories.size() + 3];
    labels[n++] = MessageBundle.get(MessageBundle.INCLUDE_CHILDREN_LABEL);
    labels[n++] = MessageBundle.get(MessageBundle.NEGATE_LABEL);
    if (pendingCategories.size() != 0) {
      labels[n++] = null;
      ListIterator<CategoryEntry> iter = pendingCategories.listIterator();
      while (iter.hasNext()) {
        CategoryEntry entry = (CategoryEntry)iter.next();
        labels[n++] = entry.category.fullPath(Registry.categories) + (entry.includeChildren ? " / *" : "");
      }
    }
    // When n is above 2, at least one entry is listed, so an Apply button is offered between Add
    // and Cancel.
    if (n > 2) {
      buttonNames = new String[] {
              MessageBundle.get(MessageBundle.ADD_BUTTON),
              MessageBundle.get(MessageBundle.APPLY_BUTTON),
              MessageBundle.get(MessageBundle.BUTTON_CANCEL)
      };
    }
    else {
      buttonNames = new String[] {
              MessageBundle.get(MessageBundle.ADD_BUTTON),
              MessageBundle.get(MessageBundle.BUTTON_CANCEL)
      };
    }

    CategoryDialog dialog = new CategoryDialog(this,
                                               labels,
                                               buttonNames,
                                               null,
                                               MessageBundle.get(MessageBundle.CATEGORY_FILTER_TITLE),
                                               null,
                                               this, owner3.context);

    // Stored on the dialog so that onResult and CategoryDialog.commit can forward the outcome to
    // the caller's listener.
    dialog.callback = callback;
    if (n > 2) {
      // Row 2 becomes the heading. Entry rows from 3 onward start unchecked, because a checked
      // entry row is removed in onResult.
      dialog.setText(2, MessageBundle.get(MessageBundle.SELECTED_CATEGORIES_LABEL), 1);
      for (int kx = 3; kx < n; kx++) {
        dialog.setChecked(kx, false);
      }
    }
    // Include-children starts checked and negation starts unchecked every time the dialog is
    // shown.
    dialog.setChecked(0, true);
    dialog.setChecked(1, false);

    dialog.show();
  }

  @Override
  public void onResult(int button, Dialog dialog) {
    // A result of -1 goes straight to the caller's listener and leaves the working copy as it was.
    if (button == -1) {
      ((CategoryDialog)dialog).callback.onResult(-1, dialog);
    }
    else {

      if (pendingCategories.size() > 0) {
        // Walks backwards so that removing an element does not shift indexes still to be checked.
        // Entry kx sits on dialog row kx + 3.
        for (int kx = pendingCategories.size() - 1; kx >= 0; kx--) {
          if (dialog.isChecked(kx + 3)) {
            pendingCategories.removeElementAt(kx);
          }
        }
      }
      // Button 0, the first button (Add), dispatches code 91 through the ledger menu and keeps the
      // working copy pending. Any other button reports 0 to the caller's listener when entries
      // remain; otherwise it reopens the dialog.
      if (button == 0) {
        owner3.source.dispatch(91, null, dialog, owner3.context);
      }
      else {
        if (pendingCategories.size() > 0) {
          ((CategoryDialog)dialog).callback.onResult(0, dialog);
        }
        else {
          load(((CategoryDialog)dialog).callback);
        }
      }
    }
  }

  @Override
  protected String collectInput(Dialog dialog) {
    String error = null;

    // Commits only a non-empty working copy, takes negated from row 1 again, and nulls
    // pendingCategories so the next load copies from the new list. An empty copy goes to the
    // diagnostics abort instead. Both branches return null.
    if (pendingCategories.size() > 0) {
      negated = dialog.isChecked(1);
      categories = pendingCategories;
      pendingCategories = null;
    }
    else {
      owner3.log3.abort("Invalid: no categories selected");
    }
    return error;
  }

  @Override
  protected boolean matches(Transaction item) {
    boolean match = false;

    // Only splits with a negative targetIndex are read as category splits. Since match is never
    // reset, one matching split is enough; the break only ends the scan over entries for that
    // split.
    for (Split split : item.splits) {
      if (split.targetIndex < 0) {
        Category current = (Category)split.target;
        ListIterator<CategoryEntry> iter = categories.listIterator();
        while (iter.hasNext()) {
          CategoryEntry entry = (CategoryEntry)iter.next();
          if (entry.includeChildren) {
            // A containsNode result of zero or more is taken as current lying under
            // entry.category. Plain entries need equality through Objects.equals, which accepts
            // nulls.
            if (Registry.categories.containsNode(entry.category, current) >= 0) {
              match = true;
              break;
            }
          }
          else {
            if (Objects.equals(entry.category, current)) {
              match = true;
              break;
            }
          }
        }
      }
    }
    // Negation is applied after all splits are checked, so a transaction with no category split
    // matches only when negated is set.
    if (negated) {
      match = !match;
    }
    return match;
  }

  @Override
  protected boolean isEditable() {
    // Drops entries whose key no longer resolves in the registry, walking backwards so removals
    // keep the remaining indexes valid. The filter stays editable only if at least one entry
    // survives.
    for (int kx = categories.size() - 1; kx >= 0; kx--) {
      CategoryEntry entry = (CategoryEntry)categories.elementAt(kx);
      if (Registry.categories.find(0, entry.category.key) == null) {
        categories.remove(kx);
      }
    }
    return categories.size() > 0;
  }

  /**
   * Applies the same test as matches to a single category instead of a transaction's splits.
   * FilterDialog.accepts calls it for each category filter.
   */
  boolean matchesCategory(Category current) {
    boolean match = false;

    ListIterator<CategoryEntry> iter = categories.listIterator();
    while (iter.hasNext()) {
      CategoryEntry entry = (CategoryEntry)iter.next();
      if (entry.includeChildren) {
        if (Registry.categories.containsNode(entry.category, current) >= 0) {
          match = true;
          break;
        }
      }
      else {
        if (Objects.equals(entry.category, current)) {
          match = true;
          break;
        }
      }
    }
    if (negated) {
      match = !match;
    }
    return match;
  }

  @Override
  protected String getLabel() {
    String label = null;
    ListIterator<CategoryEntry> iter;

    iter = categories.listIterator();
    while (iter.hasNext()) {
      CategoryEntry entry = (CategoryEntry)iter.next();
      // Joins the entry paths with " : " and appends " / *" to entries that include children. For
      // example, entries A and B (with children) give "A : B / *". An empty list returns null.
      label = (label != null ? label + " : " : "") + entry.category.fullPath(Registry.categories);
      if (entry.includeChildren) {
        label += " / *";
      }
    }
    return label;
  }

  @Override
  protected String serialiseExtra(String delim) {
    // Writes the entry count, then each key and its include flag; readFrom expects exactly this
    // order.
    String stub = categories.size() + delim;
    for (int kx = 0; kx < categories.size(); kx++) {
      stub += CsvTokenizer.writeString(delim, categories.elementAt(kx).category.key);
      stub += CsvTokenizer.writeBoolean(delim, categories.elementAt(kx).includeChildren);
    }
    return stub;
  }

  @Override
  protected void readFrom(CsvTokenizer tokeniser, int field) throws CsvException {
    // Reads every key and flag pair even when a key no longer resolves, which keeps the tokenizer
    // aligned with the written pairs. Only entries whose category is found are kept.
    int count = tokeniser.readInt();
    categories.clear();
    for (int kx = 0; kx < count; kx++) {
      Category cat = (Category)Registry.categories.find(0, tokeniser.readString());
      boolean b = tokeniser.readBoolean();
      if (cat != null) {
        CategoryEntry categoryEntry = new CategoryEntry(this);
        categoryEntry.category = cat;
        categoryEntry.includeChildren = b;
        categories.add(categoryEntry);
      }
    }
  }
}
