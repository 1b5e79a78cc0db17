/*
 * Posted work that delivers one payload to its owner, chosen by kind: a hand frame goes back to
 * its HandSource, or a display probe result goes into the glasses state machine. Any other kind
 * does nothing.
 */
package app.bundle;

import app.glasses.GlassesController;
import app.glasses.GlassesFacts;
import hands.HandFrame;

import works.ar.arengine.internal.HandSource;

/**
 * A Runnable over an owner, an int argument and a payload, by kind. Kind 3: the counted release
 * of a hand frame after its result. Kind 5: a display's probe result for the GlassesController.
 */
public final class PayloadRunnable implements Runnable {
    public final Object owner;
    public final int arg;
    public final int kind;
    public final Object payload;

    public PayloadRunnable(Object owner, int arg, int kind, Object payload) {
        this.owner = owner;
        this.arg = arg;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                ((HandSource) this.owner).releaseFrame(this.arg, (HandFrame) this.payload, true);
                return;
            case 5: {
                GlassesController c = (GlassesController) this.owner;
                // A result that arrives after the controller detached is dropped; probed itself
                // also ignores an id other than the display being probed.
                if (!c.detached) {
                    c.probed = true;
                    c.handleEvents(c.connection.probed(this.arg, (GlassesFacts) this.payload));
                }
                return;
            }
            default:
                return;
        }
    }
}
