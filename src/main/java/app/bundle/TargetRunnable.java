/*
 * Posted work that runs one target chosen by kind: a Kotlin Function0, the controller's frame
 * step, or a retry of the USB head link.
 */
package app.bundle;

import app.glasses.GlassesController;
import app.glasses.GlassesLink;
import kotlin.jvm.functions.Function0;

/**
 * A Runnable over one target, by kind. Kind 8 runs a Function0; 18 is the glasses frame task;
 * 20 opens the USB head link again after it dropped.
 */
public final class TargetRunnable implements Runnable {
    public final Object t;
    public final int kind;

    public TargetRunnable(Object t, int kind) {
        this.t = t;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 8:
                ((Function0) t).invoke();
                return;
            case 18:
                ((GlassesController) t).frameHolder.frame();
                return;
            // Every other kind reconnects, but only while the GlassesLink runs and has no link, so
            // a retry that comes after a stop or a new link does nothing.
            default: {
                GlassesLink link = (GlassesLink) t;
                if (!link.stopped && link.link == null) {
                    link.connect();
                }
            }
        }
    }
}
