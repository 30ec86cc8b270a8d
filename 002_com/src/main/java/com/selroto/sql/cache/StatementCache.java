/*
 * Wraps a Statement so that executeQuery with the same SQL text, after trimming, returns a stored
 * ResultSetCache rewound to the start instead of querying again. Close is disabled so that cached
 * results stay usable, and forceClose is the way to really close the statement.
 */
package com.selroto.sql.cache;

import com.selroto.sql.wrap.AbstractStatement;
import com.selroto.utilx.Debug;
import com.selroto.utilx.cache.CacheResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class StatementCache extends AbstractStatement {
    ///////////////////////////////////////////////////////////////////////////
    //  CONSTANTS
    ///////////////////////////////////////////////////////////////////////////
    private boolean DEBUG = Debug.isSet(this);


    ///////////////////////////////////////////////////////////////////////////
    //  MEMBERS
    ///////////////////////////////////////////////////////////////////////////
    private Statement m_statement = null;
    /**
     * Keyed by the trimmed SQL text; an entry is added on each miss and none are removed in this
     * class.
     */
    private CacheResultSet m_cachedResultSet = null;

    ///////////////////////////////////////////////////////////////////////////
    //  CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////////
    public StatementCache(Statement statement)
        throws SQLException {
        super(statement);
        m_statement = statement;
        m_cachedResultSet = new CacheResultSet();
    }

    ///////////////////////////////////////////////////////////////////////////
    //  DEBUG
    ///////////////////////////////////////////////////////////////////////////
    private void debugPrintln(String sMsg)
    {
    	if (DEBUG) {
    		System.out.println("DBG> " + sMsg);
    	}
    }

    ///////////////////////////////////////////////////////////////////////////
    //  STATEMENTS
    ///////////////////////////////////////////////////////////////////////////
    public ResultSet executeQuery(String sql)
        throws SQLException {
        ResultSet rs = null;

        // Trimming makes " SELECT 1" and "SELECT 1 " share one entry; any other difference in
        // text, case or spacing inside the query gives a separate entry.
        sql = sql.trim();
        //  Check to see if this sql is cached
        if (m_cachedResultSet.containsKey(sql)) {
            // If yes then return the cached result set
            rs =
                (ResultSet) m_cachedResultSet.getCache(sql);
            // Every caller with this SQL gets the same object and cursor; the rewind starts it
            // again from before the first row.
            rs.beforeFirst(); // for situation when the next() method has been already executed on the result set
            return rs;
        }
        debugPrintln("rs is *not* in m_cachedResultSet");
        // If no then fall through and create the result set the old fashion way
        rs = m_statement.executeQuery(sql);

        // Create the result set cache
        ResultSetCache rsCache = new ResultSetCache(rs);
        debugPrintln("Put In cache");
        // Add the result set cache under its SQL key
        m_cachedResultSet.putCache(sql, rsCache);

        return rsCache;
    }

     /**
      * Kept open so that result sets already handed out from the cache can still be read.
      */
     public void close()
    throws SQLException
    {
    	// Don't allow any closing
    }

    public void forceClose()
    throws SQLException
    {
    	super.close();
    }
}
