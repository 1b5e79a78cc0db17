/*
 * Head link that, once started with an engine loop, picks a USB IMU link class by the LinkSpec id
 * and opens it. getState reports that link's state, or the stored state when no link exists. stop
 * is final: it sets stopped, after which start and connect do nothing. The link, state and stopped
 * fields are volatile, so writes to them are visible across threads.
 */
package app.glasses;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import app.bundle.Slots;
import app.bundle.TargetRunnable;
import app.callbacks.EventCallback;
import app.engine.EngineLoop;
import app.usb.AirImuLink;
import app.usb.LinkSession;
import app.usb.LinkSpec;
import app.usb.OneNetLink;
import app.usb.UsbImuLink;
import app.usb.UsbLinkState;
import app.util.Pair;

import works.ar.arengine.app.player.PlayerActivity;
import works.ar.arengine.internal.glasses.GlassesLinkNative;

/** Head link that reads the glasses' IMU over USB. */
public final class GlassesLink implements HeadLink {
    public final String linkName;
    public final Context appContext;
    public final Handler mainHandler;
    public final LinkSession probe;
    /**
     * Holds the UsbDevice first and the LinkSpec second, as connect casts them.
     */
    public Pair usbInfo;
    public volatile UsbImuLink link;
    /**
     * Returned by getState only while no link exists.
     */
    public volatile LinkState state;
    public EngineLoop loop;
    /**
     * Removed from the main handler on stop, so a pending run of it is dropped.
     */
    public final TargetRunnable timeoutTask;
    public volatile boolean stopped;

    public GlassesLink(PlayerActivity activity, String linkName, Pair usbInfo) {
        this.linkName = linkName;
        this.usbInfo = usbInfo;
        appContext = activity.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        probe = new LinkSession();
        state = LinkState.OFF;
        timeoutTask = new TargetRunnable(this, 20);
    }

    @Override
    public void start(EngineLoop loop) {
        // Only the first start takes effect: a set loop or a stopped link makes later calls
        // no-ops.
        if (this.loop != null || stopped) return;
        this.loop = loop;
        connect();
    }

    /** Open the USB link for the glasses' IMU, if the device kind is known. */
    public void connect() {
        EngineLoop loop = this.loop;
        if (loop == null || stopped) return;
        Context app = appContext;
        Pair usbInfo = this.usbInfo;
        UsbDevice device = (UsbDevice) usbInfo.first;
        String id = ((LinkSpec) usbInfo.second).id;

        UsbImuLink newLink = null;
        // Only these two ids are recognised; any other id leaves link null and getState returns
        // the stored state.
        if (id.equals("xreal-air-hid")) {
            int imuInterface = GlassesLinkNative.nativeAirImuInterface(device.getProductId());
            // A negative interface index gives no link.
            if (imuInterface >= 0) {
                newLink = new AirImuLink(app, device, imuInterface);
            }
        } else if (id.equals("xreal-one-net")) {
            newLink = new OneNetLink(app, device);
        }

        if (newLink != null) {
            // The link is published before open so that stop can close it while it is still
            // opening.
            link = newLink;
            newLink.open(new Slots(this, newLink, loop, 15), 0L, new EventCallback(this, newLink, 2));
        }
    }

    @Override
    public LinkState getState() {
        UsbImuLink link = this.link;
        if (link == null) return state;
        UsbLinkState linkState = link.state;

        // The mapping follows the declaration order of UsbLinkState, and any ordinal past 4
        // throws.
        switch (linkState.ordinal()) {
            case 0:
                return LinkState.OFF;
            case 1:
                return LinkState.CONNECTING;
            case 2:
                return LinkState.STREAMING;
            case 3:
                return LinkState.SILENT;
            case 4:
                return LinkState.REFUSED;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    @Override
    public void stop() {
        // The flag is set first, so a start or connect that runs afterwards returns without
        // opening anything.
        stopped = true;
        mainHandler.removeCallbacks(timeoutTask);
        UsbImuLink link = this.link;
        if (link != null) {
            link.close();
        }
        this.link = null;
        state = LinkState.OFF;
    }
}
