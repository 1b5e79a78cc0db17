package androidx.activity;

import app.glasses.GlassesController;
import app.glasses.GlassesFacts;
import hands.HandFrame;

import works.ar.arengine.internal.HandSource;

/**
 * A Runnable over an owner, an int argument and a payload, by kind. Kind 3: the counted release
 * of a hand frame after its result. Kind 5: a display's probe result for the GlassesController.
 */
public final class o_2 implements Runnable {
    public final Object a;
    public final int b;
    public final int kind;
    public final Object d;

    public o_2(Object owner, int arg, int kind, Object payload) {
        this.a = owner;
        this.b = arg;
        this.kind = kind;
        this.d = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                ((HandSource) this.a).releaseFrame(this.b, (HandFrame) this.d, true);
                return;
            case 5: {
                GlassesController c = (GlassesController) this.a;
                if (!c.detached) {
                    c.probed = true;
                    c.handleEvents(c.connection.probed(this.b, (GlassesFacts) this.d));
                }
                return;
            }
            default:
                return;
        }
    }
}
