/*
 * Logs every session message as a warning. Messages that are not about hand tracking, motion
 * sensors or recording are also forwarded to the activity's UI thread through a dispatch runnable
 * of kind 3.
 */
package app.hud;

import android.util.Log;

import app.bundle.DispatchRunnable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import works.ar.arengine.app.player.PlayerActivity;

public final class PlayerSessionLogger {
    public final PlayerActivity activity;

    public PlayerSessionLogger(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    public void onSessionMessage(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        Log.w("DradaTra", "player: session: ".concat(message));
        // Matching is case-sensitive substring search, so a message containing "Hand tracking" is
        // still forwarded.
        if (!StringsKt.contains(message, "hand tracking", false) && !StringsKt.contains(message, "motion sensors", false) && !StringsKt.contains(message, "recording", false)) {
            this.activity.runOnUiThread(new DispatchRunnable(this.activity, message, 3));
        }
    }
}
