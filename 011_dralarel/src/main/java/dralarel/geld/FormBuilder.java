package dralarel.geld;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

import dralarel.basics.Callback;
import dralarel.basics.ColumnLayout;
import dralarel.basics.DateValue;
import dralarel.basics.TextEntry;
import dralarel.basics.ActionTarget;
import dralarel.basics.Task;
import dralarel.basics.SelectList;
import dralarel.general.PanelFormatter;

/**
 * Builds styled Swing form components and places each in a cell of the owner layout. Widths come
 * from columnOffsets, where cell i spans columnOffsets[i] to columnOffsets[i+1], so index cell + 1
 * must exist for every cell used. The dataSource given at construction goes to the custom fields
 * created here (PayeeSelectPanel, ObjectPickerField, SelectionField). createTextArea builds a
 * ScrollTextArea that keeps this builder as its owner.
 */
public class FormBuilder extends PanelFormatter  {

    /**
     * The same callback given to super; passed on to each custom field built here.
     */
    private Callback dataSource;
    /**
     * Column boundaries in layout order. A cell's width is the difference of neighbouring entries,
     * e.g. {0, 120, 300} gives cell 1 a width of 180.
     */
    private int[] columnOffsets;

    public FormBuilder(ColumnLayout owner, int[] columnOffsets,
                       String helpFile, ActionTarget helpHandler, Callback dataSource)
    {
        super(owner, helpFile, helpHandler, dataSource);
        this.dataSource = dataSource;
        this.columnOffsets = columnOffsets;
    }

    public JComboBox<String> createChoice(String[] choices, int selected, int cell)
    {
        JComboBox<String> box = new JComboBox<String>(choices);
        // selected must be -1 or a valid index into choices, or JComboBox throws
        // IllegalArgumentException.
        box.setSelectedIndex(selected);
        owner.add(box, cell);
        return box;
    }

    public SelectList createList(String values[], int width, int cell)
    {
        SelectList list = new SelectList(values, width, null, 100);
        list.setBackground(PanelFormatter.backgroundColor);
        owner.add(list, cell);

        return list;
    }

    public PayeeSelectPanel createSelector(PayeeSource list, int cell, String title, Task handler)
    {
        PayeeSelectPanel selectPopup = new PayeeSelectPanel (list, 200, title, handler, dataSource);
        owner.add(selectPopup, cell);

        return selectPopup;
    }

    /**
     * A plain date label with no flags and no handler.
     */
    public ObjectPickerField createLabel(DateValue value, int cell)
    {
        return createLabel(value, 0, null, cell);
    }

    public ObjectPickerField createLabel(DateValue value, int flags, ActionTarget handler, int cell)
    {
        ObjectPickerField label = new ObjectPickerField(value, flags, handler, dataSource);
        label.setBorder(null);
        // With offsets {0, 120, 300} and cell 1 the label is fixed at 180 pixels wide and the
        // shared row height tall.
        int pWidth = columnOffsets[cell + 1] - columnOffsets[cell];

        label.setOpaque(true);
        label.setBackground(PanelFormatter.backgroundColor);
        label.setForeground(Color.BLUE);
        label.setFont(PanelFormatter.labelFont);

        Cursor c = new Cursor(Cursor.HAND_CURSOR);
        label.setCursor(c);

        Dimension d = label.getPreferredSize();
        d.width = pWidth;
        d.height = PanelFormatter.rowMinHeight;
        label.setPreferredSize(d);
        label.setMinimumSize(d);
        label.setHorizontalAlignment(SwingConstants.LEFT);

        owner.addAligned(label, cell, 1);

        label.setOpaque(true);
        owner.addAligned(label, cell, 1);

        return label;
    }

    public ScrollTextArea createTextArea (String initialValue, int x1, int x2, int rows)
    {
        return buildTextArea(initialValue, x1, x2, rows, PanelFormatter.labelFont);
    }

    /**
     * With offsets {0, 120, 300}, leftIndex 0 and rightIndex 1 give a width of 300. nextRow is
     * called after placing, so the area ends its row and the next component starts on a new one.
     */
    private ScrollTextArea buildTextArea (String initialValue, int leftIndex, int rightIndex, int rows, Font font)
    {
        // Width spans from the left column to the end of the right column
        int w = columnOffsets[rightIndex + 1] - columnOffsets[leftIndex];

        ScrollTextArea ta = new ScrollTextArea(this, initialValue, w, rows, font);
        owner.add(ta, leftIndex);
        owner.nextRow();

        return ta;
    }

    public SelectionField createTextField (String initialValue, int displayWidth,
                                           String help, Object formatString, int cell,
                                           Font font, int width)
    {
        // listener is the field inherited from PanelFormatter.
        SelectionField tf = new SelectionField(initialValue, help, displayWidth, listener, dataSource);
        tf.setFont(PanelFormatter.labelFont);
        tf.setBackground(PanelFormatter.backgroundColor);
        tf.setForeground(Color.BLUE);
        tf.setFont(font);
        tf.setBorder(null);
        tf.setCursor(new Cursor(Cursor.HAND_CURSOR));
        int h = PanelFormatter.rowMinHeight;
        // A width of 0 means the cell width less 5 pixels, e.g. cell 1 of {0, 120, 300} gives 175;
        // any other width is used as given.
        tf.setSizes(width==0 ? columnOffsets[cell + 1] - columnOffsets[cell] - 5 : width, h);

        owner.add(tf, cell);
        tf.setValue(formatString);
        tf.setValue(formatString);

        return tf;
    }

    public SelectionField createTextField (String initialValue, int displayWidth,
                                           String help, Object formatString, int cell)
    {
        // Uses labelFont and width 0, so the field fills its cell less 5 pixels.
        return createTextField(initialValue, displayWidth, help, formatString, cell, labelFont, 0);
    }

    public JCheckBox createCheckBox (String title, boolean selected, int left, int right)
    {
        // Here right is an end boundary, not a cell: left 0 and right 2 with {0, 120, 300} give
        // 300, whereas buildTextArea includes the right column itself.
        JCheckBox cb = buildCheckBox(title, selected, left, columnOffsets[right] -
                columnOffsets[left]);
        return cb;
    }

    private JCheckBox buildCheckBox (String title, boolean selected, int cell, int w)
    {
        JCheckBox cb = new JCheckBox(title, selected);
        cb.setFont(labelFont);

        Dimension d = cb.getPreferredSize();
        // Preferred and minimum size are both fixed to w by the row height, so a layout that
        // honours minimum sizes keeps the box at that width.
        d.width = w;
        d.height = PanelFormatter.rowMinHeight;
        cb.setPreferredSize(d);
        cb.setMinimumSize(d);
        cb.setHorizontalAlignment(SwingConstants.LEFT);
        owner.add(cb, cell);

        return cb;
    }

    /**
     * Style an existing entry and place it in the given cell
     * @param comp entry to style
     * @param cell column index
     */
    public void styleCell(TextEntry comp, int cell)
    {
        // Unlike the labels built here, an entry becomes a black-bordered white box with
        // right-aligned black text, sized to its single cell.
        int pWidth = columnOffsets[cell + 1] - columnOffsets[cell];
        comp.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        comp.setOpaque(true);
        comp.setBackground(Color.WHITE);
        comp.setForeground(Color.BLACK);
        comp.setFont(labelFont);

        Dimension d = comp.getPreferredSize();
        d.width = pWidth;
        d.height = PanelFormatter.rowMinHeight;
        comp.setPreferredSize(d);
        comp.setMinimumSize(d);
        comp.setHorizontalAlignment(SwingConstants.RIGHT);

        owner.addAligned(comp, cell, 3);

    }

}
