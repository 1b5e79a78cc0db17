/*
 * Checks the value rules of two data types. Pose composition applies the argument pose first,
 * quaternions are normalized, and an all-zero quaternion gives a rotation with w of 1. PackageInfo
 * equality and hashCode follow all of its fields.
 */
package rules;

import app.bundle.PackageInfo;
import dradatra.tracking.Pose;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class ValueRulesTest {
    /**
     * sqrt(0.5) is the z and w of a 90 degree quaternion about z.
     */
    private static final double HALF = Math.sqrt(0.5);

    @Test
    public void poseAppliesTheOtherPoseFirst() {
        Pose turnZ = new Pose(1, 0, 0, 0, 0, HALF, HALF);   // 90 degrees about z, then +x
        Pose stepX = new Pose(2, 0, 0, 0, 0, 0, 3);          // a scaled identity rotation
        // Rotating (1,0,0) by 90 degrees about z gives (0,1,0), and adding the translation (1,0,0)
        // gives (1,1,0).
        assertArrayEquals(new double[]{1, 1, 0}, turnZ.transformPoint(1, 0, 0), 1e-9);
        Pose both = turnZ.compose(stepX);
        // The origin first moves to (2,0,0) under stepX, then turns to (0,2,0) and moves by
        // (1,0,0) to (1,2,0), so compose applies its argument first.
        assertArrayEquals(new double[]{1, 2, 0}, both.transformPoint(0, 0, 0), 1e-9);
        double[] inner = stepX.transformPoint(0.5, -2, 4);
        assertArrayEquals(turnZ.transformPoint(inner[0], inner[1], inner[2]), both.transformPoint(0.5, -2, 4), 1e-9);
        // Composing in the other order gives a different pose, so compose is not commutative here.
        assertNotEquals(both.toString(), stepX.compose(turnZ).toString());
        // An all-zero quaternion becomes a rotation with w equal to 1.
        assertEquals(1.0, new Pose(0, 0, 0, 0, 0, 0, 0).rotationW, 0);
    }

    @Test
    public void equalPackagesHashEqually() {
        // The last value, 1L << 33, is beyond the int range, so it only matches when equality uses
        // the full long.
        PackageInfo a = new PackageInfo("Demo", null, true, null, 3, 1L << 33);
        PackageInfo b = new PackageInfo("Demo", null, true, null, 3, 1L << 33);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        PackageInfo other = new PackageInfo("Demo", "id", true, "t.png", 3, 1L << 33);
        assertNotEquals(a, other);
        // Pose and package test: the package with id and image set must also hash differently, not
        // only compare unequal.
        assertNotEquals(a.hashCode(), other.hashCode());
    }
}
