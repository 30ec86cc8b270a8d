/*
 * Provides the window where the user tunes CSV import settings and sees how the current line
 * splits into columns. Building it reads the header columns from the TransactionImporter and lays
 * out a ParameterPanel above a LinePanel, each in its own scroll pane. Window closing and the
 * Cancel link both reach cancel(), which passes the decision to the controller. After reloadLines
 * or reloadFilteredLines changes the lines, refresh() must be called to rebuild the panels.
 */
package dralarel.geld;


import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;
import dralarel.basics.Diagnostics;
import dralarel.basics.MessageDialog;
import dralarel.basics.ColumnLayout;
import dralarel.general.EnabledFlag;
import dralarel.general.KeyValueStore;

public class CsvImportFrame extends JFrame implements KeyValueStore {

    private Diagnostics log = new Diagnostics("csv import panel");
    ActionTarget controller;
    Callback dialogHost;
    TransactionImporter params;
    Vector<ImportColumn> lines;

    public CsvImportFrame(ActionTarget controller, TransactionImporter params, Callback callback) {
        this.controller = controller;
        this.params = params;
        // The window does not close itself; FrameCloseListener turns the close request into
        // cancel(), so the controller decides what happens.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new FrameCloseListener(this));
        dialogHost = new Callback(this);
        this.params.setOwner(dialogHost);
        setTitle(Registry.program.getName()+" "+Registry.program.getProductName()+" - "+"csv import parameters");
        // The lines must be read before buildPanel, because the LinePanel is built from this
        // vector.
        lines = this.params.readHeaderColumns();
        getContentPane().add(buildPanel());
    }

    @Override
    public int getWindowIndex() {
        return 9;
    }

    @Override
    public int get(int key) {
        return 0;
    }

    //Invoked when the user attempts to close the window from the window's system menu.
    final void cancel() {
        controller.dispatch(130, "canc", null, dialogHost);
    }

    @Override
    public int[] keys() {
        return new int[] {200,200,1500,900};
    }

    @Override
    public void put(int key, Object value) {
        // Key 0 cancels the import; key 3 shows a notice dialog and then narrows the given
        // EnabledFlag with false. Other keys are ignored.
        switch (key) {
        case 0:
            cancel(); break;
        case 3:
            EnabledFlag line =(EnabledFlag)value;
            new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.NOTICE_TITLE), MessageBundle.get(MessageBundle.NOTICE_TEXT), null, dialogHost);
            line.narrowEnabled(false);
            break;
        }
    }

    JPanel buildPanel() {
        JScrollPane parameterPanel = new JScrollPane(new ParameterPanel(this, controller, params.getSettings()));
        JScrollPane linePanel = new JScrollPane(new LinePanel(this, controller, lines));
        ColumnLayout layout=new ColumnLayout();
        layout.add(parameterPanel, 0, 0, new Dimension(100,20), new Dimension(50,50), new Dimension(0,0), 1, false);
        layout.add(linePanel, 0, 20, new Dimension(100,80), new Dimension(50,50), new Dimension(0,0), 1, false);
        JPanel panel = new JPanel();
        layout.applyTo(panel);
        return panel;
    }

    /**
     * Throws away the old panels and builds new ones from the current params and lines, then
     * revalidates so Swing lays out and repaints the new content.
     */
    public void refresh() {
        getContentPane().removeAll();
        getContentPane().add(buildPanel());
        getContentPane().revalidate();
        getContentPane().repaint();
    }

    /**
     * Only replaces the vector; the screen changes after the next refresh().
     */
    void reloadLines() {
        lines = params.readHeaderColumns();
    }

    void reloadFilteredLines() {
        lines = params.reloadColumns();
    }

    TransactionImporter getParams() {
        return params;
    }

}
