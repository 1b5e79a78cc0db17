/*
 * Rotates 3D vectors by unit quaternions, using two cross products instead of a rotation matrix.
 */
package geometry;

public final class QuaternionMath {
    private QuaternionMath() {
    }

    /** Rotates (x, y, z) by the unit quaternion (qx, qy, qz, qw): t = 2 q x v, v' = v + w t + q x t. */
    public static double[] rotate(double qx, double qy, double qz, double qw, double x, double y, double z) {
        double tx = 2.0d * (qy * z - qz * y);
        double ty = 2.0d * (qz * x - qx * z);
        double tz = 2.0d * (qx * y - qy * x);
        // Example: a quarter turn about z, (0, 0, √½, √½), applied to (1, 0, 0) gives t = (0, √2,
        // 0) and returns (0, 1, 0).
        return new double[]{x + qw * tx + (qy * tz - qz * ty), y + qw * ty + (qz * tx - qx * tz), z + qw * tz + (qx * ty - qy * tx)};
    }
}
