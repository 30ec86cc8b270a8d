/*
 * Checks that ConnectionCache's prepared and plain statements return the very same ResultSet
 * object for a repeated query with the same parameters, even after the rows change underneath. A
 * different parameter still gets its own rows. The first test resets the database; the second
 * relies on the seed rows already being there.
 */
package com.selroto.sql.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsazo.maileva.LocalHosts;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/** Job 6: the caching JDBC wrappers give a query's rows again without asking the database. */
class ConnectionCacheTest {

    @Test
    void cachesQueryResults() throws Exception {
        LocalHosts.resetDatabase();
        try (Connection db = LocalHosts.connection()) {
            Connection cache = new ConnectionCache(db);
            PreparedStatement ps = cache.prepareStatement("SELECT name FROM center WHERE id_center = ?");
            ps.setInt(1, 1);
            ResultSet first = ps.executeQuery();
            first.next();
            first.close();
            // The rename goes through the raw connection, so the cached rows for id 1 keep the
            // seed name.
            db.createStatement().executeUpdate("UPDATE center SET name = 'Renamed'");
            ps.clearParameters();
            ps.setInt(1, 99);
            ps.executeQuery();
            ps.clearParameters();
            ps.setInt(1, 1);
            ResultSet again = ps.executeQuery();
            // The object returned is the first ResultSet; even though it was closed, next() and
            // getString still read its rows.
            assertSame(first, again);
            again.next();
            assertEquals("Centre Exemple", again.getString(1));

            Statement st = cache.createStatement();
            ResultSet rs = st.executeQuery("SELECT count(*) FROM customer");
            st.executeQuery("SELECT 1");
            // Surrounding spaces do not stop the match with the earlier count query, and the
            // different query run in between does not push it out.
            assertSame(rs, st.executeQuery(" SELECT count(*) FROM customer "));
            assertTrue(rs.next());
        }
    }

    @Test
    void givesTheRowsOfTheValuesSetLast() throws Exception {
        try (Connection db = LocalHosts.connection()) {
            PreparedStatement ps = new ConnectionCache(db).prepareStatement("SELECT name FROM center WHERE id_center = ?");
            ps.setInt(1, 1);
            assertTrue(ps.executeQuery().next());
            ps.setInt(1, 99);
            assertFalse(ps.executeQuery().next());
            PreparedStatement byName = new ConnectionCache(db).prepareStatement("SELECT id_center FROM center WHERE name = ?");
            // A null parameter makes name = NULL, which matches no row in SQL.
            byName.setString(1, null);
            assertFalse(byName.executeQuery().next());
        }
    }
}
