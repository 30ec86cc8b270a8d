/*
 * Wraps a PreparedStatement so that repeated executeQuery calls with the same parameter values
 * return one stored result set instead of querying again. Each supported scalar setter substitutes
 * its value into a copy of the SQL text, and that text is the cache key; setters for types it
 * cannot render switch caching off until clearParameters. executeQuery either bypasses the cache,
 * returns the stored ResultSetCache rewound to the start, or runs the query and stores its result.
 * The cache belongs to this instance, so results are reused only through the same statement
 * object.
 */
package com.selroto.sql.cache;

import com.selroto.sql.wrap.AbstractPreparedStatement;
import com.selroto.utilx.Debug;
import com.selroto.utilx.StringMgr;
import com.selroto.utilx.cache.CacheResultSet;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class PreparedStatementCache extends AbstractPreparedStatement {

    ///////////////////////////////////////////////////////////////////////////
    //  CONSTANTS
    ///////////////////////////////////////////////////////////////////////////
    private boolean DEBUG = Debug.isSet(this);


    ///////////////////////////////////////////////////////////////////////////
    //  MEMBERS
    ///////////////////////////////////////////////////////////////////////////
    private PreparedStatement m_prepStatement = null;
    /**
     * Original SQL with its ? markers, kept so that clearParameters can reset the key.
     */
    private String m_sql = null;
    /**
     * Cache key: the SQL with each value set so far written in place of a ?; it starts equal to
     * m_sql.
     */
    private String m_sqlParameters = null;
    /**
     * Maps key text to the ResultSetCache built for it; entries are never removed in this class.
     */
    private CacheResultSet m_cachedResultSet = null;
    /**
     * False once any setter without a text form has been called; executeQuery then goes straight
     * to the database.
     */
    private boolean isCacheable = true;

    ///////////////////////////////////////////////////////////////////////////
    //  CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////////
    public PreparedStatementCache(PreparedStatement prepStatement, String sql)
        throws SQLException {
        super(prepStatement);
        m_prepStatement = prepStatement;
        m_sql = sql;
        m_sqlParameters = sql;
        m_cachedResultSet = new CacheResultSet();
    }

    /**
     * Only turns caching off: a true argument returns at once, so clearParameters is the one place
     * that sets it back to true.
     */
    private void setCacheEligibility(boolean isCacheable) {

        if (isCacheable)
        {
        	return;
        }
        this.isCacheable = isCacheable;
    }

    private void addParameter(int parameterIndex, Object oParameterValue)
    {
        // The parameterIndex is not used; values fill ? markers in call order. For SELECT a FROM t
        // WHERE x = ? AND y = ?, setInt(1, 7) then setString(2, "b") gives the key SELECT a FROM t
        // WHERE x = 7 AND y = b, while calling them in the opposite order gives x = b AND y = 7.
        if (oParameterValue == null || m_sqlParameters.indexOf('?') < 0
            || oParameterValue.toString().indexOf('?') >= 0)
        {
            setCacheEligibility(false);
            return;
        }
        m_sqlParameters = StringMgr
            .ReplaceFirst(m_sqlParameters, "?", oParameterValue.toString());
    }

    /**
     * Exposes the current cache key, that is, the SQL with the values substituted so far.
     */
    public String getParameters()
    {
    	return m_sqlParameters;
    }

    private void debugPrintln(String sMsg)
    {
    	if (DEBUG) {
    		System.out.println("DBG> " + sMsg);
    	}
    }

    ///////////////////////////////////////////////////////////////////////////
    //  PREPARED STATEMENT: QUERY
    ///////////////////////////////////////////////////////////////////////////
    public ResultSet executeQuery() throws SQLException
    {
    	ResultSet rs = null;

    	// Bypass path: prints the key to standard output whatever DEBUG says, runs the query and
    	// stores nothing.
    	if (!isCacheable)
    	{
    		System.out.println("executeQuery() is not cacheable: " + m_sqlParameters);
    		rs = m_prepStatement.executeQuery();
    		return rs;
    	}

    	// A hit needs the same SQL and the same values rendered the same way, so setInt(1, 7) and
    	// setLong(1, 7L) share an entry because both render as 7, while setFloat(1, 7f) renders as
    	// 7.0 and does not.
    	if (m_cachedResultSet.containsKey(m_sqlParameters)) {
    		rs =
    			(ResultSet) m_cachedResultSet.getCache(
    				m_sqlParameters);
            // The same ResultSetCache object is handed to every caller of this key, so they share
            // one cursor; the rewind puts it back before the first row.
            rs.beforeFirst(); // for situation when the next() method has been already executed on the result set
    		// If the ResultSet is in the cache then return it
    		return rs;
    	}

    	debugPrintln("rs is *not* in m_cachedResultSet");
    	debugPrintln("m_sqlParameters: " + m_sqlParameters);

    	// If not, fall through and create a new ResultSet cache
    	rs = m_prepStatement.executeQuery();

    	// Create a new resultSetCache around the rs that was pulled off the DB
    	ResultSetCache rsCache = new ResultSetCache(rs);
    	// The query has run on the database; the wrapper, which holds a copy of the rows, is stored
    	// before being returned, and its no-op close keeps it readable for later hits.
    	debugPrintln("Put In cache");

    	// Add the new key to the cache
    	m_cachedResultSet.putCache(m_sqlParameters, rsCache);

    	// Finally return the resultSetCache to the callee
    	return rsCache;
    }

    public ResultSet executeQuery(String sql)
    throws SQLException
    {
    	// Plain SQL text goes through a new StatementCache built on the same statement, so its
    	// cache lasts only for this call and the parameter cache here is not consulted.
    	StatementCache cmStatementCache =
    		new StatementCache(m_prepStatement);
    	return cmStatementCache.executeQuery(sql);
    }

    /**
     * Goes to the inherited close, mirroring forceClose on StatementCache.
     */
    public void forceClose()
    throws SQLException
    {
    	super.close();
    }

    ///////////////////////////////////////////////////////////////////////////
    //  PREPARED STATEMENT: PARAMETERS
    ///////////////////////////////////////////////////////////////////////////
    public void setNull(int parameterIndex, int sqlType)
        throws SQLException {
        // Null values, like every type below without a text form, disable caching instead of being
        // written into the key.
        setCacheEligibility(false);
        m_prepStatement.setNull(parameterIndex, sqlType);
    }

    public void setBoolean(int parameterIndex, boolean x)
        throws SQLException {
        // Booleans render as true or false in the key.
        addParameter(parameterIndex, new Boolean(x));
        m_prepStatement.setBoolean(parameterIndex, x);
    }

    public void setByte(int parameterIndex, byte x)
        throws SQLException {
        addParameter(parameterIndex, new Byte(x));
        m_prepStatement.setByte(parameterIndex, x);
    }

    public void setShort(int parameterIndex, short x)
        throws SQLException {
        addParameter(parameterIndex, new Short(x));
        m_prepStatement.setShort(parameterIndex, x);
    }

    public void setInt(int parameterIndex, int x)
        throws SQLException {
        addParameter(parameterIndex, new Integer(x));
        m_prepStatement.setInt(parameterIndex, x);
    }

    public void setLong(int parameterIndex, long x)
        throws SQLException {
        addParameter(parameterIndex, new Long(x));
        m_prepStatement.setLong(parameterIndex, x);
    }

    public void setFloat(int parameterIndex, float x)
        throws SQLException {
        addParameter(parameterIndex, new Float(x));
        m_prepStatement.setFloat(parameterIndex, x);
    }

    public void setDouble(int parameterIndex, double x)
        throws SQLException {
        addParameter(parameterIndex, new Double(x));
        m_prepStatement.setDouble(parameterIndex, x);
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setBigDecimal(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x)
        throws SQLException {
        // The text is inserted into the key as given, without quoting.
        addParameter(parameterIndex, x);
        m_prepStatement.setString(parameterIndex, x);
    }

    public void setBytes(int parameterIndex, byte[] x)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setBytes(parameterIndex, x);
    }

    public void setDate(int parameterIndex, Date x)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setDate(parameterIndex, x);
    }

    public void setTime(int parameterIndex, Time x)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setTime(parameterIndex, x);
    }

    public void setTimestamp(int parameterIndex, Timestamp x)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setTimestamp(parameterIndex, x);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setAsciiStream(parameterIndex, x, length);
    }

    public void setUnicodeStream(int parameterIndex, InputStream x, int length)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setUnicodeStream(parameterIndex, x, length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setBinaryStream(parameterIndex, x, length);
    }

    public void clearParameters()
        throws SQLException {
        // Restart from the original SQL so that new parameters can be substituted again
        m_sqlParameters = m_sql;
        // Restores cacheability as well as the key, so a statement reused with scalar values
        // after, say, a setDate call can hit the cache again.
        isCacheable = true;
        m_prepStatement.clearParameters();
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setObject(parameterIndex, x, targetSqlType, scale);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setObject(parameterIndex, x, targetSqlType);
    }

    public void setObject(int parameterIndex, Object x)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setObject(parameterIndex, x);
    }

    public void setObject(int parameterIndex, Object x, SQLType targetSqlType, int scale)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setObject(parameterIndex, x, targetSqlType, scale);
    }

    public void setObject(int parameterIndex, Object x, SQLType targetSqlType)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setObject(parameterIndex, x, targetSqlType);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setCharacterStream(parameterIndex, reader, length);
    }

    public void setRef(int iParam, Ref x)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setRef(iParam, x);
    }

    public void setBlob(int iParam, Blob x)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setBlob(iParam, x);
    }

    public void setClob(int iParam, Clob x)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setClob(iParam, x);
    }

    public void setArray(int iParam, Array x)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setArray(iParam, x);
    }

    public ResultSetMetaData getMetaData()
        throws SQLException {
        // Metadata comes from the wrapped statement and is not cached.
        return m_prepStatement.getMetaData();
    }

    public void setDate(int parameterIndex, Date x, Calendar cal)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setDate(parameterIndex, x, cal);
    }

    public void setTime(int parameterIndex, Time x, Calendar cal)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setTime(parameterIndex, x, cal);
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setTimestamp(parameterIndex, x, cal);
    }

    public void setNull(int paramIndex, int sqlType, String typeName)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setNull(paramIndex, sqlType, typeName);
    }

    public void setURL(int parameterIndex, URL x)
        throws SQLException {
        setCacheEligibility(false);
        m_prepStatement.setURL(parameterIndex, x);
    }
}
