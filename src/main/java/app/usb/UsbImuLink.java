/*
 * Runs one link on its own thread. open records the gate and the end callback, sets OPENING and
 * starts the thread. run opens the device only if permission is already held, lets the subclass's
 * setUp build the native handle, then calls read in a loop, and the state tells why the loop
 * ended. Afterwards the native summary and failure text are gathered, the native link and the
 * connection are released, and a LinkResult naming the class and state is posted to onEnd on the
 * main looper.
 */
package app.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.bundle.DispatchCallback;
import app.bundle.DispatchRunnable;
import app.bundle.Slots;
import kotlin.jvm.functions.Function1;
import usb.LinkResult;

import works.ar.arengine.internal.glasses.GlassesLinkNative;

/**
 * One run of a glasses IMU link over USB, on its own reader thread: open, read until closed,
 * broken or silent for a second, then a LinkResult to onEnd on the main thread.
 */
public abstract class UsbImuLink implements Runnable {
    public final Context context;
    public final UsbDevice device;
    public volatile UsbLinkState state = UsbLinkState.CLOSED;
    // The native link, 0 when closed.
    public volatile long handle;
    /**
     * close sets this from any thread, and the loop tests it between reads, so a stop takes effect
     * within one read of about 100 ms.
     */
    public volatile boolean closed;
    public UsbDeviceConnection connection;
    public final long[] stats = new long[4];
    private DispatchCallback gate;
    private Function1 onEnd;

    protected UsbImuLink(Context context, UsbDevice device) {
        this.context = context;
        this.device = device;
    }

    /** gate decides which engine gets the samples; runMs is 0 (no time limit) from the only caller. */
    public void open(Slots gate, long runMs, Function1 onEnd) {
        this.gate = new DispatchCallback(gate, 5);
        this.onEnd = onEnd;
        state = UsbLinkState.OPENING;
        new Thread(this, "DradaTraUsbLink").start();
    }

    public void close() {
        closed = true;
    }

    /** Claims the link's interface and makes the native link; false if the device has none. */
    abstract boolean setUp(UsbDeviceConnection connection);

    /** One read of at most 100 ms: > 0 data (passed on), 0 nothing, < 0 the link broke. */
    abstract int read();

    /** Passes the engine handle (0 when this link is no longer current) to body. */
    final void feed(Function1 body) {
        gate.invoke(body);
    }

    @Override
    public final void run() {
        UsbManager manager = context.getSystemService(UsbManager.class);
        UsbDeviceConnection conn = manager.hasPermission(device) ? manager.openDevice(device) : null;
        connection = conn;
        if (conn == null || !setUp(conn)) {
            state = UsbLinkState.REFUSED;
        } else {
            // last is the time of the latest data. If reads return 0 at 0, 400, 800 and 1000 ms
            // after it, the read at 1000 ms sets SILENT and ends the loop.
            long last = SystemClock.uptimeMillis();
            while (!closed) {
                int r = read();
                long now = SystemClock.uptimeMillis();
                // A broken link leaves state as it was, OPENING or STREAMING, and so does close(),
                // so the result shows how far the run got.
                if (r < 0) {
                    break;
                }
                if (r > 0) {
                    last = now;
                    state = UsbLinkState.STREAMING;
                } else if (now - last >= 1000) {
                    state = UsbLinkState.SILENT;
                    break;
                }
            }
        }
        String text = getClass().getSimpleName() + ": " + state;
        if (handle != 0) {
            String failure = GlassesLinkNative.nativeFailure(handle);
            text += ", " + GlassesLinkNative.nativeSummary(handle) + (failure != null ? ", " + failure : "");
            GlassesLinkNative.nativeDestroy(handle);
            handle = 0;
        }
        if (conn != null) {
            conn.close();
        }
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(onEnd, new LinkResult(text), 8));
    }
}
