// Stand-in for datatransport's LogEventDropped.Reason: the reasons up to CACHE_FULL, numbered by the log format.
package com.google.android.datatransport.runtime.firebase.transport;

public final class LogEventDropped {
    public enum Reason {
        REASON_UNKNOWN, MESSAGE_TOO_OLD, CACHE_FULL;

        public int getNumber() {
            return ordinal();
        }
    }
}
