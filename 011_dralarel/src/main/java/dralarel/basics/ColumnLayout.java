package dralarel.basics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Places components in rows on fixed column positions (pixel offsets from the left margin). A row
 * is as high as its highest component, and at least the given row height; applyTo
 * puts the collected rows into a container. Without column positions, place puts components at
 * places given in percent of the container, which they keep when it is resized.
 */
public class ColumnLayout {
	private int[] columns;
	private final int rowHeight;
	private int left;
	private int top;
	private final Vector<Component> components = new Vector<Component>();
	private final Vector<int[]> places = new Vector<int[]>();
	private final Vector<Component> proportional = new Vector<Component>();
	private final Vector<int[]> percents = new Vector<int[]>();
	private int row;
	private int column;
	private int y;
	private int height;
	private int width;
	private int shift;
	private int right;

	public ColumnLayout(int[] columns, int rowHeight) {
		this.columns = columns;
		this.rowHeight = rowHeight;
	}

	/** A layout of proportional placements only (see the add with a size in percent). */
	public ColumnLayout() {
		this(new int[] { 0 }, -1);
	}

	/** Sets the column positions and gives the ones set before. */
	public int[] setColumns(int[] columns) {
		int[] old = this.columns;
		this.columns = columns;
		return old;
	}

	/** The left and top margins. */
	public void setMargins(int left, int top) {
		this.left = left;
		this.top = top;
	}

	/** Adds the component in the next column of the row. */
	public void add(Component component) {
		add(component, column);
	}

	/** Adds a label in the next column of the row. */
	public void add(String text) {
		add(new JLabel(text));
	}

	/** Adds the component in the given column of the row. */
	public void add(Component component, int index) {
		int x = shift + columns[Math.min(index, columns.length - 1)];
		Dimension size = component.getPreferredSize();
		right = x + size.width;
		components.add(component);
		places.add(new int[] { x, y, size.width, size.height, row, Math.min(index, columns.length - 1) });
		height = Math.max(height, Math.max(rowHeight, size.height));
		width = Math.max(width, x + size.width);
		column = index + 1;
	}

	/** Adds a text field in the given column, ending at the next column when justify is not 1,
	 * and not to the left of the end of the component before it in the row. */
	public void addAligned(JTextField field, int index, int justify) {
		field.setHorizontalAlignment(justify == 1 ? JTextField.LEFT : JTextField.RIGHT);
		int from = shift;
		if (justify != 1 && index + 1 < columns.length) {
			shift += columns[index + 1] - columns[index] - field.getPreferredSize().width;
			if (column > 0)   // not over the component before it in the row
				shift = Math.max(shift, right - columns[index]);
		}
		add(field, index);
		shift = from;
	}

	/** The width from the given column to the last column position, less the given amount. */
	public int getAvailableWidth(int index, int less) {
		return Math.max(columns[columns.length - 1] - columns[Math.min(index, columns.length - 1)] - less, 50);
	}

	/** Starts a new row below the current one. */
	public void nextRow() {
		nextRow(0);
	}

	/** Starts a new row, the given number of pixels below the current one. */
	public void nextRow(int gap) {
		y += height + gap;
		height = 0;
		column = 0;
		shift = 0;
		row++;
	}

	/**
	 * Places the component at x, y (in percent of the container) with the given size in percent;
	 * the other arguments (minimum size, insets, fill, scaling) keep their defaults here.
	 */
	public void add(Component component, int x, int y, Dimension size, Dimension minimum, Dimension insets, int fill,
			boolean scaled) {
		proportional.add(component);
		percents.add(new int[] { x, y, size.width, size.height });
	}

	/** Leaves the given number of columns of the row empty; skipping past the last column ends the row. */
	public void skip(int count) {
		column += count;
		if (columns != null && column >= columns.length)
			nextRow();
	}

	/** Goes on to the right of the row's last component: the column positions count from there. */
	public void nextColumn() {
		shift = right + 10;
	}

	/** The number of components placed so far. */
	public int cellCount() {
		return components.size();
	}

	public Component component(int index) {
		return components.get(index);
	}

	/** Gives the components placed in the column, from the given row on, the colour. */
	public void setColumnColor(int index, int fromRow, Color color) {
		for (int i = 0; i < components.size(); i++)
			if (places.get(i)[5] == Math.min(index, columns.length - 1) && places.get(i)[4] >= fromRow)
				components.get(i).setForeground(color);
	}

	public Dimension preferredSize() {
		return new Dimension(left + width + 10, top + y + height + 10);
	}

	/** Puts the components into the container at their places. */
	public void applyTo(Container container) {
		if (!proportional.isEmpty()) {
			for (Component c : proportional)
				container.add(c);
			container.setLayout(new LayoutManager() {
				public void addLayoutComponent(String name, Component comp) {
				}

				public void removeLayoutComponent(Component comp) {
				}

				public Dimension preferredLayoutSize(Container parent) {
					return parent.getSize();
				}

				public Dimension minimumLayoutSize(Container parent) {
					return new Dimension(0, 0);
				}

				public void layoutContainer(Container parent) {
					int w = parent.getWidth(), h = parent.getHeight();
					for (int i = 0; i < proportional.size(); i++) {
						int[] p = percents.get(i);
						proportional.get(i).setBounds(w * p[0] / 100, h * p[1] / 100, w * p[2] / 100, h * p[3] / 100);
					}
				}
			});
			return;
		}
		container.setLayout(null);
		for (int i = 0; i < components.size(); i++) {
			int[] p = places.get(i);
			Component c = components.get(i);
			container.add(c);
			c.setBounds(left + p[0], top + p[1], p[2], p[3]);
		}
		container.setPreferredSize(preferredSize());
	}
}
