/*
 * When the offer dialog is cancelled, the reference to it is cleared and an OFFERED stage moves
 * back to IDLE. Then handleEvents runs with an empty list so the back callback is refreshed.
 */
package app.glasses;

import android.content.DialogInterface;

import kotlin.collections.EmptyList;

/**
 * Cancelling the offer dialog declines the offer.
 */
public final class OfferCancelListener implements DialogInterface.OnCancelListener {
    public final GlassesController controller;

    public OfferCancelListener(GlassesController controller) {
        this.controller = controller;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        controller.dialog = null;
        GlassesConnection connection = controller.connection;

        // Only OFFERED is reset; any other stage is left as it is.
        if (connection.stage == OfferStage.OFFERED) {
            connection.stage = OfferStage.IDLE;
        }

        controller.handleEvents(EmptyList.INSTANCE);
    }
}
