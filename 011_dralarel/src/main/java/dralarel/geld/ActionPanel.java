/*
 * Builds the column of clickable links (next line, first line, parameters, start line, save and
 * finish, cancel) shown beside the CSV import settings. Each link hands its action code and
 * command string to the frame's controller.
 */
package dralarel.geld;


import java.awt.Container;

import javax.swing.JPanel;

import dralarel.basics.ColumnLayout;
import dralarel.general.PanelFormatter;

class ActionPanel extends JPanel {

    /**
     * The first column has width 0 and the second 150, so the links sit in the second column.
     */
    int[] columnWidths=new int[] {0,150};
    final CsvImportFrame frame;

    ActionPanel(CsvImportFrame fr) {
        frame = fr;
        ColumnLayout layout=new ColumnLayout(columnWidths,0);
        PanelFormatter formatter = new PanelFormatter(layout, null, fr.controller, fr.dialogHost);
        // Each call takes a label, an action code, a command string and a column; layout.nextRow()
        // between calls gives each link its own row.
        formatter.addLink(MessageBundle.localize("Next line","Nächste Zeile"), 124, "next", 0);
        layout.nextRow();
        formatter.addLink(MessageBundle.localize("First line","Erste Zeile"), 125, "new", 0);
        layout.nextRow();
        formatter.addLink(MessageBundle.localize("Set parameters","Parameter setzen"), 126, "setp", 0);
        layout.nextRow();
        formatter.addLink(MessageBundle.localize("Set start line","Anfangszeile setzen"), 127, "setp", 0);
        layout.nextRow();
        formatter.addLink(MessageBundle.localize("Save and finish","Speichern und beenden"), 129, "end", 0);
        layout.nextRow();
        formatter.addLink(MessageBundle.localize("Cancel","Abbrechen"), 130, "canc", 0);
        layout.applyTo((Container)this);
        setBackground(PanelFormatter.backgroundColor);
    }

}
