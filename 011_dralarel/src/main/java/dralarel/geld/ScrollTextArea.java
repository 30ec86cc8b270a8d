/*
 * Wraps an editable JTextArea in a scroll pane that scrolls only vertically, with lines wrapped at
 * word boundaries and its width set by FormBuilder. getText gives back the text as typed, or null
 * when it is empty or only whitespace.
 */
package dralarel.geld;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import dralarel.general.PanelFormatter;

public class ScrollTextArea extends JScrollPane {

    private JTextArea textArea;
    final FormBuilder owner;

    ScrollTextArea(FormBuilder owner, String initialValue, int w, int rows, Font f)
    {
        super(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.owner = owner;
        textArea = new JTextArea(initialValue);
        textArea.setEditable(true);
        textArea.setFont(f);
        Dimension areaSize = textArea.getPreferredSize();
        areaSize.width = w;
        // rows goes straight into the height, so the pane's preferred and minimum height both
        // equal that number.
        areaSize.height = rows;
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        textArea.setBackground(PanelFormatter.backgroundColor);
        setViewportView(textArea);

        setPreferredSize(areaSize);
        setMinimumSize(areaSize);
    }

    public String getText()
    {
        String s = textArea.getText();
        // For example, a blank line with spaces gives null, while " a " is returned with its
        // spaces kept.
        if (s.trim().length() == 0)
            return null;
        else
            return s;
    }

}
