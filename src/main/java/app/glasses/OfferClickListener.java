/*
 * Routes the offer dialog's buttons using the code given at construction, not the button id passed
 * to onClick. Accepting applies connection.accept() events only while the stage is still OFFERED;
 * declining works like cancelling. Both paths clear the dialog reference and end in handleEvents,
 * which refreshes the back callback.
 */
package app.glasses;

import android.content.DialogInterface;

import kotlin.collections.EmptyList;

/**
 * Buttons of the offer dialog: 0 accepts the offer, anything else declines it.
 */
public final class OfferClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final GlassesController controller;

    public OfferClickListener(GlassesController controller, int which) {
        this.which = which;
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Switches on the field, so the same listener behaves the same whichever button id Android
        // reports.
        switch (this.which) {
            case 0: {
                controller.dialog = null;
                GlassesConnection connection = controller.connection;

                // If the stage changed before the click, nothing is accepted, and the empty list
                // still refreshes the back callback.
                controller.handleEvents(connection.stage == OfferStage.OFFERED ? connection.accept() : EmptyList.INSTANCE);
                break;
            }
            default: {
                controller.dialog = null;
                GlassesConnection connection = controller.connection;

                if (connection.stage == OfferStage.OFFERED) {
                    connection.stage = OfferStage.IDLE;
                }

                controller.handleEvents(EmptyList.INSTANCE);
                break;
            }
        }
    }
}
