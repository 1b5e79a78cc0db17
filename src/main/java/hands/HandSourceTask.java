/*
 * One Runnable type for two jobs on the source's thread, chosen by [kind].
 */
package hands;

import works.ar.arengine.internal.HandSource;

/** Work posted to a HandSource's thread: kind 0 creates the landmarker, kind 1 ends the source. */
public final class HandSourceTask implements Runnable {
    public final HandSource source;
    public final int kind;

    public HandSourceTask(HandSource source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Only CPU skips the GPU attempt; AUTO and GPU both pass true.
                this.source.createLandmarker(this.source.config.delegate != DelegateMode.CPU);
                return;
            default:
                this.source.tearDown();
                this.source.destroyRing();
                // Quitting comes last, so teardown and ring release still run on this thread;
                // quitSafely still handles messages already due but drops delayed ones.
                this.source.thread.quitSafely();
                return;
        }
    }
}
