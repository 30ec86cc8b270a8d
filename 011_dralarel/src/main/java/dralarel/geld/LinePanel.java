/*
 * Shows the fields of the current CSV line as numbered rows, each with a blue link naming what the
 * field is mapped to and the raw field text. A link carries its zero-based column index as data,
 * so the controller can tell which field's meaning to change. An empty line vector gives a single
 * "Line is empty" label.
 */
package dralarel.geld;


import java.awt.Container;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JPanel;

import dralarel.basics.ActionTarget;
import dralarel.basics.ColumnLayout;
import dralarel.general.PanelFormatter;

class LinePanel extends JPanel {

    private ActionTarget controller;
    final CsvImportFrame frame;

    LinePanel(CsvImportFrame fr, ActionTarget controller, Vector lines) {
        frame = fr;
        this.controller = controller;
        setBackground(PanelFormatter.backgroundColor);
        setForeground(PanelFormatter.textColor);
        setFont(PanelFormatter.labelFont);
        final int DIALOG_HEADINGS=0;
        final int DIALOG_VALUES=1;
        // Column positions for the row number, mapping link and field text; the indices used below
        // (0, 2 and 3) select among them.
        int[] rhCoord = new int[] {5,20,40,200,605};
        ColumnLayout layout=new ColumnLayout(rhCoord, -1);
        PanelFormatter formatter = new PanelFormatter(layout, null, controller, fr.dialogHost);
        layout.setMargins(0,10);
        int index=0;
        ListIterator i=lines.listIterator();
        if (!i.hasNext())    {
            formatter.addLabel(MessageBundle.localize("Line is empty","Zeile ist leer"),1);
        }
        else {
            formatter.addLabel(MessageBundle.localize("Click blue text to change meaning of field","Blaue Text anklicken, um die Bedeutung des Feldes zu ändern"),1);
            layout.nextRow();
            // Two row steps leave a blank row between the instruction and the first field.
            layout.nextRow();
            while (i.hasNext()) {
                ImportColumn column=(ImportColumn)i.next();
                // The mapping is turned into display text by the importer, so the link shows the
                // field's current meaning.
                String refd=fr.params.getLabel(column.mapping);
                // The counter is 1-based for display and 0-based for link data: the third field
                // shows "3." and its link carries 2.
                index++;
                formatter.addRightField(index+".", DIALOG_HEADINGS);
                formatter.addLink(refd, 128, "showstat", 2).setData(Integer.valueOf(index-1));
                formatter.addLabel(column.text, DIALOG_VALUES+2);
                layout.nextRow();
            }
        }
        layout.applyTo((Container)this);
    }

}
