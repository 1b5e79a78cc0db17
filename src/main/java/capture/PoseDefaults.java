/*
 * Pose with zero translation and the unit quaternion, w = 1.
 */
package capture;

import dradatra.tracking.Pose;

public final class PoseDefaults {
    public static final Pose IDENTITY = new Pose(0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d);

    private PoseDefaults() {
    }
}
