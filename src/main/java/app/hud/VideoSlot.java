/*
 * Bundles one video's player with the GL texture, SurfaceTexture and Surface it renders into, plus
 * the playback, frame and speed state PlayerHostImpl keeps for it.
 */
package app.hud;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

public final class VideoSlot {
   public final int textureId;
   public final Surface surface;
   public final SurfaceTexture surfaceTexture;
   /**
    * Volatile because the frame listener sets it on a looper thread while videoTexture clears it
    * on the GL thread.
    */
   public volatile boolean frameAvailable;
   public boolean prepared;
   public boolean playing;
   public boolean frameReady;
   /**
    * Both speeds start at 1, so applySpeed does nothing until a different speed is requested.
    */
   public float targetSpeed;
   public float appliedSpeed;
   public final MediaPlayer player;

   public VideoSlot(MediaPlayer player, int textureId, SurfaceTexture surfaceTexture, Surface surface) {
      this.player = player;
      this.textureId = textureId;
      this.surfaceTexture = surfaceTexture;
      this.surface = surface;
      this.targetSpeed = 1.0F;
      this.appliedSpeed = 1.0F;
   }
}
