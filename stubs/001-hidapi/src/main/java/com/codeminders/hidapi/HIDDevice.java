/*
 * Stand-in for hidapi's HIDDevice: an open handle on the simulated device (SimulatedDevice).
 * Each written 65-byte report (report number first) is handed to the device; read returns the
 * 64-byte answer that the device queued.
 */
package com.codeminders.hidapi;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

public class HIDDevice {

    private final SimulatedDevice device;
    private final Deque<byte[]> answers = new ArrayDeque<>();
    private boolean open = true;

    HIDDevice(SimulatedDevice device) {
        this.device = device;
    }

    public int write(byte[] report) throws IOException {
        checkOpen();
        byte[] answer = device.handle(report);
        if (answer != null) {
            answers.add(answer);
        }
        return report.length;
    }

    public int read(byte[] buffer) throws IOException {
        checkOpen();
        return readTimeout(buffer, -1);
    }

    /** Copies the next answer into the buffer; 0 when the device has nothing to say. */
    public int readTimeout(byte[] buffer, int milliseconds) {
        byte[] answer = answers.poll();
        if (!open || answer == null) {
            return 0;
        }
        int length = Math.min(answer.length, buffer.length);
        System.arraycopy(answer, 0, buffer, 0, length);
        return length;
    }

    public void disableBlocking() throws IOException {
        checkOpen();
    }

    public void close() throws IOException {
        open = false;
    }

    private void checkOpen() throws IOException {
        if (!open) {
            throw new IOException("device closed");
        }
    }
}
