package dralarel.basics;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * A form dialog: one row for each label (a null label gives a row without one), each row holding
 * the field that a builder puts there (a row without one gets a text entry), and a button for each
 * non-null button text. A button passes its index to the listener; the last of two or more buttons,
 * a Cancel button and closing the window pass -1; Enter in a text entry passes 0.
 */
public class Dialog {
	protected final JDialog window;
	private final String[] labels;
	private final JComponent[] fields;
	private final int[][] values;
	private final JButton[] buttons;
	private final DialogListener listener;
	private final Callback owner;
	private int[] widths;
	private int[] result;
	private int focus = -1;
	private final Object[][] objects;
	private final boolean[] required;
	private JPanel form;

	public Dialog(String[] labels, String[] buttonTexts, int[] sizes, String title, String help,
			DialogListener listener, Callback owner) {
		this.labels = labels;
		this.listener = listener;
		this.owner = owner;
		widths = sizes;
		fields = new JComponent[labels.length];
		values = new int[labels.length][];
		objects = new Object[labels.length][];
		required = new boolean[labels.length];
		window = new JDialog(owner == null ? null : owner.getFrame(), title);
		window.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close(-1);
			}
		});
		buttons = new JButton[buttonTexts == null ? 0 : buttonTexts.length];
		JPanel row = new JPanel();
		for (int i = 0; i < buttons.length; i++)
			if (buttonTexts[i] != null) {
				// The last of two or more buttons, and a Cancel button, cancel like closing the window.
				final int index = row.getComponentCount() > 0 && isLast(buttonTexts, i)
						|| buttonTexts[i].equals(Messages.get(Messages.BUTTON_CANCEL)) ? -1 : i;
				buttons[i] = new JButton(buttonTexts[i]);
				buttons[i].addActionListener(e -> close(index));
				row.add(buttons[i]);
			}
		window.getContentPane().add(row, BorderLayout.SOUTH);
		if (help != null)
			window.getContentPane().add(new JLabel(help), BorderLayout.NORTH);
	}

	private static boolean isLast(String[] texts, int index) {
		for (int i = index + 1; i < texts.length; i++)
			if (texts[i] != null)
				return false;
		return true;
	}

	/** A read-only text of the given number of lines in the row. */
	public void setText(int row, String text, int lines) {
		JTextArea area = new JTextArea(text, Math.max(lines, 1), 40);
		area.setEditable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setOpaque(false);
		// Sized to the width first, so that its preferred height is that of the wrapped text; a long
		// text scrolls, so the rows below it stay in the window.
		area.setSize(area.getPreferredSize().width, 1);
		fields[row] = area.getPreferredSize().height <= 300 ? area : new JScrollPane(area) {
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(area.getWidth() + 30, 300);
			}
		};
	}

	/** An empty text entry in the row. */
	public void addField(int row) {
		setValue(row, null);
	}

	/** A text entry of the given length, masked for a password or PIN. */
	public void addField(int row, int length, boolean masked) {
		fields[row] = masked ? new JPasswordField(length) : new JTextField(length);
		((JTextField) fields[row]).addActionListener(e -> close(0));
	}

	/** A text entry holding the given text. */
	public void setValue(int row, String text) {
		if (fields[row] instanceof JTextField)
			((JTextField) fields[row]).setText(text);
		else {
			fields[row] = new JTextField(text, columns(row));
			((JTextField) fields[row]).addActionListener(e -> close(0));
		}
	}

	/** The widths of the rows' text entries in characters; 0 or less keeps the default. */
	public void setWidths(int[] widths) {
		this.widths = widths;
	}

	private int columns(int row) {
		return widths != null && row < widths.length && widths[row] > 0 ? widths[row] : 25;
	}

	/** The window the dialog was opened over. */
	public Callback getWindow() {
		return owner;
	}

	public void setMaxLength(int row, int length) {
		if (fields[row] == null)
			addField(row);
		((JTextField) fields[row]).setColumns(length);
	}

	/**
	 * A choice of texts; values, when given, are what getInt returns for each choice, else its
	 * index. The selected argument is a value when values are given, else an index.
	 */
	public void setChoices(int row, String[] choices, int selected, int[] choiceValues) {
		JComboBox<String> box = new JComboBox<String>(choices);
		values[row] = choiceValues;
		int index = selected;
		if (choiceValues != null)
			for (int i = 0; i < choiceValues.length; i++)
				if (choiceValues[i] == selected)
					index = i;
		if (index >= 0 && index < choices.length)
			box.setSelectedIndex(index);
		fields[row] = box;
	}

	/** A check box; the row's label is its text. */
	public void setChecked(int row, boolean checked) {
		if (!(fields[row] instanceof JCheckBox)) {
			fields[row] = new JCheckBox(labels[row]);
			labels[row] = null;
		}
		((JCheckBox) fields[row]).setSelected(checked);
	}

	public void setFocus(int row) {
		focus = row;
	}

	public void setButtonEnabled(int index, boolean enabled) {
		if (index < buttons.length && buttons[index] != null)
			buttons[index].setEnabled(enabled);
	}

	/** The button index is also stored in result[0] when the dialog closes. */
	public void setResult(int[] result) {
		this.result = result;
	}

	public String getText(int row) {
		JComponent f = fields[row];
		if (f instanceof JPasswordField)
			return ((JPasswordField) f).getPassword().length == 0 ? null : new String(((JPasswordField) f).getPassword());
		if (f instanceof JTextField) {
			String text = ((JTextField) f).getText();
			return text == null || text.isEmpty() ? null : text;
		}
		if (f instanceof JComboBox)
			return (String) ((JComboBox<?>) f).getSelectedItem();
		if (f instanceof JScrollPane)
			f = (JComponent) ((JScrollPane) f).getViewport().getView();
		return f instanceof JTextArea ? ((JTextArea) f).getText() : null;
	}

	/** The value (or index) of the selected choice, or the number entered; -1 when there is none. */
	public int getInt(int row) {
		JComponent f = fields[row];
		if (f instanceof JComboBox) {
			int index = ((JComboBox<?>) f).getSelectedIndex();
			return values[row] == null || index < 0 ? index : values[row][index];
		}
		try {
			return Integer.parseInt(getText(row).trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public boolean isChecked(int row) {
		return fields[row] instanceof JCheckBox && ((JCheckBox) fields[row]).isSelected();
	}

	/** A date entry; getDate reads it back. */
	public void setDate(int row, DateValue date) {
		setValue(row, date == null ? null : date.format());
	}

	/** The date entered, or null when the entry is empty or holds no date. */
	public DateValue getDate(int row) {
		String text = getText(row);
		try {
			return text == null ? null : new DateValue(Formats.dateFormat().parse(text.trim()).getTime());
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	/** An entry for an amount kept in units of the smallest coin; getAmount reads it back. */
	public void setAmount(int row, long amount, int decimals) {
		setValue(row, Formats.formatAmount(amount, decimals));
	}

	/** The amount entered in units of the smallest coin, 0 when the entry is empty or no number. */
	public int getAmount(int row, int decimals) {
		return Formats.parseAmount(getText(row), decimals);
	}

	/** A choice of the items of a list in the order of the given index, shown by their texts; getObject gives the chosen one. */
	public void setObjects(int row, SortedIndexList<?> list, int order, Object selected) {
		java.util.Vector<Object> items = new java.util.Vector<Object>();
		SearchCursor cursor = new SearchCursor();
		for (Object item = list.startScan(order, cursor); item != null; item = list.next(cursor))
			items.add(item);
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = String.valueOf(items.get(i));
		setChoices(row, names, Math.max(items.indexOf(selected), 0), null);
		objects[row] = items.toArray();
	}

	/** The number entered, 0 when the entry is empty or no number. */
	public float getFloat(int row) {
		try {
			return Formats.parseDecimal(getText(row)).floatValue();
		} catch (java.text.ParseException | RuntimeException e) {
			return 0;
		}
	}

	public Object getObject(int row) {
		int index = getInt(row);
		return objects[row] == null || index < 0 ? null : objects[row][index];
	}

	/** Puts the component (for instance a CheckBoxGrid) into the row. */
	public void setComponent(int row, JComponent component) {
		fields[row] = component;
	}

	public JComponent getRowComponent(int row) {
		return fields[row];
	}

	/** The first button is refused while this row is empty. */
	public void setRequired(int row) {
		required[row] = true;
	}

	public void show() {
		// Shown again after an error message: the new form replaces the old one, which would cover it.
		if (form != null)
			window.getContentPane().remove(form);
		form = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 6, 4, 6);
		c.anchor = GridBagConstraints.WEST;
		for (int i = 0; i < labels.length; i++) {
			if (fields[i] == null)
				addField(i);
			c.gridy = i;
			c.gridx = 0;
			if (labels[i] != null)
				form.add(new JLabel(labels[i]), c);
			c.gridx = 1;
			if (fields[i] != null)
				form.add(fields[i], c);
		}
		window.getContentPane().add(form, BorderLayout.CENTER);
		window.pack();
		window.setLocationRelativeTo(window.getOwner());
		window.setVisible(true);
		if (focus >= 0 && fields[focus] != null)
			fields[focus].requestFocusInWindow();
	}

	protected void close(int index) {
		for (int i = 0; index == 0 && i < required.length; i++)
			if (required[i] && getText(i) == null)
				return;
		window.dispose();
		if (result != null)
			result[0] = index;
		if (listener != null)
			listener.onResult(index, this);
	}
}
