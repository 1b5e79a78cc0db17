/*
 * Frame view that plays a looping, muted video from a file path into a full-size TextureView.
 * Setup waits until the texture's surface is available. The player is prepared asynchronously, and
 * VideoPreparedListener starts it unless the paused flag is set. On destroy, the player and the
 * Surface wrapper are released and cleared.
 */
package app.hud;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

public final class VideoOverlayView extends FrameLayout implements TextureView.SurfaceTextureListener {
    public MediaPlayer mediaPlayer;
    public boolean paused;
    public Surface surface;
    public final TextureView textureView;
    public final String videoPath;

    public VideoOverlayView(Context context, String videoPath) {
        super(context);
        this.videoPath = videoPath;
        this.textureView = new TextureView(context);
        addView(this.textureView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        this.textureView.setSurfaceTextureListener(this);
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "st");
        // An empty path skips playback entirely, leaving the view blank with nothing to release
        // later.
        if (this.videoPath.length() != 0) {
            MediaPlayer player = null;
            try {
                Surface newSurface = new Surface(surfaceTexture);
                this.surface = newSurface;
                player = new MediaPlayer();
                player.setSurface(newSurface);
                player.setDataSource(this.videoPath);
                player.setLooping(true);
                player.setVolume(0.0f, 0.0f);
                player.setOnVideoSizeChangedListener(new VideoSizeListener(this));
                player.setOnPreparedListener(new VideoPreparedListener(this));
                // prepareAsync returns at once. The player is stored only after every setup call
                // has succeeded, so a failure never leaves a half-configured player in the field.
                player.prepareAsync();
                this.mediaPlayer = player;
            } catch (Exception e) {
                // A player that was never stored is released here; the surface goes on destroy.
                if (player != null) {
                    player.release();
                }
                Log.w("DradaTra", "hud: video " + this.videoPath + " not played: " + e);
            }
        }
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "st");
        MediaPlayer player = this.mediaPlayer;
        if (player != null) {
            player.release();
        }
        // Both fields are nulled, so a later availability callback starts from scratch and a
        // repeated destroy releases nothing twice.
        this.mediaPlayer = null;
        Surface currentSurface = this.surface;
        if (currentSurface != null) {
            currentSurface.release();
        }
        this.surface = null;
        // Returning true lets TextureView release its SurfaceTexture now that nothing renders into
        // it.
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "st");
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "st");
    }
}
