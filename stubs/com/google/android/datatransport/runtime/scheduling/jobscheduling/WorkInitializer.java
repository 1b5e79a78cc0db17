// Stand-in for datatransport's WorkInitializer: its event store and work scheduler.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

public final class WorkInitializer {
    public final Object store;
    public final Object scheduler;

    public WorkInitializer(Object store, Object scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }
}
