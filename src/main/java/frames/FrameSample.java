/*
 * A base record pairing a fixed timestamp with a payload that may be swapped after construction.
 */
package frames;

/** A timestamped value from one of the session's sources; payload may be replaced. */
public class FrameSample {
    public final long timestamp;
    public Object payload;

    public FrameSample(long timestamp, Object payload) {
        this.timestamp = timestamp;
        this.payload = payload;
    }
}
