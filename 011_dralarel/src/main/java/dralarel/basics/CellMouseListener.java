package dralarel.basics;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

/**
 * Instances of this class handle mouse clicks on the cells of an entry list. A
 * single click with the first mouse button selects the cell and sends its item
 * to the list's target handler. With the shift key held, the selection is
 * extended from the anchor cell; with other modifiers the cell is toggled in
 * the selection. A click with the third mouse button shows a pop-up menu.
 * 
 * Clicks on cells without a value are ignored.
 */
class CellMouseListener extends MouseAdapter
{
	/**
	 * The list we listen on.
	 */
	final EntryList board;

	/**
	 * Creates a new mouse listener for the given list.
	 */
	
	CellMouseListener(EntryList aBoard)
	{
		board = aBoard;
	}

	/**
	 * Processes a mouse button click on one of the list cells. It resolves the
	 * button and the (possible) modifier and reacts accordingly. If the cell is
	 * empty, it does nothing.
	 * 
	 * @param evt the mouse event.
	 */
	
	public void mouseClicked(MouseEvent evt)
	{
		// Any click count other than 1 is ignored, so a double click does not send the item twice
		// or show a second menu.
		int clkCount = evt.getClickCount();

		if(clkCount == 1) // only one click is active
		{
			Cell cell = (Cell) evt.getComponent();
			if(cell.getValue() == null)
				return; // ignore empty cells

			if(evt.getButton() == MouseEvent.BUTTON1)
			{
				// getModifiersEx reports buttons and keys held during the click. Only an exact 0
				// counts as a plain click and only an exact SHIFT_DOWN_MASK as a range extension;
				// any other combination falls through to the toggle branches.
				int info = evt.getModifiersEx();

				if(info == 0) // this is a simple click
				{
					// This resets the selection to the specified cell
					board.clearSelection();
					board.anchor = cell;
					board.selected.add(cell);

					String item = cell.getItemName();
					int def = cell.getColumn();

					// A non-negative defaultColumn overrides the clicked column, so the handler is
					// told one fixed column wherever the row was clicked.
					if(((EntryList) board).defaultColumn >= 0)
						def = ((EntryList) board).defaultColumn;

					cell.setBackground(((EntryList) board).selectedBackground);
					((EntryList) board).target.dispatch(def, item, cell.getValue(), board.context);
				}
				else if(info == InputEvent.SHIFT_DOWN_MASK)
				{
					// must have an anchor to extend the selection
					if(board.anchor != null)
					{
						// clearSelection may reset the anchor, so it is saved first and put back
						// afterwards.
						Cell anchor = board.anchor;
						board.clearSelection();
						board.anchor = anchor;

						// Select all cells between the anchor and the clicked cell
						int col = cell.getColumn();
						int ancc = board.anchor.getColumn();

						// This swaps the two column values without a temporary, so the loop always
						// runs upward. Example: with ancc 5 and col 2, ancc becomes 7, col becomes
						// 5, and ancc ends at 2.
						if(ancc > col)
						{
							ancc = ancc + col;
							col = ancc - col;
							ancc = ancc - col;
						}

						// Both ends are included, and the anchor is selected again as part of the
						// range.
						for(int i = ancc; i <= col; i++)
						{
							board.cells[i].setBackground(((EntryList) board).selectedBackground);
							board.selected.add(board.cells[i]);
						}
					}
				}
				else if(board.selected.contains(cell))
				{
					// toggle pick for one cell
					if(cell != board.anchor)
					{
						board.selected.remove(cell);
						cell.setBackground(((EntryList) board).normalBackground);
					}
				}
				else
				{
					// toggle for one cell - add and mark as selected
					board.selected.add(cell);
					cell.setBackground(((EntryList) board).selectedBackground);
				}
			}
			else if(evt.getButton() == MouseEvent.BUTTON3)
			{
				// only if cell is not yet in the selection
				if(!board.selected.contains(cell))
				{
					board.clearSelection();
					board.anchor = cell;
					board.selected.add(cell);

					String item = cell.getItemName();
					int col = cell.getColumn();

					cell.setBackground(((EntryList) board).selectedBackground);
				}

				MenuSpec spec = board.menuFor(cell);
				// If menuFor returns null, no menu is shown, but a selection change made above is
				// kept.
				if(spec != null)
				{
					JPopupMenu menu = new JPopupMenu();
					
					menu.setBackground(Color.cyan);
					menu.setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));

					for(int i = 0; i < spec.actions.length; i++)
					{
						ActionMenuItem mi = new ActionMenuItem(spec.labels[i], cell
								.getItemName(), spec.actions[i], ((EntryList) board).target,
								board.context);

						// Every menu item carries the clicked cell's value, even when several
						// cells are selected.
						mi.setValue(cell.getValue());
						mi.setBackground(Color.cyan);
						menu.add(mi);
					}
					menu.show(cell, evt.getX(), evt.getY());
				}
			}
		}

	}
}
