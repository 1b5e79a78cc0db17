/*
 * Adapts DisplayManager callbacks to one of two owners chosen by kind: 0 casts target to
 * ArSession, and any other value casts it to GlassesController. The session reacts only to changes
 * of the default display, taking its rotation in degrees. The controller forwards additions and
 * removals to its connection and handles the events that come back, and it updates its refresh
 * rate when the glasses' display changes.
 */
package dradatra.tracking;

import android.hardware.display.DisplayManager;
import android.view.Display;

import app.glasses.GlassesController;

import support.RotationUtils;

/**
 * Display events for one owner. Kind 0: an ArSession follows the rotation of the default display.
 * Kind 1: the glasses controller hears of displays coming and going, and follows the refresh rate
 * of the glasses' display.
 */
public final class DisplayWatcher implements DisplayManager.DisplayListener {
    public final Object target;
    public final int kind;

    public DisplayWatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onDisplayAdded(int displayId) {
        // The phone's own display is never reported to the controller as added, but removals are
        // passed on for every id.
        if (this.kind != 0 && displayId != Display.DEFAULT_DISPLAY) {
            GlassesController c = (GlassesController) this.target;
            c.handleEvents(c.connection.displayAdded(displayId));
        }
    }

    @Override
    public final void onDisplayRemoved(int displayId) {
        if (this.kind != 0) {
            GlassesController c = (GlassesController) this.target;
            c.handleEvents(c.connection.displayRemoved(displayId));
        }
    }

    @Override
    public final void onDisplayChanged(int displayId) {
        switch (this.kind) {
            case 0: {
                ArSession session = (ArSession) this.target;
                // getDisplay can return null for a display that is already gone, and then nothing
                // changes.
                Display display = displayId == Display.DEFAULT_DISPLAY ? session.appContext.getSystemService(DisplayManager.class).getDisplay(displayId) : null;
                if (display != null) {
                    session.setDisplayRotation(RotationUtils.toDegrees(display.getRotation()));
                }
                return;
            }
            default: {
                GlassesController c = (GlassesController) this.target;
                // The display id must equal deviceIndex, and the controller must currently have a
                // window.
                Display display = displayId == c.connection.deviceIndex && c.window != null ? c.activity.getSystemService(DisplayManager.class).getDisplay(displayId) : null;
                if (display != null) {
                    c.setRefreshRate(display.getRefreshRate());
                }
                return;
            }
        }
    }
}
