/*
 * Starts a prepared video only if its overlay is not paused; otherwise the player stays prepared
 * but stopped.
 */
package app.hud;

import android.media.MediaPlayer;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoOverlayView owner;

    public VideoPreparedListener(VideoOverlayView videoOverlayView) {
        this.owner = videoOverlayView;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        if (!this.owner.paused) {
            mediaPlayer.start();
        }
    }
}
