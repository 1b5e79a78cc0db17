// Stand-in for datatransport's SynchronizationGuard.CriticalSection.
package com.google.android.datatransport.runtime.synchronization;

public interface SynchronizationGuard {
    interface CriticalSection {
        /**
         * No result here; datatransport's returns a value.
         */
        void execute();
    }
}
