/*
 * A mutable holder for one long, with no checks of its own.
 */
package hands;

/** The last millisecond timestamp handed to the landmarker, or Long.MIN_VALUE. */
public final class TimestampGate {
    public long lastMs;
}
