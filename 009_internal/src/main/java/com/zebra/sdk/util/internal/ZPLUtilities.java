package com.zebra.sdk.util.internal;

public class ZPLUtilities
{
    /**
     * Stands for the command prefix '~' inside data that has been converted to internal characters.
     */
    public static final String ZPL_INTERNAL_COMMAND_PREFIX = String.valueOf((char) 30);

    /**
     * Stands for the delimiter ',' inside data that has been converted to internal characters.
     */
    private static final String ZPL_INTERNAL_DELIMITER = String.valueOf((char) 31);


    /**
     * Replaces every command prefix '~' and delimiter ',' with its internal character, so that later
     * parsing is not confused by those characters in user data.
     */
    public static String replaceAllWithInternalCharacters(String zpl)
    {
        return zpl.replace("~", ZPL_INTERNAL_COMMAND_PREFIX).replace(",", ZPL_INTERNAL_DELIMITER);
    }
}
