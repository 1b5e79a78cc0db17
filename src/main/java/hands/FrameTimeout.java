/*
 * Scheduled after a frame goes to the landmarker, it captures the source's generation, sequence
 * and in-flight frame at submit time. When it runs, it counts a timeout and gives the frame back
 * only if all three still match.
 */
package hands;

import dradatra.tracking.SourceListener;

import works.ar.arengine.internal.HandSource;

/** Releases a frame whose result did not come in time, unless a newer submission replaced it. */
public final class FrameTimeout implements Runnable {
    public final int gen;
    public final HandSource source;
    public final long seq;
    public final HandFrame frame;
    public final long delayMs;

    public FrameTimeout(int gen, HandSource source, long seq, HandFrame frame, long delayMs) {
        this.gen = gen;
        this.source = source;
        this.seq = seq;
        this.frame = frame;
        this.delayMs = delayMs;
    }

    @Override
    public final void run() {
        HandSource source = this.source;
        // All three must still match, so a timeout left over from an earlier generation or an
        // earlier submission, or for a frame no longer in flight, does nothing.
        if (this.gen == source.generation && this.seq == source.sequence && source.inFlight == this.frame) {
            source.timeoutCount.incrementAndGet();
            SourceListener.logHandInfo("no result for " + this.frame.timestampMs + " ms after " + this.delayMs + " ms");
            // Not recycled: the landmarker may still hold the pixels.
            source.releaseFrame(this.gen, this.frame, false);
        }
    }
}
