/*
 * Takes the engine loop and player host produced by an open attempt and either discards them or
 * installs them into the GlassesController. The generation captured when the open started is
 * compared with the controller's counter, so a superseded or cancelled open only frees its
 * resources. When the result is installed, the controller's stored settings are pushed into the
 * engine: scene scale, stereo layout, audio route, pan and surface. It may also start a head link,
 * and it finishes by scheduling a frame.
 */
package app.glasses;

import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.qode.dradatra.R;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.engine.EngineLoop;
import app.hud.PlayerHostImpl;

import works.ar.arengine.internal.GlassesNative;

import kotlin.ranges.RangesKt;

/**
 * Finishes opening the glasses on the main thread, or releases what was opened if it is no longer
 * wanted.
 */
public final class GlassesApplyTask implements Runnable {
    public final GlassesController controller;

    /**
     * Value of controller.generation when this open began; enter and exit both bump the counter,
     * so a mismatch here means the result is stale.
     */
    public final int generation;

    /**
     * Null when the open produced no engine loop; run treats that as a failed open.
     */
    public final EngineLoop engine;

    public final PlayerHostImpl frame;

    public GlassesApplyTask(GlassesController controller, int generation, EngineLoop engine, PlayerHostImpl frame) {
        this.controller = controller;
        this.generation = generation;

        this.engine = engine;

        this.frame = frame;
    }

    @Override
    public void run() {
        GlassesController controller = this.controller;
        GlassesConnection connection = controller.connection;
        int currentGeneration = controller.generation;
        int taskGeneration = this.generation;
        EngineLoop engine = this.engine;
        PlayerHostImpl frame = this.frame;

        // Any of three conditions discards the result: a newer generation, a detached controller,
        // or a connection that is no longer active.
        if (taskGeneration != currentGeneration || controller.detached || !connection.isActive()) {
            // No longer wanted: release what was loaded, rather than leak it.
            if (engine != null) {
                engine.close();
            }

            // The host is released in both failure paths, so it is never left unreleased when it
            // is not handed to the controller.
            frame.release();
            return;
        }
        if (engine == null) {
            Log.w("DradaTra", "glasses: no loop");

            frame.release();
            Toast.makeText(controller.activity, R.string.error_device, Toast.LENGTH_LONG).show();

            // The events returned by openFailed are applied at once, so the connection's follow-up
            // actions run in the same pass.
            controller.handleEvents(connection.openFailed());
            return;
        }
        // From here the controller owns both objects; the ExitGlassesMode handling closes the loop
        // and releases the host.
        controller.loop = engine;
        controller.engineHandle = frame;
        double v;
        // The percent is capped at 100, and 50 maps exactly to 1.0. Other values give 4^(2p/100 −
        // 1), so 0 gives 0.25, 75 gives 2.0 and 100 gives 4.0.
        int glasses2dPercent = RangesKt.coerceAtMost(controller.owner.activity.glassesScalePercent, 100);
        if (glasses2dPercent == 50) {
            v = 1.0;
        } else {
            v = Math.pow(4.0, (2.0 * (float) glasses2dPercent / 100) - 1.0);
        }

        // The handle is read and passed to native code while the engine's read lock is held, and a
        // zero handle is skipped.
        ReentrantReadWriteLock.ReadLock readLock = ((ReentrantReadWriteLock) engine.lock).readLock();
        readLock.lock();

        try {
            long handle = engine.handle;
            if (handle != 0) {
                GlassesNative.setSceneScale(handle, v);
            }
        } finally {
            readLock.unlock();
        }

        // Settings that arrived as events before the engine existed were only stored, so they are
        // replayed here.
        StereoLayout pose = controller.stereoLayout;
        if (pose != null) {
            engine.setStereo(pose.sideBySide, pose.spacing, pose.offset);
        }

        engine.setAudioRoute(controller.audioRouted ? 1 : 0);
        engine.setPan(controller.panX, controller.panY);

        Surface surface = controller.surface;
        if (surface != null) {
            engine.setSurface(surface);
        }

        // startLink returns at once if a link is already running, so reaching this line again does
        // not start a second link.
        if (controller.sideBySide || (connection.isActive() && connection.phoneTracking)) {
            controller.startLink(engine);
        }

        // The engine gets the refresh rate only while a display is linked; otherwise the host is
        // paused.
        if (controller.linked) {
            engine.setRefreshRate(controller.refreshRate);
        } else {
            frame.pauseAll();
        }
        // Only posts if the overlay view exists and no frame task is already pending.
        controller.scheduleFrame();
    }
}
