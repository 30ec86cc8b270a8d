/*
 * Signals a feature that is not implemented; every message starts with the "[CM_EX] " prefix.
 */
package com.selroto.sql.util;

import java.sql.SQLException;

/**
 * The <code>{@link ExSQLNotImplemented}</code>
 * exception class raises when a feature is not (yet) implemented.
 **/
public class ExSQLNotImplemented extends SQLException {

    /**
     * ExSQLNotImplemented
     */
    public ExSQLNotImplemented() {
        super("[CM_EX] ");
    }

    /**
     * ExSQLNotImplemented
     * @param sComments error message.
     */
    public ExSQLNotImplemented(String sComments) {
        // A null comment gets appended as the text "null".
        super(new StringBuffer("[CM_EX] ").append(sComments).toString());
    }

}
