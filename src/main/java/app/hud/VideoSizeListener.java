/*
 * Letterboxes video in a TextureView by setting a transform whenever the player reports a new
 * video size.
 */
package app.hud;

import android.graphics.Matrix;
import android.media.MediaPlayer;

/** Fits the video into its view, keeping its aspect ratio, centred. */
public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final VideoOverlayView owner;

    public VideoSizeListener(VideoOverlayView owner) {
        this.owner = owner;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        float viewWidth = owner.getWidth();
        float viewHeight = owner.getHeight();
        // A zero size, either from the player or from a view not yet laid out, leaves the
        // transform unchanged.
        if (width <= 0 || height <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // The texture is stretched to the view; scale it back so the video keeps its own shape.
        float fit = Math.min(viewWidth / width, viewHeight / height);
        Matrix matrix = new Matrix();
        matrix.setScale(width * fit / viewWidth, height * fit / viewHeight, viewWidth / 2, viewHeight / 2);
        owner.textureView.setTransform(matrix);
    }
}
