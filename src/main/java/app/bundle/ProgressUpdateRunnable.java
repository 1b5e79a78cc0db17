/*
 * Performs one deferred action chosen by kind. Kind 0 writes an import stage and its byte progress
 * into the import activity's message and progress views. Any other kind passes the four fields to
 * the image embedder. The constructor takes total before done, matching how the throttled progress
 * callback creates instances.
 */
package app.bundle;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.vision.imageembedder.ImageEmbedderLiteRtLmExecutorImpl;
import com.qode.dradatra.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import works.ar.arengine.app.importer.ImportActivity;

/**
 * Runs a single import progress update on the UI thread, or hands an image to the MediaPipe
 * embedder.
 */
public final class ProgressUpdateRunnable implements Runnable {
    /** Bytes processed so far. */
    public final long done;

    /**
     * 0 selects the progress update; any other value selects the embedder call.
     */
    public final int kind;
    public final Object activity;
    public final Object stage;
    /** Total bytes; the bar is indeterminate while this is not positive. */
    public final long total;

    public ProgressUpdateRunnable(Object activity, Object stage, long total, long done, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.stage = stage;
        this.total = total;
        this.done = done;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                ImportActivity importActivity = (ImportActivity) activity;
                ImportStage importStage = (ImportStage) stage;
                TextView view = importActivity.message;
                // An unset view throws UninitializedPropertyAccessException rather than being
                // skipped.
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("message");
                    throw null;
                }
                // COPYING shows the copying text; every other stage shows the unpacking text.
                view.setText(importStage == ImportStage.COPYING ? R.string.import_copying : R.string.import_unpacking);
                long totalBytes = total;
                if (totalBytes > 0L) {
                    ProgressBar bar = importActivity.progress;
                    if (bar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progress");
                        throw null;
                    }
                    bar.setIndeterminate(false);
                    ProgressBar bar1 = importActivity.progress;
                    if (bar1 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progress");
                        throw null;
                    }
                    // Progress uses a fixed scale of 1000 steps, so fractions below one percent
                    // still move the bar.
                    bar1.setMax(1000);
                    ProgressBar bar2 = importActivity.progress;
                    if (bar2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progress");
                        throw null;
                    }
                    // done/total is scaled in double arithmetic and capped at 1000: 250 of 1000
                    // bytes gives 250, and a done value past the total still shows a full bar.
                    bar2.setProgress(RangesKt.coerceAtMost((int) (done * 1000.0 / totalBytes), 1000));
                } else {
                    ProgressBar bar = importActivity.progress;
                    if (bar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progress");
                        throw null;
                    }
                    // With no known total, the bar is indeterminate instead of showing a fraction.
                    bar.setIndeterminate(true);
                }
                return;
            }
            default:
                ImageEmbedderLiteRtLmExecutorImpl.a((ImageEmbedderLiteRtLmExecutorImpl) activity, (MPImage) stage, total, done);
                return;
        }
    }
}
