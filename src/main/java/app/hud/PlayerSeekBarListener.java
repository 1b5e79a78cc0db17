/*
 * Relays seek bar movement to the player activity. Each changed progress value is stored on the
 * activity and announced, and lifting the thumb signals that the seek is finished. Starting a
 * touch does nothing beyond the null check.
 */
package app.hud;

import android.widget.SeekBar;

import kotlin.jvm.internal.Intrinsics;

import works.ar.arengine.app.player.PlayerActivity;

public final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final PlayerActivity activity;

    public PlayerSeekBarListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Intrinsics.checkNotNullParameter(seekBar, "bar");
        PlayerActivity playerActivity = this.activity;
        // Comparing with the stored value drops repeated reports of the same position. User drags
        // and programmatic changes both pass, since fromUser is not read.
        if (progress != playerActivity.seekProgress) {
            playerActivity.seekProgress = progress;
            playerActivity.onSeekProgressChanged();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "bar");
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "bar");
        PlayerActivity playerActivity = this.activity;
        playerActivity.onSeekFinished();
    }
}
