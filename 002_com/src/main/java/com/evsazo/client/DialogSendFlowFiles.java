/*
 * Sends the letters printed in flow mode: they wait in the depot folder, and are shown and sent by
 * the send window of the depot folder while the flow send is marked in progress.
 */
package com.evsazo.client;

import com.evsazo.client.util.FlowSendMonitor;

import java.awt.Window;

public class DialogSendFlowFiles {

    public DialogSendFlowFiles(Window parent) {
        FlowSendMonitor.setSendInProgress(true);
        new DialogSendPublipostageFiles(parent);
    }
}
