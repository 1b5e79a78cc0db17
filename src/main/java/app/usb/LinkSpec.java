/*
 * Decides whether an attached USB device offers a given kind of glasses link. Only devices with
 * the vendor id below qualify; an IMU link also needs a product id known to the native table, and
 * a network link needs at least one interface with the class and subclass checked below.
 */
package app.usb;

import android.hardware.usb.UsbDevice;

import works.ar.arengine.internal.glasses.GlassesLinkNative;

/** A kind of glasses IMU link, and which attached USB devices offer it. */
public final class LinkSpec {
    public static final int VENDOR = 0x3318;

    public final String id;
    // true: a CDC-NCM network function; false: an IMU HID interface the native table knows.
    public final boolean network;

    public LinkSpec(String id, boolean network) {
        this.id = id;
        this.network = network;
    }

    public boolean matches(UsbDevice device) {
        if (device.getVendorId() != VENDOR) {
            return false;
        }
        if (!network) {
            // A negative result means the native table has no IMU interface for this product id.
            return GlassesLinkNative.nativeAirImuInterface(device.getProductId()) >= 0;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            // One matching interface anywhere on the device is enough.
            if (device.getInterface(i).getInterfaceClass() == 2 && device.getInterface(i).getInterfaceSubclass() == 0x0D) {
                return true;
            }
        }
        return false;
    }
}
