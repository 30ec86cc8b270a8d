/*
 * Stand-in for hidapi's HIDManager: lists and opens the one simulated device (SimulatedDevice)
 * instead of the USB bus. Listing reads the device's control file (SimulatedDevice.readControl).
 */
package com.codeminders.hidapi;

import java.io.IOException;

public class HIDManager {

    private static final HIDManager INSTANCE = new HIDManager();

    public static HIDManager getInstance() throws IOException {
        return INSTANCE;
    }

    /** The simulated device under the id of its current mode, or nothing when it is unplugged. */
    public HIDDeviceInfo[] listDevices() throws IOException {
        SimulatedDevice device = SimulatedDevice.get();
        device.readControl();
        if (!device.isConnected()) {
            return new HIDDeviceInfo[0];
        }
        return new HIDDeviceInfo[] {new HIDDeviceInfo(SimulatedDevice.VENDOR_ID, device.getProductId())};
    }

    public HIDDevice openById(int vendorId, int productId, String serialNumber) throws IOException {
        SimulatedDevice device = SimulatedDevice.get();
        if (!device.isConnected() || vendorId != SimulatedDevice.VENDOR_ID || productId != device.getProductId()) {
            throw new IOException("device not found");
        }
        return new HIDDevice(device);
    }
}
