/*
 * Walks Registry.schedules with one cursor and repairs each schedule. It drops obsolete
 * attributes, clears currency references that are not found, and moves entries with missing
 * categories to a default category. Each repair is logged and saved. start must run before check,
 * since it sets the cursor, the default target and the confirmation listener. When performUpdate
 * is true, check pauses after each repair and resumes later.
 */
package dralarel.geld;

import dralarel.basics.SearchCursor;
import dralarel.basics.Task;

// Checks the scheduled transactions for references to entries which no longer exist
class ReferenceChecker implements CheckTask {
	private ScheduledTransaction current;

	private SearchCursor cursor;
	
	private ConfirmationListener callback;
	
	private Task doneTask;

	/**
	 * The category found on index 1 with a null key, used for every entry whose category is
	 * missing.
	 */
	private Category defaultTarget;

	final PostingProcessor owner;
	
	ReferenceChecker(PostingProcessor owner) {
		this.owner = owner;
	}
	
	@Override
	public void start(Task doneTask) {
		this.doneTask = doneTask;
		defaultTarget = (Category)Registry.categories.find(
				1, (Object) null);
		cursor = new SearchCursor();
		current = (ScheduledTransaction)Registry.schedules.startScan(
				0, cursor);
		callback = new ConfirmationListener(owner, this);
		check(true);
	}

	/**
	 * When performUpdate is true, the method returns after showing one confirmation without
	 * advancing current. The next call therefore rechecks the same schedule, where the fixes
	 * already applied no longer trigger. When performUpdate is false, all repairs are only logged
	 * and saved.
	 */
	@Override
	public void check(boolean performUpdate) {
		while (current != null) {
			// Remove obsolete attributes
			int removed = current.settings.filterFields(
					ScheduledTransaction.registry);
			if (removed > 0) {
				// Adds the number of removed attributes to the processor's total.
				owner.processedTotal += removed;
				String text = MessageBundle.get(
						MessageBundle.attributesRemovedWarning, Integer.toString(removed), current.toString());
				owner.writeLog(text);
				current.save();
				if (performUpdate) {
					owner.showConfirmation(text, callback);
					return;
				}
			}

			// Clear currency references not found in registry
			for (int i = 0; i < current.entries.length; i++) {
				if (current.entries[i].currency!=null) {
					Currency currency = (Currency)Registry.currencies.find(0, current.entries[i].currency);
					if (currency==null) {
						current.entries[i].currency = null;
						String text = MessageBundle.get(
								MessageBundle.foreignCurrencyUsedDeleted, current.toString());
						owner.writeLog(text);
						current.save();
						if (performUpdate) {
							owner.showConfirmation(text, callback);
							return;
						}
					}
				}
				// Change category usages from not found in registry to default
				if (current.entries[i].isCategory) {
					Category cat = (Category)Registry.categories.find(0, current.entries[i].target);
					if (cat == null) {
						// Depends on defaultTarget having been found in start, since its key is
						// read here.
						current.entries[i].target = defaultTarget.key;
						String text = MessageBundle.get(
								MessageBundle.categoryDeletedWarning, current.toString());
						owner.writeLog(text);
						current.save();
						if (performUpdate) {
							owner.showConfirmation(text, callback);
							return;
						}
					}
				}
			}
			current = (ScheduledTransaction)Registry.schedules.next(cursor);			
		}
		// When everything is done call the next step
		doneTask.run(0);
	}
}
