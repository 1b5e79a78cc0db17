package app.bundle;

import com.google.mediapipe.framework.PacketListCallback;
import com.google.mediapipe.tasks.core.OutputHandler;
import com.google.mediapipe.tasks.core.TaskRunner;
import com.google.mediapipe.tasks.core.logging.TasksStatsLogger;

import java.util.List;

import works.ar.arengine.app.importer.ImportActivity;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Ref;

/**
 * Throttles import progress callbacks and posts them to the activity UI thread at most once
 * per 100 ms. Also forwards MediaPipe packet lists to the task runner.
 */
public final class ProgressThrottleCallback implements Function3, PacketListCallback {
    /** Holder of the last update time, or the MediaPipe output handler. */
    public final Object handler;
    /** Import activity whose views receive progress, or the MediaPipe stats logger. */
    public final Object activity;

    public ProgressThrottleCallback(Object handler, Object activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override public Object invoke(Object importStage, Object done, Object total) {
        // Suppress calls that arrive within 100 ms of the last one, using the monotonic clock.
        Ref.LongRef lastUpdate = (Ref.LongRef) handler;
        ImportActivity importActivity = (ImportActivity) activity;
        ImportStage stage = (ImportStage) importStage;
        long doneBytes = (Long) done;
        long totalBytes = (Long) total;
        long now = System.nanoTime();
        // Comparing the difference, not absolute times, stays correct across nanoTime overflow.
        // 100000000 ns is 100 ms.
        if (now - lastUpdate.element < 100000000L) {
            return kotlin.Unit.INSTANCE;
        }
        // Only calls that pass the check reset the window; dropped calls never push it further
        // out.
        lastUpdate.element = now;
        importActivity.runOnUiThread(new ProgressUpdateRunnable(importActivity, stage, totalBytes, doneBytes, 0));
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public void process(List list) {
        // Here the two fields are read as the MediaPipe output handler and stats logger.
        TaskRunner.a((OutputHandler) handler, (TasksStatsLogger) activity, list);
    }
}
