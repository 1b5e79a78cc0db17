/*
 * Back handler for glasses mode: it asks the GlassesController's connection to leave glasses mode
 * and hands the resulting events to handleEvents.
 */
package app.bundle;

import androidx.activity.OnBackPressedCallback;

import app.glasses.GlassesController;

/** A back callback, by kind. Kind 2: Back in glasses mode returns the player to the phone. */
public final class BackCallback extends OnBackPressedCallback {
    public final Object t;
    public final int kind;

    public BackCallback(Object t, int kind) {
        // Built disabled, so Back passes through until setEnabled(true) is called.
        super(false);
        this.t = t;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        GlassesController c = (GlassesController) t;
        c.handleEvents(c.connection.connect());
    }
}
