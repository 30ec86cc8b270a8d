/*
 * Shows the current CSV import settings as read-only label pairs: input file, field and decimal
 * separators, encoding, quote character, date format and how many lines are skipped. The heading
 * row also holds the ActionPanel with the command links, so this panel is the place where the user
 * reaches every import action. All values are read from the frame's TransactionImporter when the
 * panel is built, so changes show only after the frame rebuilds it through refresh().
 */
package dralarel.geld;


import java.awt.Container;

import javax.swing.JPanel;

import dralarel.basics.ActionTarget;
import dralarel.basics.ColumnLayout;
import dralarel.general.PanelFormatter;

class ParameterPanel extends JPanel {

    final CsvImportFrame frame;

    ParameterPanel(CsvImportFrame fr, ActionTarget controller, Account selected) {
        frame = fr;
        setBackground(PanelFormatter.backgroundColor);
        setForeground(PanelFormatter.textColor);
        setFont(PanelFormatter.labelFont);
        final int DIALOG_HEADINGS=0;
        final int DIALOG_VALUES=1;
        // Heading and value pairs use columns 0 and 1 for the left pair and 2 and 3 for the right
        // pair of a row.
        int[] rhCoord = new int[] {50,200,400,550,750,870};
        ColumnLayout layout=new ColumnLayout(rhCoord, -1);
        PanelFormatter formatter = new PanelFormatter(layout, null, fr.controller, fr.dialogHost);
        layout.setMargins(0,10);
        formatter.addHeading(MessageBundle.localize("Click blue text for functions","Für Funktionen, blauer Text anklicken"),1);
        // The ActionPanel is placed in column 5 of the heading row, beside the instruction
        // heading.
        layout.add(new ActionPanel(fr),5);
        // Moves to the next row before the settings rows start below the heading and links.
        layout.nextRow(1);
        String parameterText=MessageBundle.localize("Input file","Eingabedatei");
        formatter.addLabel(parameterText, DIALOG_HEADINGS);
        formatter.addLabel(fr.params.getFilePath(), DIALOG_VALUES);
        layout.nextRow(0);
        parameterText=MessageBundle.localize("Field separator","Feldtrennzeichen");
        formatter.addLabel(parameterText, DIALOG_HEADINGS);
        formatter.addLabel(fr.params.separator, DIALOG_VALUES);
        parameterText=MessageBundle.localize("Decimal separator","Dezimaltrennzeichen");
        formatter.addLabel(parameterText, DIALOG_HEADINGS+2);
        // The boolean decimalComma is shown as the word "Comma" or "Point" instead of the
        // character.
        formatter.addLabel(fr.params.decimalComma ? MessageBundle.localize("Comma","Komma") : MessageBundle.localize("Point","Punkt"), DIALOG_VALUES+2);
        layout.nextRow(0);
        parameterText=MessageBundle.localize("Character codeset","Zeichensatz");
        formatter.addLabel(parameterText, DIALOG_HEADINGS);
        formatter.addLabel(fr.params.encoding, DIALOG_VALUES);
        parameterText=MessageBundle.localize("Quote character","Anführungszeichen");
        formatter.addLabel(parameterText, DIALOG_HEADINGS+2);
        // When quoteChar is null the text "None" is shown.
        String quoteText = (fr.params.quoteChar==null ? MessageBundle.localize("None","Keine") : selected.label);
        formatter.addLabel(quoteText, DIALOG_VALUES+2);
        layout.nextRow(0);
        parameterText=MessageBundle.localize("Date format","Datumsformat");
        formatter.addLabel(parameterText, DIALOG_HEADINGS);
        formatter.addLabel(fr.params.dateFormatPattern, DIALOG_VALUES);
        // The %1 placeholder takes the start line count; startLine 2 shows "Skip 2 lines at start
        // of file".
        formatter.addLabel(MessageBundle.get(new String[] {"Skip %1 lines at start of file","Erste %1 Zeilen der Datei ignorieren"},Integer.toString(fr.params.startLine)), DIALOG_VALUES+1);
        layout.applyTo((Container)this);
    }
}
