/*
 * Rigid transform as a translation plus a unit quaternion (x, y, z, w). The constructor normalizes
 * the quaternion, compose chains two poses, and transformPoint maps a point through the rotation
 * and then the translation.
 */
package dradatra.tracking;

import geometry.QuaternionMath;

import java.util.Arrays;
import java.util.Locale;

public final class Pose {
    public static final int NONE;
    public final double rotationW;
    public final double rotationX;
    public final double rotationY;
    public final double rotationZ;
    public final double translationX;
    public final double translationY;
    public final double translationZ;

    static {
        NONE = 0;
        new Pose(0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d);
    }

    public Pose(double x, double y, double z, double qx, double qy, double qz, double qw) {
        this.translationX = x;
        this.translationY = y;
        this.translationZ = z;
        double sqrt = Math.sqrt(qw * qw + (qz * qz + (qy * qy + qx * qx)));
        // NaN fails the first test and an infinite norm fails the second. Example: (0, 0, 0, 2)
        // has norm 2 and becomes w = 1.
        if (sqrt > 0.0d && Math.abs(sqrt) <= Double.MAX_VALUE) {
            this.rotationX = qx / sqrt;
            this.rotationY = qy / sqrt;
            this.rotationZ = qz / sqrt;
            this.rotationW = qw / sqrt;
            return;
        }
        // a zero or non-finite quaternion falls back to the identity rotation
        this.rotationX = 0.0d;
        this.rotationY = 0.0d;
        this.rotationZ = 0.0d;
        this.rotationW = 1.0d;
    }

    /**
     * Applies pose first and then this: the result's translation is this translation plus pose's
     * translation rotated by this rotation, and its rotation is the product this × pose.
     */
    public final Pose compose(Pose pose) {
        double otherX = pose.translationX;
        double otherY = pose.translationY;
        double otherZ = pose.translationZ;
        double[] rotated = QuaternionMath.rotate(this.rotationX, this.rotationY, this.rotationZ, this.rotationW, otherX, otherY, otherZ);
        double ox = pose.rotationX;
        double w = this.rotationW;
        double ow = pose.rotationW;
        double x = this.rotationX;
        double oz = pose.rotationZ;
        double y = this.rotationY;
        double oy = pose.rotationY;
        double z = this.rotationZ;
        // Hamilton product of this rotation (x, y, z, w) and pose's (ox, oy, oz, ow); the
        // constructor normalizes it again, limiting rounding drift.
        return new Pose(this.translationX + rotated[0], this.translationY + rotated[1], this.translationZ + rotated[2], y * oz + (x * ow + w * ox) - z * oy, z * ox + (y * ow + (w * oy - x * oz)), z * ow + (x * oy + w * oz - y * ox), w * ow - x * ox - y * oy - z * oz);
    }

    public final double[] transformPoint(double x, double y, double z) {
        double[] rotated = QuaternionMath.rotate(this.rotationX, this.rotationY, this.rotationZ, this.rotationW, x, y, z);
        return new double[]{rotated[0] + this.translationX, rotated[1] + this.translationY, rotated[2] + this.translationZ};
    }

    @Override
    public final String toString() {
        return String.format(Locale.ROOT, "t:[%.4f, %.4f, %.4f], q:[%.4f, %.4f, %.4f, %.4f]", Arrays.copyOf(new Object[]{Double.valueOf(this.translationX), Double.valueOf(this.translationY), Double.valueOf(this.translationZ), Double.valueOf(this.rotationX), Double.valueOf(this.rotationY), Double.valueOf(this.rotationZ), Double.valueOf(this.rotationW)}, 7));
    }
}
