// Stand-in for MediaPipe's TaskRunner: a(...) is its graph output callback, handing the packets to the output handler and logging the end of the invocation.
package com.google.mediapipe.tasks.core;

import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.tasks.core.logging.TasksStatsLogger;

import java.util.List;

public final class TaskRunner {
    public static void a(OutputHandler handler, TasksStatsLogger logger, List packets) {
        handler.run(packets);
        logger.recordInvocationEnd(((Packet) packets.get(0)).getTimestamp());
    }
}
