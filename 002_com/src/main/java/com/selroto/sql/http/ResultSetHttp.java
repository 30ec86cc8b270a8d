/*
 * The result set of SQL over HTTP, read from the server's text answer: the first line holds the
 * column names, each next line a row, values separated by a tab, \N for SQL NULL, and the tab,
 * line feed, carriage return and backslash inside a value written \t \n \r \\.
 * toHttp writes that answer from a JDBC result set (for the server side).
 */
package com.selroto.sql.http;

import com.selroto.sql.wrap.AbstractResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows are held in memory as string arrays. Every typed getter reads through getString, so wasNull
 * and the row and column checks apply to all of them.
 */
public class ResultSetHttp extends AbstractResultSet {

    private static final String NULL = "\\N";

    private final List<String> columns = new ArrayList<String>();
    private final List<String[]> rows = new ArrayList<String[]>();
    /**
     * The cursor is -1 before the first row and rows.size() after the last one.
     */
    private int row = -1;
    private boolean wasNull = false;

    public ResultSetHttp(String answer) throws SQLException {
        // A limit of -1 keeps trailing empty strings, so an empty last column survives. The text
        // after the final newline also becomes an empty element: id<TAB>name<LF>1<TAB>x<LF> gives
        // the lines "id<TAB>name", "1<TAB>x" and "".
        String[] lines = answer.split("\n", -1);
        // An empty answer also ends here, because split still returns one empty element.
        if (lines[0].isEmpty()) {
            throw new SQLException("No column in the answer");
        }
        for (String name : lines[0].split("\t", -1)) {
            columns.add(name);
        }
        for (int i = 1; i < lines.length; i++) {
            // Only the final empty element left by the trailing newline is skipped. An empty line
            // in the middle is kept as a row with one empty value.
            if (lines[i].isEmpty() && i == lines.length - 1) {
                break;
            }
            String[] values = lines[i].split("\t", -1);
            for (int j = 0; j < values.length; j++) {
                // The NULL marker is tested before unescaping. A real backslash followed by N
                // arrives as two backslashes and N, so it does not match the marker and unescapes
                // back to backslash N.
                values[j] = values[j].equals(NULL) ? null : unescape(values[j]);
            }
            rows.add(values);
        }
    }

    /** The answer of SQL over HTTP for a JDBC result set. */
    public static String toHttp(ResultSet rs) throws SQLException {
        // Writes the layout the constructor reads: the label line, then one line per row, with
        // each line ended by a newline.
        StringBuilder sb = new StringBuilder();
        int n = rs.getMetaData().getColumnCount();
        for (int i = 1; i <= n; i++) {
            // getColumnLabel gives the AS alias when there is one, so the names match the labels
            // later passed to findColumn.
            sb.append(i > 1 ? "\t" : "").append(escape(rs.getMetaData().getColumnLabel(i)));
        }
        sb.append('\n');
        while (rs.next()) {
            for (int i = 1; i <= n; i++) {
                // Every column is sent as the text from getString, so the typed getters on the
                // reading side parse the driver's text forms.
                String value = rs.getString(i);
                sb.append(i > 1 ? "\t" : "").append(value == null ? NULL : escape(value));
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    private static String escape(String s) {
        // Backslashes are doubled first. Done later, this step would also double the backslashes
        // that the other replacements add.
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A backslash before any other character yields that character, so two backslashes
            // give one. A lone backslash at the end is kept as it is.
            if (c == '\\' && i + 1 < s.length()) {
                char e = s.charAt(++i);
                sb.append(e == 't' ? '\t' : e == 'n' ? '\n' : e == 'r' ? '\r' : e);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public boolean next() throws SQLException {
        // The cursor moves at most one past the last row and stays there, so further calls after
        // the end keep returning false.
        if (row < rows.size()) {
            row++;
        }
        return row < rows.size();
    }

    @Override
    public void close() throws SQLException {
    }

    @Override
    public boolean wasNull() throws SQLException {
        return wasNull;
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException {
        // The match ignores case, the first match wins when two columns share a name, and the
        // index returned is one-based.
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equalsIgnoreCase(columnLabel)) {
                return i + 1;
            }
        }
        throw new SQLException("No column " + columnLabel);
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        if (row < 0 || row >= rows.size()) {
            throw new SQLException("No current row");
        }
        if (columnIndex < 1 || columnIndex > columns.size()) {
            throw new SQLException("No column " + columnIndex);
        }
        String value = rows.get(row)[columnIndex - 1];
        // Each read resets wasNull, so wasNull reports on the latest column read.
        wasNull = value == null;
        return value;
    }

    @Override
    public String getString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        String value = getString(columnIndex);
        // SQL NULL reads as 0, with wasNull set to true. Text that is not a number throws
        // NumberFormatException from Integer.parseInt.
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    @Override
    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    /** PostgreSQL writes t and f; true and 1 are read as true too. */
    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        String value = getString(columnIndex);
        // Any other value reads as false, as does NULL, f or false.
        return value != null && (value.equals("t") || value.equalsIgnoreCase("true") || value.equals("1"));
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        String value = getString(columnIndex);
        // Timestamp.valueOf needs the form yyyy-[m]m-[d]d hh:mm:ss[.f...]. Any other text throws
        // IllegalArgumentException.
        return value == null ? null : Timestamp.valueOf(value.trim());
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }
}
