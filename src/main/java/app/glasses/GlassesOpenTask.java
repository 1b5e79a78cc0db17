/*
 * Background step of opening the engine. It reads the assets' project.json, creates a native
 * engine from it and the player host, and wraps a nonzero handle in an EngineLoop. It then always
 * posts the result to the controller's handler.
 */
package app.glasses;

import android.util.Log;

import java.io.File;

import app.engine.EngineLoop;
import app.hud.PlayerHostImpl;
import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;

import works.ar.arengine.internal.GlassesNative;

/** Opens the glasses engine off the main thread and hands it to GlassesApplyTask. */
public final class GlassesOpenTask implements Function0 {
    public final GlassesController controller;
    public final String assetsPath;
    public final PlayerHostImpl host;
    public final int generation;

    public GlassesOpenTask(GlassesController controller, String assetsPath, PlayerHostImpl host, int generation) {
        this.controller = controller;
        this.assetsPath = assetsPath;
        this.host = host;
        this.generation = generation;
    }

    @Override
    public Object invoke() {
        EngineLoop engine = null;
        try {
            byte[] manifest = FilesKt.readBytes(new File(assetsPath, "project.json"));
            // No caller supplies an import audio path.
            long handle = GlassesNative.create(assetsPath, manifest, "", host);
            // A zero handle or any throw leaves engine null, and that null is still posted, so the
            // main thread hears of the failure.
            if (handle != 0) {
                engine = new EngineLoop(handle);
            }
        } catch (Throwable e) {
            Log.w("DradaTra", "glasses: open failed: " + e);
        }
        // generation passes through unchanged to GlassesApplyTask.
        controller.handler.post(new GlassesApplyTask(controller, generation, engine, host));
        return Unit.INSTANCE;
    }
}
