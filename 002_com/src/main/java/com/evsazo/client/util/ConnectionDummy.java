/*
 * Stands for the database connection in the server calls of the client: the server invokes its
 * method with its own connection in that place, so this one wraps nothing.
 */
package com.evsazo.client.util;

import com.selroto.sql.wrap.AbstractConnection;

public class ConnectionDummy extends AbstractConnection {

    public ConnectionDummy() {
        super();
    }
}
