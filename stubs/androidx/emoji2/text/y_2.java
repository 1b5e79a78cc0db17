// Stand-in for datatransport's WorkInitializer: its event store g and work scheduler h.
package androidx.emoji2.text;

public final class y_2 {
    public final Object g;
    public final Object h;

    public y_2(Object store, Object scheduler) {
        g = store;
        h = scheduler;
    }
}
