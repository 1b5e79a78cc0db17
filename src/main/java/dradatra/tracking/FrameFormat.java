/*
 * Immutable stream description. CameraSource fills both sizes with the image size, and fps with
 * the highest AE upper bound, or 0 when the camera lists none.
 */
package dradatra.tracking;

/** Sizes and rate of the camera stream a session runs on. */
public final class FrameFormat {
    public final int trackWidth;
    public final int trackHeight;
    public final int displayWidth;
    public final int displayHeight;
    public final int fps;

    public FrameFormat(int trackWidth, int trackHeight, int displayWidth, int displayHeight, int fps) {
        this.trackWidth = trackWidth;
        this.trackHeight = trackHeight;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.fps = fps;
    }
}
