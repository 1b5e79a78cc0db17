/*
 * Decodes the native world block into a Snapshot of tracking state and planes. Any malformed block
 * gives null instead of an exception.
 */
package capture;

import dradatra.tracking.Plane;
import dradatra.tracking.PlaneType;
import dradatra.tracking.Pose;
import dradatra.tracking.Snapshot;
import dradatra.tracking.TrackingState;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import kotlin.collections.MapsKt;

public final class WorldParser {
    private WorldParser() {
    }

    /**
     * Reads the world block from position 0 in native order: int state, int plane count, then per
     * plane int id, type, floor, point count n, the doubles tx ty tz qx qy qz qw, area, centre x y z
     * and 2n polygon floats. Null when an ordinal is out of range or the counts run past the end.
     */
    public static Snapshot parse(ByteBuffer block) {
        // duplicate keeps the caller's position, limit and order. clear then makes reading start
        // at 0 and run to the full capacity, whatever limit the caller had set.
        ByteBuffer b = block.duplicate().order(ByteOrder.nativeOrder());
        b.clear();
        TrackingState[] states = TrackingState.values();
        PlaneType[] types = PlaneType.values();
        try {
            int state = b.getInt();
            int count = b.getInt();
            if (state < 0 || state >= states.length || count < 0) {
                return null;
            }
            ArrayList<Plane> planes = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                int id = b.getInt();
                int type = b.getInt();
                int floor = b.getInt();
                int n = b.getInt();
                // Each point is two floats, 8 bytes, so an n past remaining/8 is rejected before
                // the array is made. A plane with 4 points takes 16 + 88 + 32 = 136 bytes.
                if (type < 0 || type >= types.length || n < 0 || n > b.remaining() / 8) {
                    return null;
                }
                double[] d = new double[11];
                for (int k = 0; k < 11; k++) {
                    d[k] = b.getDouble();
                }
                float[] polygon = new float[2 * n];
                for (int k = 0; k < polygon.length; k++) {
                    polygon[k] = b.getFloat();
                }
                // d[7] is the area and d[8] to d[10] the centre, and any floor value other than 0
                // counts as true.
                planes.add(new Plane(id, types[type], floor != 0, new Pose(d[0], d[1], d[2], d[3], d[4], d[5], d[6]), polygon, d[7], new double[]{d[8], d[9], d[10]}));
            }
            // The third Snapshot field is always an empty map.
            return new Snapshot(states[state], planes, MapsKt.emptyMap());
        } catch (BufferUnderflowException e) {
            return null;
        }
    }
}
