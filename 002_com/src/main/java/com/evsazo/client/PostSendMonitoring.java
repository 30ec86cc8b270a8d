/*
 * Monitoring of the letters sent: the user's jobs between two dates, read from the server with SQL
 * over HTTP (ConnectionHttp on /do/SqlHttpServer with the login and token of the session), shown a
 * page at a time (the number of rows per page and the preselection of the current month are
 * advanced options).
 */
package com.evsazo.client;

import com.selroto.sql.http.ConnectionHttp;
import com.selroto.utilx.http.HttpProxyParameters;
import com.selroto.utilx.http.caller.api.ServerCaller;
import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.util.JOptionPaneCustom;
import com.evsazo.client.util.JTableUtil;
import com.evsazo.client.util.TableModelNonEditable;
import com.evsazo.client.util.UserPreferencesManager;
import com.evsazo.client.util.WindowSettingMgr;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * A frame that reads the user's jobs from the server only when a search runs, keeps them all in
 * rows, and pages through that list locally, so Previous and Next never call the server again.
 */
public class PostSendMonitoring extends JFrame {

    /**
     * The three parameters are bound in order: the login, the start date (inclusive) and the end
     * date (exclusive), both as the text typed in the fields. The newest job comes first by id,
     * and the LEFT JOIN keeps jobs without an address, whose column 7 is then null.
     */
    public static final String SQL_JOBS = "SELECT job.id_job, job.file_name, job.start_date, job.nb_pages, job.job_status, job.price, address.address"
            + " FROM job JOIN customer ON customer.id_customer = job.id_customer"
            + " LEFT JOIN address ON address.id_address = job.id_address"
            + " WHERE customer.login = ? AND job.start_date >= ? AND job.start_date < ?"
            + " ORDER BY job.id_job DESC";

    private JTextField jTextFieldFrom = new JTextField(10);
    private JTextField jTextFieldTo = new JTextField(10);
    private JTable jTable = new JTable();
    private JLabel jLabelPage = new JLabel(" ");
    /**
     * Every row of the last search, each holding seven values in the order of the table's columns.
     */
    private List<Object[]> rows = new ArrayList<Object[]>();
    /**
     * Zero-based index of the page shown; showPage keeps it in range.
     */
    private int page = 0;
    private int rowsPerPage;

    public PostSendMonitoring(JFrame parent) {
        setTitle(PostUploaderMain.getEvsaZoTitle() + " - Suivi des Envois");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        try {
            setIconImage(PostUploaderMain.createImageIcon(ClientParms.ICON_LOGO).getImage());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        rowsPerPage = UserPreferencesManager.getIntegerPreference("SPOOLER_NUM_PAGES");
        // A preference of zero or less falls back to 10, which also keeps showPage from dividing
        // by zero.
        if (rowsPerPage <= 0) rowsPerPage = 10;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        // The end date is tomorrow because the query's upper bound is exclusive, so today's jobs
        // are included.
        to.add(Calendar.DAY_OF_MONTH, 1);
        // With this preference on, the search starts on the first day of the current month;
        // otherwise it starts one year before today.
        if (UserPreferencesManager.getBooleanPreference("SPOOLER_SELECT_MONTH")) {
            from.set(Calendar.DAY_OF_MONTH, 1);
        } else {
            from.add(Calendar.YEAR, -1);
        }
        jTextFieldFrom.setText(format.format(from.getTime()));
        jTextFieldTo.setText(format.format(to.getTime()));
        JPanel search = new JPanel(new FlowLayout(FlowLayout.LEFT));
        search.add(new JLabel("Du (aaaa-mm-jj)"));
        search.add(jTextFieldFrom);
        search.add(new JLabel("au"));
        search.add(jTextFieldTo);
        JButton searchButton = new JButton("Rechercher");
        searchButton.addActionListener(e -> search());
        search.add(searchButton);
        getContentPane().add(search, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(jTable);
        scroll.setPreferredSize(new Dimension(760, 300));
        getContentPane().add(scroll, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton previous = new JButton("< Précédent");
        // Previous and Next pass page - 1 and page + 1 unchecked, and showPage clamps them, so
        // Previous on the first page only redraws page 0.
        previous.addActionListener(e -> showPage(page - 1));
        JButton next = new JButton("Suivant >");
        next.addActionListener(e -> showPage(page + 1));
        JButton close = new JButton("Fermer");
        close.addActionListener(e -> dispose());
        buttons.add(jLabelPage);
        buttons.add(previous);
        buttons.add(next);
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
        // This runs after pack and setLocationRelativeTo, so whatever it sets is not overwritten
        // by them.
        WindowSettingMgr.load(this);
        setVisible(true);
        // The first search runs with the default dates once the window is visible.
        search();
    }

    private void search() {
        // Clearing first means a search that fails before any row is read shows an empty table,
        // not the previous results.
        rows.clear();
        try {
            HttpProxyParameters httpProxyParameters = new HttpProxyParameters();
            // The proxy is filled in only when this preference is on, and the credentials only
            // when proxy authentication is also on.
            if (UserPreferencesManager.getUseSystemProxies()) {
                httpProxyParameters.setHttpProxyAddress(UserPreferencesManager.getProxyAddress());
                httpProxyParameters.setHttpProxyPort(UserPreferencesManager.getProxyPort());
                if (UserPreferencesManager.getUseProxyAuth()) {
                    httpProxyParameters.setHttpProxyUsername(UserPreferencesManager.getProxyUsername());
                    httpProxyParameters.setHttpProxyPassword(UserPreferencesManager.getProxyPassword());
                }
            }
            // The connection and the statement are both closed when this block ends, the statement
            // first.
            try (Connection connection = new ConnectionHttp(ClientParms.getUrlHost(), "/do/SqlHttpServer",
                    ServerCaller.getLogin(), ServerCaller.getAuthenticationToken(), httpProxyParameters);
                    PreparedStatement prep = connection.prepareStatement(SQL_JOBS)) {
                prep.setString(1, ServerCaller.getLogin());
                prep.setString(2, jTextFieldFrom.getText().trim());
                prep.setString(3, jTextFieldTo.getText().trim());
                try (ResultSet rs = prep.executeQuery()) {
                    while (rs.next()) {
                        // The address may be null because of the LEFT JOIN. Line breaks and the
                        // spaces around them become " / ", so "A\r\n  B\nC" shows as "A / B / C".
                        String address = rs.getString(7);
                        rows.add(new Object[] { rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4),
                                getStatusLabel(rs.getInt(5)), rs.getString(6),
                                address == null ? "" : address.trim().replaceAll("\\s*\r?\n\\s*", " / ") });
                    }
                }
            }
        } catch (Exception e) {
            // Any failure shows this message, and showPage(0) still runs on whatever rows were
            // read.
            JOptionPaneCustom.showException(this, e, "Impossible de lire les envois :");
        }
        showPage(0);
    }

    private void showPage(int newPage) {
        // Page count by rounding up, with at least one page: 23 rows at 10 per page gives (23 + 9)
        // / 10 = 3, and 0 rows gives 1.
        int pages = Math.max(1, (rows.size() + rowsPerPage - 1) / rowsPerPage);
        // Clamps the requested page into 0 .. pages - 1.
        page = Math.max(0, Math.min(newPage, pages - 1));
        // Both bounds are capped at rows.size(): for page index 2 of 23 rows this is 20 to 23, so
        // the last page holds 3 rows.
        List<Object[]> shown = rows.subList(Math.min(rows.size(), page * rowsPerPage), Math.min(rows.size(), (page + 1) * rowsPerPage));
        jTable.setModel(new TableModelNonEditable(shown.toArray(new Object[0][]),
                new Object[] { "N°", "Courrier", "Date", "Pages", "Statut", "Prix", "Destinataire" }));
        // Widths are recomputed for each page because each page gets a new model.
        JTableUtil.calcColumnWidths(jTable, 1.0);
        // For example "23 envoi(s) - page 3/3".
        jLabelPage.setText(rows.size() + " envoi(s) - page " + (page + 1) + "/" + pages);
    }

    /** The job statuses written by the server: 0 sent to the postal provider, 1 accepted, 2 mailed, 4 error. */
    public static String getStatusLabel(int jobStatus) {
        // Status 3 and any other unlisted value fall to the default, for example "Statut 3".
        switch (jobStatus) {
            case 0: return "Transmis";
            case 1: return "Accepté";
            case 2: return "Posté";
            case 4: return "En erreur";
            default: return "Statut " + jobStatus;
        }
    }
}
