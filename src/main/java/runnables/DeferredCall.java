/*
 * One class for two deferred actions, chosen by [kind], usable both as a Runnable and as a Kotlin
 * Function0; both paths return Unit.
 */
package runnables;

import android.os.SystemClock;

import app.glasses.GlassesController;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import report.BackgroundCall;

/**
 * A call posted for later, by kind. Kind 3: the glasses window was dismissed, which counts as a
 * display failure. Kind 4: a background result handed to its done callback.
 */
public final class DeferredCall implements Runnable, Function0 {
    public final Object owner;
    public final Object arg;
    public final int kind;

    public DeferredCall(Object owner, Object arg, int kind) {
        this.owner = owner;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // run delegates to invoke, so the same object can be posted to a Handler or called
        // directly.
        invoke();
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 3: {
                GlassesController c = (GlassesController) owner;
                // The failure is timed with uptimeMillis, and the events that displayFailed
                // returns go straight to handleEvents.
                c.handleEvents(c.connection.displayFailed((Integer) arg, SystemClock.uptimeMillis()));
                return Unit.INSTANCE;
            }
            // Every kind other than 3 lands here.
            default:
                ((BackgroundCall) owner).done.invoke(arg);
                return Unit.INSTANCE;
        }
    }
}
