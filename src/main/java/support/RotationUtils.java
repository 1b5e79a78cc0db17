/*
 * Maps a display rotation constant to degrees, e.g. Surface.ROTATION_90 to 90; unknown values fall
 * back to 0 rather than failing.
 */
package support;

import android.view.Surface;

public final class RotationUtils {
    private RotationUtils() {
    }

    /** Surface.ROTATION_0..270 in degrees; any other value counts as 0. */
    public static int toDegrees(int surfaceRotation) {
        switch (surfaceRotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
