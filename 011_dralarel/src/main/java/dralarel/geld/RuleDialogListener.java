/*
 * Copies an accepted rule dialog (result 0) into the rule, creating a payee when the typed name
 * matches none. It stores the chosen category's key, saves the rule, and passes every result on to
 * the callback.
 */
package dralarel.geld;

import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.Task;

/**
 * An empty payee field leaves the old payee key unchanged, while targetKey is always replaced and
 * becomes null when no category was chosen.
 */
class RuleDialogListener implements DialogListener { final ReplacementRule rule; Task callback; Category category; PayeeList records; RuleDialogListener (ReplacementRule rule, Task cb, PayeeList recs, Category cat) { this.rule = rule; callback = cb; category = cat; records = recs; } @Override public void onResult (int result, Dialog dialog) { if (result == 0) { rule.searchText = dialog.getText(0); rule.scope = dialog.getInt(1); String payeeName = dialog.getText(2); rule.note = dialog.getText(4); rule.includeSearchText = dialog.isChecked(5); rule.includeReplaceText = dialog.isChecked(6); if (payeeName != null) { Payee payee = (Payee)records.find(1, payeeName); if (payee == null) { payee = new Payee(); payee.name = payeeName; records.add(payee); } rule.categoryKey = payee.key; } rule.targetKey = rule.category == null ? null : rule.category.key; rule.save(); } callback.run(result); } }
