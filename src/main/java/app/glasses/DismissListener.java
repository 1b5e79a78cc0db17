/*
 * Handles a dialog dismissal for a GlassesController. Only when the controller's window is still
 * the presentation this listener was made for does it clear that window and post a DeferredCall
 * carrying the request id and code 3 to the controller's handler.
 */
package app.glasses;

import android.content.DialogInterface;

import runnables.DeferredCall;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final GlassesController owner;

    public final GlassesPresentation expected;
    public final int requestId;

    public DismissListener(GlassesController owner, GlassesPresentation expected, int requestId) {
        this.owner = owner;
        this.expected = expected;
        this.requestId = requestId;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        GlassesController c = this.owner;
        // A listener left over from an earlier window returns here, so it cannot clear or replace
        // a newer window.
        if (c.window != this.expected) {
            return;
        }
        c.window = null;
        c.handler.post(new DeferredCall(c, this.requestId, 3));
    }
}
