/*
 * Whether letters of the flow mode are being sent.
 */
package com.evsazo.client.util;

public class FlowSendMonitor {

    private static boolean sendInProgress = false;

    public static void setSendInProgress(boolean inProgress) {
        sendInProgress = inProgress;
    }
}
