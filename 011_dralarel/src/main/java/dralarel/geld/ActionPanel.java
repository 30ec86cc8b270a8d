package dralarel.geld;

import static dralarel.geld.Texts.ga;

import java.awt.Container;

import javax.swing.JPanel;

import dralarel.basics.ColumnLayout;
import dralarel.general.PanelFormatter;

/**
 * Links with action codes 124–130 that the controller dispatches. "Set parameters" and "Set start
 * line" share the command "setp" but differ by code.
 */
class ActionPanel extends JPanel {

    int[] columnWidths=new int[] {0,150};
    final CsvImportFrame frame;

    ActionPanel(CsvImportFrame fr) {
        frame = fr;
        ColumnLayout layout=new ColumnLayout(columnWidths,0);
        PanelFormatter formatter = new PanelFormatter(layout, null, fr.controller, fr.dialogHost);
        formatter.addLink(ga("Next line","Nächste Zeile"), 124, "next", 0);
        layout.newLine();
        formatter.addLink(ga("First line","Erste Zeile"), 125, "new", 0);
        layout.newLine();
        formatter.addLink(ga("Set parameters","Parameter setzen"), 126, "setp", 0);
        layout.newLine();
        formatter.addLink(ga("Set start line","Anfangszeile setzen"), 127, "setp", 0);
        layout.newLine();
        formatter.addLink(ga("Save and finish","Speichern und beenden"), 129, "end", 0);
        layout.newLine();
        formatter.addLink(ga("Cancel","Abbrechen"), 130, "canc", 0);
        layout.applyTo((Container)this);
        setBackground(PanelFormatter.backgroundColor);
    }

}
