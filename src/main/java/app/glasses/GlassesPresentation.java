/*
 * Second-screen window for glasses mode. onCreate fills it with a SurfaceView whose holder
 * callbacks reach Surfaces, which hands each surface, or null when it goes, to onSurface.
 * setSideBySide switches the window's preferred display mode.
 */
package app.glasses;

import android.app.Presentation;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import kotlin.jvm.functions.Function1;

import works.ar.arengine.app.player.PlayerActivity;

/** The window on the glasses or screen: one SurfaceView whose surface goes to the engine. */
public final class GlassesPresentation extends Presentation {
    public final Function1 onSurface;
    public final Surfaces surfaces = new Surfaces();

    public GlassesPresentation(PlayerActivity activity, Display display, Function1 onSurface) {
        super(activity, display);
        this.onSurface = onSurface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView view = new SurfaceView(getContext());
        view.getHolder().addCallback(new PresentationSurfaceCallback(this));
        setContentView(view);
    }

    /**
     * Side by side asks for the display's widest mode (a 32:9 mode on glasses that offer one), and
     * the default mode otherwise. A mode change makes the system dismiss this window, and the
     * connection shows it again.
     */
    public void setSideBySide(boolean sideBySide) {
        Display display = getDisplay();
        // A value of 0 asks for no preferred mode, so the display keeps its default.
        int modeId = 0;
        if (sideBySide) {
            Display.Mode widest = display.getMode();
            for (Display.Mode mode : display.getSupportedModes()) {
                // Only a strictly wider mode replaces the current one, so on equal widths the
                // current mode wins; e.g. modes 1920 and 3840 px wide give the 3840 one.
                if (mode.getPhysicalWidth() > widest.getPhysicalWidth()) {
                    widest = mode;
                }
            }
            modeId = widest.getModeId();
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Setting the same mode again is skipped, which avoids a needless dismissal and reshow.
        if (params.preferredDisplayModeId != modeId) {
            params.preferredDisplayModeId = modeId;
            getWindow().setAttributes(params);
        }
    }

    /** Passes the surface holder's surface (or null once destroyed) to onSurface. */
    public final class Surfaces {
        public void setHolder(SurfaceHolder holder) {
            onSurface.invoke(holder != null ? holder.getSurface() : null);
        }
    }
}
