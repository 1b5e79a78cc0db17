/*
 * Immutable description of one camera's identity and mounting.
 */
package capture;

/** A camera the session can stream from: its id, sensor orientation and facing. */
public final class CameraInfo {
    public final String id;
    public final int sensorOrientation;
    /**
     * False makes TrackingView.setFrame report the front lens to the native view.
     */
    public final boolean backFacing;

    public CameraInfo(String id, int sensorOrientation, boolean backFacing) {
        this.id = id;
        this.sensorOrientation = sensorOrientation;
        this.backFacing = backFacing;
    }
}
