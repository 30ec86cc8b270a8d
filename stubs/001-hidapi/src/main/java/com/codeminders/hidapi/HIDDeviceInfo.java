/*
 * Stand-in for hidapi's HIDDeviceInfo: the vendor and product id of the simulated device
 * (SimulatedDevice) as it is listed on the USB bus.
 */
package com.codeminders.hidapi;

public class HIDDeviceInfo {

    private final int vendorId;
    private final int productId;

    HIDDeviceInfo(int vendorId, int productId) {
        this.vendorId = vendorId;
        this.productId = productId;
    }

    public int getVendor_id() {
        return vendorId;
    }

    public int getProduct_id() {
        return productId;
    }
}
