/*
 * Adapts the landmarker's error callback to HandSource.onError, passing the generation this
 * listener was built for and the exception as text.
 */
package hands;

import com.google.mediapipe.tasks.core.ErrorListener;

import works.ar.arengine.internal.HandSource;

/** Hands landmarker errors of one generation to the source, flagging the callback thread. */
public final class LandmarkerErrorListener implements ErrorListener {
    public final HandSource source;
    public final int gen;

    public LandmarkerErrorListener(HandSource source, int gen) {
        this.source = source;
        this.gen = gen;
    }

    @Override
    public final void onError(RuntimeException e) {
        // The flag is set only for this call and removed in finally, even if onError throws, so
        // later work on the same thread never sees it.
        this.source.threadFlag.set(Boolean.TRUE);
        try {
            this.source.onError(this.gen, String.valueOf(e));
        } finally {
            this.source.threadFlag.remove();
        }
    }
}
