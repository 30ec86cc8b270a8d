package dralarel.general;

import java.util.Arrays;
import java.util.Vector;

import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.Diagnostics;
import dralarel.basics.IdFormat;
import dralarel.basics.IdGenerator;
import dralarel.basics.SearchCursor;
import dralarel.basics.SortedIndexList;
import dralarel.basics.Task;

/**
 * The custom fields (attributes) that the records of one kind may carry, by name (key 0) and by
 * the name shown (key 1); open adds one, remove edits or deletes one.
 */
public class Option extends SortedIndexList<PostingType> {
	protected Diagnostics log = new Diagnostics("Option");
	private final String title;

	public Option(String title) {
		super(10, new int[] { 1, 1 });
		this.title = title;
	}

	/** Lets the user add a field; the task runs with the dialog's result. */
	public void open(Task next) {
		runTask(next);
	}

	/**
	 * Lets the user pick a field to rename (button 0) or delete (button 1); a deletion ends with
	 * the task run with 1 and the deleted field as its user data.
	 */
	public void remove(Task next) {
		Vector<PostingType> fields = new Vector<PostingType>();
		Vector<String> names = new Vector<String>();
		SearchCursor cursor = new SearchCursor();
		for (PostingType field = startScan(1, cursor); field != null; field = next(cursor)) {
			fields.add(field);
			names.add(field.displayName);
		}
		FieldUpdateHandler handler = new FieldUpdateHandler(this, 2, null, next);
		handler.setUserData(fields);
		Dialog dialog = new Dialog(new String[] { null }, Localizer.getList(new String[] { "Rename", "Umbenennen" },
				new String[] { "Delete", "Löschen" }, Localizer.CANCEL_BUTTON), null, title, null, handler, next.getListener());
		dialog.setChoices(0, names.toArray(new String[0]), 0, null);
		dialog.show();
	}

	/** Asks for the name and kind of a new field and adds it; the task runs with the result. */
	void runTask(final Task next) {
		Dialog dialog = new Dialog(new String[] { Localizer.localize("Name", "Name"), Localizer.localize("Kind", "Art") },
				Localizer.getList(Localizer.OK_BUTTON, Localizer.CANCEL_BUTTON), null, title, null, new DialogListener() {
					@Override
					public void onResult(int result, Dialog d) {
						if (result == 0 && d.getText(0) != null && find(1, d.getText(0)) == null) {
							add(new PostingType(PostingType.keys.nextId(), d.getText(0), d.getInt(1)));
							markChanged();
						}
						next.run(result);
					}
				}, next.getListener());
		dialog.addField(0);
		dialog.setChoices(1, Localizer.getList(new String[] { "Text", "Text" }, new String[] { "Date", "Datum" },
				new String[] { "Lines of text", "Textzeilen" }, new String[] { "Range", "Bereich" }), 0, null);
		dialog.show();
	}

	/**
	 * Adds a field of the program's own, which the user can't delete: key "KXX-" and the number, the
	 * kind of value, its name in each language, and the values it offers (may be null).
	 */
	public PostingType addType(int number, int kind, String[] names, String[] values) {
		PostingType type = new PostingType(IdFormat.build("KXX-", number), Localizer.get(names), kind);
		type.deletable = false;
		if (values != null)
			type.values.addAll(Arrays.asList(values));
		add(type);
		return type;
	}

	/** Deletes the field from the list. */
	void removeField(PostingType field) {
		delete(field);
	}

	@Override
	public String toString() {
		return title;
	}

	@Override
	protected PostingType createItem() {
		return new PostingType();
	}

	@Override
	protected IdGenerator getKeyRegistry() {
		return PostingType.keys;
	}

	@Override
	protected int getVersion() {
		return 1;
	}
}
