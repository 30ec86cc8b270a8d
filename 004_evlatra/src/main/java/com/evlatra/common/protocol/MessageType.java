/*
 * Names the kinds of message; Message.of stores each one by its enum name.
 */
package com.evlatra.common.protocol;

public enum MessageType {
    HELLO,
    HEARTBEAT,
    PRINTER_LIST,
    PRINT_JOB,
    FILE_META,
    FILE_ABORT,
    JOB_STATUS,
    BINDING_CHANGED,
    ACK,
    ERROR
}
