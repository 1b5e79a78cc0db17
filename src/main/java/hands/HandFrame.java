/*
 * A mutable frame slot: the RGBA buffer with its size and rotation, timestamps in nanoseconds and
 * milliseconds, the submit time, and the landmark and source sizes.
 */
package hands;

import java.nio.ByteBuffer;

/** One RGBA picture offered to the landmarker, reused through HandSource.frameQueue. */
public final class HandFrame {
    public ByteBuffer pixels;
    public int width;
    public int height;
    public int rotationDegrees;
    public long timestampNanos;
    public long timestampMs;
    public long submitNanos;
    public int landmarkWidth;
    public int landmarkHeight;
    public int sourceWidth;
    public int sourceHeight;
}
