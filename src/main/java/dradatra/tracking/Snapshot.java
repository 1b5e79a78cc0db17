/*
 * Tracking state plus layers parsed from a native world block; DEFAULT is the initial state with
 * no layers.
 */
package dradatra.tracking;

import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;

import java.util.List;
import java.util.Map;

public final class Snapshot {
    public static final Snapshot DEFAULT = new Snapshot(TrackingState.INITIAL, EmptyList.INSTANCE, MapsKt.emptyMap());
    public final TrackingState mode;
    public final Object layers;

    public Snapshot(TrackingState mode, List layers, Map map) {
        this.mode = mode;
        this.layers = layers;
    }
}
