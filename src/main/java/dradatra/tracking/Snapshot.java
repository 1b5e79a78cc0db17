package dradatra.tracking;

import collections.EmptyItemList;
import collections.EmptyItemMap;

import java.util.List;
import java.util.Map;

public final class Snapshot {
    /**
     * Shared starting snapshot with INITIAL mode, an empty layer list and an empty map.
     */
    public static final Snapshot DEFAULT = new Snapshot(TrackingState.INITIAL, EmptyItemList.INSTANCE, EmptyItemMap.INSTANCE);
    public final TrackingState mode;
    public final Object layers;

    public Snapshot(TrackingState mode, List layers, Map map) {
        this.mode = mode;
        this.layers = layers;
    }
}
