/*
 * Sends MediaPlayer errors to PlayerHostImpl's log helpers: kind 0 goes to the video helper and
 * any other kind to the sound helper. Their true result means the player does not go on to call
 * its completion listener.
 */
package app.hud;

import android.media.MediaPlayer;

public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
   public final int kind;
   public final String path;

   public MediaErrorListener(String path, int kind) {
      this.kind = kind;
      this.path = path;
   }

   @Override
   public final boolean onError(MediaPlayer player, int what, int extra) {
      switch(this.kind) {
      case 0:
         return PlayerHostImpl.onVideoError(this.path, player, what, extra);
      default:
         return PlayerHostImpl.onSoundError(this.path, player, what, extra);
      }
   }
}
