/*
 * Wraps a copy of a ResultSet's rows so that close does nothing, letting the statement caches hand
 * the same result set out again after a caller has closed it or the statement has run again.
 */
package com.selroto.sql.cache;

import com.selroto.sql.wrap.AbstractResultSet;
import com.selroto.utilx.Debug;

import java.sql.ResultSet;
import java.sql.SQLException;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class ResultSetCache extends AbstractResultSet {
    private boolean CM_DEBUG = Debug.isSet(this);
    private ResultSet m_rs = null;

    public ResultSetCache(ResultSet rs)
        throws SQLException {
        super(copy(rs));
        m_rs = rs;
    }

    /** The rows in memory: the driver closes rs when its statement runs again. */
    private static ResultSet copy(ResultSet rs) throws SQLException {
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.populate(rs);
        return rows;
    }

    private void debugPrintln(String sIn)
    {
        if (CM_DEBUG) {
            System.out.println("DBG> " + sIn);
        }
    }

    public void close() throws SQLException {
    	// Do not close the resultSet: it stays available in the cache
    }

}
