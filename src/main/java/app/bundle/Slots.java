/*
 * Three untyped slots whose meaning depends on kind, shared by every object that holds the same
 * instance.
 */
package app.bundle;

import com.google.android.datatransport.runtime.TransportContext;

/**
 * Three slots by kind. Kind 5: HandSource's frame slots, g the lock, h the pending frame, i the
 * frame in flight. Kind 15: a glasses IMU link's gate, g the GlassesLink, h its UsbImuLink, i the
 * EngineLoop. As the event store's work scheduler, schedule records the contexts to schedule in h.
 */
public final class Slots {
    public final int kind;
    public Object g;
    public Object h;
    public Object i;

    public Slots(int kind) {
        this.kind = kind;
        // Only kind 5 gets a lock object up front; other kinds start with all slots null.
        if (kind == 5) {
            this.g = new Object();
        }
    }

    public Slots(Object g, Object h, Object i, int kind) {
        this.kind = kind;
        this.g = g;
        this.h = h;
        this.i = i;
    }

    /** Kind 15: the link is still the GlassesLink's current one and the GlassesLink runs. */
    public boolean isCurrent() {
        app.glasses.GlassesLink link = (app.glasses.GlassesLink) g;
        // False once the GlassesLink has stopped or replaced its link, so work tied to an older
        // UsbImuLink can tell it is stale.
        return !link.stopped && link.link == h;
    }

    public void schedule(TransportContext context) {
        // The list is made on the first call; h must not hold anything but a List here, or the
        // cast below throws.
        if (h == null) {
            h = new java.util.ArrayList();
        }
        ((java.util.List) h).add(context);
    }
}
