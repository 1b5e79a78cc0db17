/*
 * Passes the presentation's surface holder to window.surfaces when the surface is created and
 * clears it with null when the surface is destroyed. Format and size changes are ignored, so only
 * creation and destruction reach the presentation.
 */
package app.glasses;

import android.view.SurfaceHolder;

/** Hands the presentation's surface holder on as it is created and destroyed. */
public final class PresentationSurfaceCallback implements SurfaceHolder.Callback {
    public final GlassesPresentation window;

    public PresentationSurfaceCallback(GlassesPresentation window) {
        this.window = window;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        window.surfaces.setHolder(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        window.surfaces.setHolder(null);
    }
}
