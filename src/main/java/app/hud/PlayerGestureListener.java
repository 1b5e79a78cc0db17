/*
 * Turns single taps on the player view into native tap calls carrying the touch position in view
 * coordinates. Taps are skipped while the activity has no native player handle.
 */
package app.hud;

import android.view.GestureDetector;
import android.view.MotionEvent;

import kotlin.jvm.internal.Intrinsics;

import works.ar.arengine.app.player.PlayerActivity;
import works.ar.arengine.internal.PlayerNative;

public final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final PlayerActivity activity;

    public PlayerGestureListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        // Returning true from onDown claims the gesture; without it GestureDetector would never
        // report the following single tap up.
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        PlayerActivity playerActivity = this.activity;
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // A zero handle means no native player exists, so the tap is dropped but still reported as
        // consumed.
        if (playerActivity.playerHandle != 0) {
            PlayerNative.nativeTap(playerActivity.playerHandle, x, y);
        }
        return true;
    }
}
