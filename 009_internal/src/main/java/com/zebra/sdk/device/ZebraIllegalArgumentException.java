package com.zebra.sdk.device;

/**
 * Thrown when an argument, such as a file name on the printer, cannot be used.
 */
public class ZebraIllegalArgumentException extends Exception
{
    private static final long serialVersionUID = 1L;


    public ZebraIllegalArgumentException(String message)
    {
        super(message);
    }
}
