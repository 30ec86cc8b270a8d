/*
 * Wraps a ResultSet so that close does nothing, letting the statement caches hand the same result
 * set out again after a caller has closed it.
 */
package com.selroto.sql.cache;

import com.selroto.sql.wrap.AbstractResultSet;
import com.selroto.utilx.Debug;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultSetCache extends AbstractResultSet {
    private boolean CM_DEBUG = Debug.isSet(this);
    private ResultSet m_rs = null;

    public ResultSetCache(ResultSet rs)
        throws SQLException {
        super(rs);
        m_rs = rs;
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
