/*
 * Runs the glasses IMU link over the USB network function. setUp claims the first interface of
 * class 0x0A that has at least two endpoints, orders those endpoints into in and out, and builds
 * the native link on an NcmTransport over the same connection. The reader thread of UsbImuLink
 * then calls read repeatedly, and each poll that reports data hands the drain callback to feed,
 * which passes it the engine handle.
 */
package app.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import app.bundle.DispatchCallback;

import works.ar.arengine.internal.glasses.GlassesLinkNative;
import works.ar.arengine.internal.glasses.NcmTransport;

/** The glasses' USB network function (CDC-NCM); the native link reads it through NcmTransport. */
public final class OneNetLink extends UsbImuLink {
    private final DispatchCallback drain = new DispatchCallback(this, 4);

    public OneNetLink(Context context, UsbDevice device) {
        super(context, device);
    }

    @Override
    boolean setUp(UsbDeviceConnection connection) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            // The CDC data interface, in its alternate setting with the bulk endpoints.
            if (iface.getInterfaceClass() != 0x0A || iface.getEndpointCount() < 2) {
                continue;
            }
            // Force-claiming detaches any kernel driver. If the claim is refused, the whole setUp
            // fails and the next interface is not tried.
            if (!connection.claimInterface(iface, true) || !connection.setInterface(iface)) {
                return false;
            }
            UsbEndpoint in = iface.getEndpoint(0);
            UsbEndpoint out = iface.getEndpoint(1);
            // Only the in endpoint's direction is tested: when endpoint 0 is OUT and endpoint 1 is
            // IN, the two are swapped.
            if (in.getDirection() != UsbConstants.USB_DIR_IN) {
                in = out;
                out = iface.getEndpoint(0);
            }
            NcmTransport transport = new NcmTransport(connection, in, out, 16384);
            handle = GlassesLinkNative.nativeCreateOne(transport, new byte[]{(byte) in.getAddress()}, new byte[]{(byte) out.getAddress()}, 16384, iface.getId(), 100, 64);
            return handle != 0;
        }
        return false;
    }

    @Override
    int read() {
        int r = GlassesLinkNative.nativePollOne(handle, 100, stats);
        if (r > 0) {
            // The queued samples go native to native into the engine.
            feed(drain);
        }
        return r;
    }
}
