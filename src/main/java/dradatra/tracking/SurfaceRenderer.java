/*
 * Drives per-frame drawing through Choreographer. render draws once and re-posts itself as the
 * frame callback while a surface is set, and rebind moves the native view onto the current
 * surface.
 */
package dradatra.tracking;

import android.util.Log;
import android.view.Choreographer;
import android.view.Surface;

import works.ar.arengine.internal.GlViewNative;

/** Binds a view's surface to its native view and draws one frame per display frame while bound. */
public final class SurfaceRenderer implements Choreographer.FrameCallback {
    public final TrackingView view;
    public Surface surface;

    public SurfaceRenderer(TrackingView view) {
        this.view = view;
    }

    public final void rebind() {
        this.view.withNative(handle -> {
            // Detaching first means the attach always starts from an unbound view.
            GlViewNative.nativeDetach(handle);
            if (!GlViewNative.nativeAttach(handle, this.surface)) {
                Log.w("DradaTra", "view: the surface could not be attached");
            }
        });
    }

    /** Presents the new camera frames, if any, with the pointer at the centre; then waits for the next display frame. */
    public final void render() {
        Choreographer choreographer = Choreographer.getInstance();
        // Removing the callback first keeps at most one callback queued when render is also called
        // directly.
        choreographer.removeFrameCallback(this);
        this.view.withNative(handle -> {
            if (GlViewNative.nativeBeginFrame(handle, System.nanoTime()) > 0) {
                GlViewNative.nativeEndFrame(handle, 0.5f, 0.5f);
            }
        });
        // TrackingView.surfaceDestroyed clears surface, so the loop stops after the frame in
        // progress.
        if (this.surface != null) {
            choreographer.postFrameCallback(this);
        }
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        render();
    }
}
