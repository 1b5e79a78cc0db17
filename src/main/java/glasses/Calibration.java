/*
 * Holds one saved fit as immutable numbers, all set once by the constructor: an offset on three
 * axes, yaw, pitch and roll in degrees, and a vertical field of view in degrees.
 */
package glasses;

/** The clear-lens fit saved for one phone model by the line-up "Save". */
public final class Calibration {
    public final double offsetX;
    public final double offsetY;
    public final double offsetZ;
    public final double yawDeg;
    public final double pitchDeg;
    public final double rollDeg;
    public final double fovVDeg;

    public Calibration(double offsetX, double offsetY, double offsetZ, double yawDeg, double pitchDeg, double rollDeg, double fovVDeg) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.yawDeg = yawDeg;
        this.pitchDeg = pitchDeg;
        this.rollDeg = rollDeg;
        this.fovVDeg = fovVDeg;
    }
}
