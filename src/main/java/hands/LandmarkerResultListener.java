/*
 * Adapts the landmarker's result callback to HandSource.onResult and tags each result with the
 * generation this listener was built for; the input image handed back is not used.
 */
package hands;

import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.core.OutputHandler;
import com.google.mediapipe.tasks.vision.handlandmarker.HandLandmarkerResult;

import works.ar.arengine.internal.HandSource;

/** Hands landmarker results of one generation to the source, flagging the callback thread. */
public final class LandmarkerResultListener implements OutputHandler.ResultListener<HandLandmarkerResult, MPImage> {
    public final HandSource source;
    public final int gen;

    public LandmarkerResultListener(HandSource source, int gen) {
        this.source = source;
        this.gen = gen;
    }

    @Override
    public final void run(HandLandmarkerResult result, MPImage image) {
        // The flag is set around the call and removed in finally, so it marks only code running
        // inside this callback, even when onResult throws.
        this.source.threadFlag.set(Boolean.TRUE);
        try {
            this.source.onResult(this.gen, result);
        } finally {
            this.source.threadFlag.remove();
        }
    }
}
