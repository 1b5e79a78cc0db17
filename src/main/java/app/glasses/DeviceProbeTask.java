/*
 * Probes one display's device details on a background thread and turns them into a GlassesFacts
 * record. It then posts that record back through the controller's main-thread handler. If the
 * probe throws, GlassesFacts.DEFAULT is posted instead, so a result reaches the main thread
 * whether or not the probe succeeds.
 */
package app.glasses;

import android.util.Log;

import app.bundle.PayloadRunnable;
import dradatra.tracking.ProbeResult;
import dradatra.tracking.DeviceRequest;

import works.ar.arengine.ArEngine;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/** Probes one display off the main thread and posts the result back. */
public final class DeviceProbeTask implements Function0 {
    public final GlassesController controller;
    /**
     * Display id taken from the ProbeDisplay event; it is passed to the probe and sent back with
     * the result.
     */
    public final int glassesIndex;

    public DeviceProbeTask(GlassesController controller, int glassesIndex) {
        this.controller = controller;
        this.glassesIndex = glassesIndex;
    }

    @Override
    public Object invoke() {
        GlassesController controller = this.controller;
        int glassesIndex = this.glassesIndex;
        GlassesFacts facts;
        try {
            // This call blocks, which is why handleEvents runs the task on its own
            // "DradaTraGlassesProbe" thread rather than the main thread.
            ProbeResult info = ArEngine.probeDevice(controller.activity, new DeviceRequest(glassesIndex, 60));

            String productName = info.productName;
            String model = info.connectionType;
            // The label is used only in the log line below; an empty product name is logged as
            // "unknown".
            String label = productName.length() == 0 ? "unknown" : productName;

            String serial = info.serial;
            String firmware = info.firmware;
            Log.i("DradaTra", "glasses: display " + glassesIndex + ": " + label + " " + model + " " + serial + " " + firmware);
            // The first fact is true only when a product name was reported and the connection type
            // is exactly "plug-in", so a named device on any other connection gives false. The IMU
            // fact needs both imuPresent and imuType 2.
            facts = new GlassesFacts(info.productName.length() > 0 && Intrinsics.areEqual(model, "plug-in"), info.displayMode, info.imuPresent && info.imuType == 2, info.panelWidth, info.panelHeight, info.imuLink);
        } catch (Throwable e) {
            Log.w("DradaTra", "glasses: the probe failed: " + e);
            facts = GlassesFacts.DEFAULT;
        }

        // The controller's state is only touched on the main thread, so the facts travel there
        // through the handler and are not applied here.
        controller.handler.post(new PayloadRunnable(controller, glassesIndex, 5, facts));
        return kotlin.Unit.INSTANCE;
    }
}
