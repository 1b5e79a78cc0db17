/*
 * Immutable camera calibration. CameraSource sizes its ImageReader from width and height, and
 * TrackingView passes fx, fy, cx and cy to the native view.
 */
package capture;

/** Focal lengths and principal point in pixels of a width x height stream. */
public final class CameraIntrinsics {
    public final double fx;
    public final double fy;
    public final double cx;
    public final double cy;
    public final int width;
    public final int height;

    public CameraIntrinsics(double fx, double fy, double cx, double cy, int width, int height) {
        this.fx = fx;
        this.fy = fy;
        this.cx = cx;
        this.cy = cy;
        this.width = width;
        this.height = height;
    }
}
