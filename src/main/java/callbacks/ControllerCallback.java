/*
 * Holds the target object given at construction for this HudControlsListener implementation.
 */
package callbacks;

import app.glasses.HudControlsListener;

/** Connects the phone's HudControls to their GlassesController (target). */
public final class ControllerCallback implements HudControlsListener {
    public final Object target;

    public ControllerCallback(Object target) {
        this.target = target;
    }
}
