/*
 * An immutable detected hand; each array holds 63 floats, three coordinates for each of 21 joints,
 * and is stored as passed in.
 */
package hands;

/** One hand found in a frame: side 0 right, 1 left, -1 unknown; 21 pixel and 21 world joints. */
public final class TrackedHand {
    public final int handedness;
    public final float score;
    public final float[] landmarks;
    public final float[] worldLandmarks;

    public TrackedHand(int side, float score, float[] pixel63, float[] world63) {
        this.handedness = side;
        this.score = score;
        this.landmarks = pixel63;
        this.worldLandmarks = world63;
    }
}
