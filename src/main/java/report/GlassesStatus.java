/*
 * Runs the device report job. request() starts at most one background build, on a thread named
 * "report". buildReport() formats a probe result, the USB state and a calibration map into one
 * text LinkResult.
 */
package report;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.bundle.DispatchCallback;
import app.bundle.DispatchTask;

import dradatra.tracking.ProbeResult;

import java.util.Map;

import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function1;
import usb.LinkResult;

/** The device and glasses report: the phone's probe, USB glasses, and the saved calibration. */
public final class GlassesStatus {
    public BackgroundCall pending;
    public LinkResult result;
    public Function1 callback;

    /** Builds a new report off the main thread and hands it to [listener] there; one runs at a time. */
    public final void request(Context context, Function1 listener) {
        // Each call replaces [callback], even while a build is running; a second thread starts
        // only when [pending] is null.
        callback = listener;
        if (pending == null) {
            pending = new BackgroundCall(new DispatchTask(this, context), new DispatchCallback(new Handler(Looper.getMainLooper()), 3), new DispatchCallback(this, 2));
            // Kotlin's thread is called with: started, not a daemon, the default class loader, and
            // -1 to leave the priority unchanged.
            ThreadsKt.thread(true, false, null, "report", -1, new DispatchTask(pending, 4));
        }
    }

    public static LinkResult buildReport(ProbeResult probe, boolean usbPresent, String glasses, Map calibration) {
        // Example: verdict ok with no glasses and no calibration gives "verdict: ok", the summary
        // line, "USB glasses: none", "calibration: none", a blank line, then the probe details.
        StringBuilder text = new StringBuilder("verdict: ").append(probe.verdict)
                .append("\nsummary: ").append(probe.summary)
                .append("\nUSB glasses: ").append(usbPresent ? "attached" : "none")
                .append("\ncalibration: ").append(calibration != null ? calibration : "none").append("\n\n").append(probe.details);
        return new LinkResult(text.toString());
    }
}
