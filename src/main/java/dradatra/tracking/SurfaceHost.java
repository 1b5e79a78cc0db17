/*
 * Registers itself for its own holder's callbacks at construction and defers surfaceCreated to a
 * posted runnable. surfaceChanged and surfaceDestroyed are left to subclasses.
 */
package dradatra.tracking;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.bundle.DispatchRunnable;

/** A SurfaceView whose new surface is handed, on the UI thread, to its renderer (DispatchRunnable kind 9). */
public abstract class SurfaceHost extends SurfaceView implements SurfaceHolder.Callback {
    public SurfaceRenderer renderer;

    public SurfaceHost(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        post(new DispatchRunnable(this, holder.getSurface(), 9));
    }
}
