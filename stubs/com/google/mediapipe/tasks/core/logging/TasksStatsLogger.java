// Stand-in for MediaPipe's TasksStatsLogger.
package com.google.mediapipe.tasks.core.logging;

public interface TasksStatsLogger {
    void recordInvocationEnd(long packetTimestamp);
}
