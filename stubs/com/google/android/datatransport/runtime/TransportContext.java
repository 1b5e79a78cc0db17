// Stand-in for datatransport's TransportContext.
package com.google.android.datatransport.runtime;

public final class TransportContext {
    public final String backendName;
    /**
     * An int here, whereas datatransport's TransportContext gives its priority as a Priority enum.
     */
    public final int priority;
    public final byte[] extras;

    public TransportContext(String backendName, int priority, byte[] extras) {
        this.backendName = backendName;
        this.priority = priority;
        this.extras = extras;
    }
}
