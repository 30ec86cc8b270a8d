/*
 * Settings of the client: the icons of its windows, the address of the service's web server and the
 * user's own folder. The web server's address comes from the system property evsazo.url.host (for
 * instance -Devsazo.url.host=http://127.0.0.1:18027, the stand-in of stubs/002-web-server).
 */
package com.evsazo.client.parms;

import java.io.File;

public class ClientParms {

    public static final String ICON_LOGO = "/com/evsazo/client/images/logo.png";
    public static final String ICON_LOGO_BLACK_AND_WHITE = "/com/evsazo/client/images/logo_black_and_white.png";
    public static final String ICON_CONNECTED = "/com/evsazo/client/images/connected.png";
    public static final String ICON_DISCONNECTED = "/com/evsazo/client/images/disconnected.png";
    public static final String ICON_ADVANCED_OPTIONS = "/com/evsazo/client/images/preferences_edit_48.png";
    public static final String ICON_PUBLIPOSTAGE = "/com/evsazo/client/images/mail_forward_all_48.png";

    /** Preference key: the postcode may stand anywhere in the last address line. */
    public static final String DO_NOT_FORCE_ZIP_AT_FIRST_POS = "DO_NOT_FORCE_ZIP_AT_FIRST_POS";

    /** The web server of the service, with its scheme and without a trailing slash. */
    public static String getUrlHost() {
        return System.getProperty("evsazo.url.host", "http://127.0.0.1:18027");
    }

    /** The user's folder of the program, created when missing. */
    public static String getUserEvsaZoDirectory() {
        File dir = new File(System.getProperty("user.home"), ".evsazo");
        dir.mkdirs();
        return dir.toString();
    }
}
