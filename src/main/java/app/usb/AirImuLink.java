/*
 * Reads IMU reports from the glasses over USB and passes them to native code. setUp must run
 * first: it claims the interface whose id was given, picks its in and out endpoints, creates the
 * native handle and sends the start command. After that each read() fills the 64-byte report and
 * hands this object to feed, which calls invoke with an engine handle to pass the report on.
 */
package app.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.SystemClock;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import works.ar.arengine.internal.glasses.GlassesLinkNative;

/** The IMU HID interface of the glasses: a start command out, then 64-byte reports in. */
public final class AirImuLink extends UsbImuLink implements Function1 {
    public final int imuInterface;
    public final byte[] report = new byte[64];
    public int length;
    /**
     * Set by setUp; read() uses it, so read only works after a setUp that returned true.
     */
    public UsbEndpoint in;

    public AirImuLink(Context context, UsbDevice device, int imuInterface) {
        super(context, device);
        this.imuInterface = imuInterface;
    }

    @Override
    boolean setUp(UsbDeviceConnection connection) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            // Interfaces with another id, or that cannot be claimed (force detaches a kernel
            // driver), are skipped.
            if (iface.getId() != imuInterface || !connection.claimInterface(iface, true)) {
                continue;
            }
            UsbEndpoint out = null;
            for (int e = 0; e < iface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = iface.getEndpoint(e);
                // If several endpoints share a direction, the last one found is kept.
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
            if (in == null || out == null) {
                return false;
            }
            byte[] start = GlassesLinkNative.nativeAirStartCommand();
            // The native handle is made before the start command is sent, so it exists even when
            // the send fails.
            handle = GlassesLinkNative.nativeCreateAir();
            // Success needs the whole command sent within 200 ms; a short or failed transfer
            // returns false.
            return connection.bulkTransfer(out, start, start.length, 200) == start.length;
        }
        // No interface had the given id or could be claimed.
        return false;
    }

    @Override
    int read() {
        // Waits at most 100 ms; the byte count is kept in length for invoke to pass on.
        length = connection.bulkTransfer(in, report, report.length, 100);
        if (length <= 0) {
            // A timeout or a failed read: nothing this time.
            return 0;
        }
        feed(this);
        return length;
    }

    /** Feeds the last report to the engine with this handle (0 drops it). */
    @Override
    public Object invoke(Object engineHandle) {
        // The report is stamped with the elapsed-realtime clock in nanoseconds at the moment it is
        // fed, not when it was read.
        GlassesLinkNative.nativeFeedAir(handle, (Long) engineHandle, report, length, SystemClock.elapsedRealtimeNanos(), stats);
        return Unit.INSTANCE;
    }
}
