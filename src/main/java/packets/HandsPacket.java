/*
 * A FrameSample whose timestamp is the frame time in nanoseconds and whose payload is the hands
 * list, tagged with the delegate name.
 */
package packets;

import frames.FrameSample;

import java.util.ArrayList;

/** The hands found in one camera frame (a list of TrackedHand) and the delegate that found them. */
public final class HandsPacket extends FrameSample {
    public final String delegate;

    public HandsPacket(long timestampNanos, String delegate, ArrayList hands) {
        super(timestampNanos, hands);
        this.delegate = delegate;
    }
}
