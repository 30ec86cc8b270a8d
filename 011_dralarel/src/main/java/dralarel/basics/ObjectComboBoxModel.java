package dralarel.basics;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * An instance of ObjectComboBoxModel provides the combo box model for objects
 * registered in a SortedIndexList instance. Each index list implementation will
 * have its own subclass based on this base class. Optionally, a blank item for
 * the null entry is placed in front of the list entries.
 * 
 * The order of entries within the combo box model is determined by the index
 * indicated in the list. The size of the list are the sizes provided by the
 * index, optionally extended by 1 if a blank item will be used.
 * 
 */
@SuppressWarnings("serial")
public abstract class ObjectComboBoxModel<T extends ListItem> extends AbstractListModel implements
		ComboBoxModel
{
	/**
	 * A logger instance for issuing messages.
	 */
	private Diagnostics log = new Diagnostics("KCBoxListModel");

	/**
	 * The column number in the source list that determines the object's order,
	 * and hence, the order within the combo box.
	 */
	protected int column = 0;

	/**
	 * The label selected in the control or null if no selection.
	 */
	private String selected = null;

	/**
	 * The storage list providing objects with the designated sort order.
	 */
	private SortedIndexList<T> source;

	/**
	 * An indicator flag whether a leading null entry is to be added.
	 */
	private boolean hasNullEntry = false;

	/**
	 * The callback handler for asynchronous updates.
	 */
	private Callback listener;

	/**
	 * Creates a new object combo box model with the given list to retrieve
	 * objects from.
	 * 
	 * @param aSource the object list
	 * @param useColumn the column that determines the order in the list.
	 * @param acceptNull if true, the null entry will generate a blank item.
	 */
	public ObjectComboBoxModel(SortedIndexList<T> aSource, int useColumn,
			boolean acceptNull)
	{
		this.source = aSource;
		hasNullEntry = acceptNull;
		column = useColumn;
	}

	/**
	 * Sets the asynchronous response callback handler to use.
	 * 
	 * @param aListener the callback handler.
	 */
	public void setListener(Callback aListener)
	{
		listener = aListener;
	}

	/**
	 * Sets the current selection, given by the label of an item.
	 */
	public void setSelectedItem(Object anItem)
	{
		// The cast means only String labels or null can be passed as the selection.
		selected = (String) anItem;
		fireContentsChanged(this, -1, -1);
	}

	/**
	 * Gets the label of the currently selected item.
	 * 
	 * @return the label or null if nothing is selected.
	 */
	public String getSelected()
	{
		return selected;
	}

	public int getSize()
	{
		// Size is the source size plus 1 when the blank entry is used, matching the index shift in
		// itemAt.
		int entries = source.size();
		if(hasNullEntry)
			entries = entries + 1;
		return entries;
	}

	/**
	 * Gets a flag whether a blank entry will be created.
	 * 
	 * @return true if there is a null item at the start of the list, false if
	 *         not.
	 */
	protected boolean hasNullItem()
	{
		return hasNullEntry;
	}

	/**
	 * Gets the label of the item at the specified index position.
	 * 
	 * @return the text of the label.
	 */
	public String labelAt(int index)
	{
		String def = null;
		ListItem obj = itemAt(index);

		// A null object, which comes from the blank entry, is shown with the shared empty-item
		// text.
		if(obj == null)
			def = Messages.get(Messages.EMPTY_ITEM);
		else
			def = label((T) obj);

		return def;
	}

	/**
	 * Gets the object represented by the given index position. Returns null for
	 * the blank item.
	 * 
	 * @param index the index position to return the object for.
	 */
	protected T itemAt(int index)
	{
		ListItem obj = null;
		// With the blank entry, index 0 maps to null and every later index is shifted down by one.
		// Example: index 3 reads source position 2.
		if(index == 0 && hasNullEntry)
		{
			obj = null;
		}
		else
		{
			int cpos = index;
			if(hasNullEntry)
				cpos = cpos - 1;
			obj = (T) source.get(column, cpos);
		}
		return (T) obj;
	}

	/**
	 * Gets an index value that can be used to select an entry given by anObject
	 * for the list model represented by this box model.
	 * 
	 * @param anObject the object value to return the index for.
	 */
	public int indexOf(Object anObject)
	{
		// The source index is shifted up by one when the blank entry is used, matching itemAt.
		int pos = source.indexOf(column, anObject);
		if(hasNullEntry && pos >= 0)
			pos = pos + 1;
		return pos;

	}

	/**
	 * Applies a list model update. This creates an update task for the given
	 * combo box and hands it to rejectUpdate().
	 * 
	 * @param combo the combo box control.
	 */

	public void applyUpdate(ObjectComboBox combo)
	{
		SelectionUpdate task = new SelectionUpdate(this, combo);
		task.setListener(listener);
		// The task is built with the listener before it is handed on. A subclass that accepts
		// updates overrides rejectUpdate to run it.
		rejectUpdate(task);
	}

	/**
	 * Handles a list update task. This default implementation does not allow
	 * updates; it logs an error message and returns.
	 */

	protected void rejectUpdate(Task task)
	{
		log.abort("Illegal list update call");
	}

	/**
	 * Makes the notification of added entries available to the update task.
	 */
	@Override
	protected void fireIntervalAdded(Object source, int index0, int index1)
	{
		// This override only widens access so that SelectionUpdate, in the same package, can call
		// the protected method.
		super.fireIntervalAdded(source, index0, index1);
	}

	// -----------------------------------------------------------------------------------------------
	// Abstract methods to be implemented by subclasses.

	/**
	 * Gets the label for the specified object.
	 * 
	 * @param object the object to translate into a character representation.
	 */
	protected abstract String label(T object);

	// -----------------------------------------------------------------------------------------------
	// Inherited from interface ComboBoxModel
	/**
	 * Returns the label to display.
	 */
	public Object getElementAt(int index)
	{
		return labelAt(index);
	}

	/**
	 * Returns the label currently selected.
	 */
	public Object getSelectedItem()
	{
		return getSelected();
	}
}
