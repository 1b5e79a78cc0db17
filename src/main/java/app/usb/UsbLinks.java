/*
 * Looks up attached glasses by testing every USB device against each LinkSpec in SPECS, then makes
 * sure the app may open the device it found.
 */
package app.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import app.util.Pair;

/** Finds attached USB glasses and claims access to them. */
public final class UsbLinks {
    public static final LinkSpec[] SPECS = {new LinkSpec("xreal-air-hid", false), new LinkSpec("xreal-one-net", true)};

    private UsbLinks() {
    }

    /** The first attached device that offers the link id (any link for null), as (device, spec). */
    public static Pair find(Context context, String id) {
        UsbManager manager = context.getSystemService(UsbManager.class);
        // Devices come in the manager's map order and specs in array order, so when one device
        // matches several specs the earlier spec wins.
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (LinkSpec spec : SPECS) {
                if ((id == null || id.equals(spec.id)) && spec.matches(device)) {
                    return new Pair(device, spec);
                }
            }
        }
        return null;
    }

    /** The device when access is granted; otherwise asks the user for it and returns null. */
    public static Object claim(Context context, Pair found) {
        UsbManager manager = context.getSystemService(UsbManager.class);
        UsbDevice device = (UsbDevice) found.first;
        if (manager.hasPermission(device)) {
            return device;
        }
        // The grant is reported later through a broadcast with this action. The null return only
        // tells the caller that access is still pending.
        manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, new Intent("com.qode.dradatra.USB"), PendingIntent.FLAG_IMMUTABLE));
        return null;
    }
}
