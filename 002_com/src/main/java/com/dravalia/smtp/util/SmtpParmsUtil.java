/*
 * Applies one of two fixed SMTP configurations from SmtpParms to a Commons Mail Email, using the
 * password the caller passes in. The two public shortcuts pick the server code, and
 * setSmtpParameters rejects any other code before it touches the email.
 */
package com.dravalia.smtp.util;

import com.dravalia.smtp.parms.SmtpParms;

import org.apache.commons.mail.Email;

/**
 * This class is an utility that initializes the SMTP parameters.
 *
 */

public class SmtpParmsUtil {
    /**
     * Server codes checked by setSmtpParameters; only these two values are accepted.
     */
    private static final int PRIMARY_SMTP = 1;
    private static final int SECONDARY_SMTP = 2;

    /**
     * Initializes the SMTP parameters for the primary smtp server.
     * @param aMail an instance of an Apache Commons Mail Email
     */
    public static void setPrimarySmtpParameters(Email aMail, String smtpPasswordPrimary){
        setSmtpParameters(aMail, PRIMARY_SMTP, smtpPasswordPrimary);
    }

    /**
     * Initializes the SMTP parameters for a smtp server.
     * @param aMail an instance of an Apache Commons Mail Email
     * @param smtpServer the primary or secondary smtp server
     */
    public static void setSmtpParameters(Email aMail, int smtpServer, String smtpPassword)
    {
        // Any other code, for example 0 or 3, throws before the email is changed, so a bad call
        // leaves earlier settings intact.
        if ((smtpServer != PRIMARY_SMTP) && (smtpServer != SECONDARY_SMTP))
            throw new IllegalArgumentException("Invalid SMTP server. Must be  PRIMARY_SMTP  or SECONDARY_SMTP");
        if (smtpServer == PRIMARY_SMTP)
        {
            aMail.setHostName(SmtpParms.HOSTNAME);
            aMail.setSmtpPort(SmtpParms.PORT);
            aMail.setAuthentication(SmtpParms.USERNAME, smtpPassword);
            aMail.setStartTLSEnabled(SmtpParms.TLS);
            // Both branches set UTF-8, so the charset does not depend on which server is used.
            aMail.setCharset("UTF-8");
        }
        else
        {
            // Same five settings as the primary branch, each read from the matching _SECONDARY
            // constant.
            aMail.setHostName(SmtpParms.HOSTNAME_SECONDARY);
            aMail.setSmtpPort(SmtpParms.PORT_SECONDARY);
            aMail.setAuthentication(SmtpParms.USERNAME_SECONDARY, smtpPassword);
            aMail.setStartTLSEnabled(SmtpParms.TLS_SECONDARY);
            aMail.setCharset("UTF-8");
        }
    }

    /**
     * Initializes the SMTP parameters for the secondary smtp server.
     * @param aMail an instance of an Apache Commons Mail Email
     */
    public static void setSecondarySmtpParameters(Email aMail, String smtpPassword)
    {
        setSmtpParameters(aMail, SECONDARY_SMTP, smtpPassword);
    }
}
