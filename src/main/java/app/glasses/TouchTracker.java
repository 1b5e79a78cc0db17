/*
 * Tracks one touch gesture: the touch slop, down and last positions, timestamps, pinch start and
 * the current TouchState, which starts at IDLE. checkLongPress turns an armed PRESSED touch into
 * HOLDING once 250 ms have passed since downTime.
 */
package app.glasses;

public final class TouchTracker {
    public final float touchSlop;
    public TouchState state;
    public float lastX;
    public float downX;
    public float downY;
    public float lastY;
    public boolean dragging;
    public long lastTapTime;
    public long downTime;
    public boolean holdArmed;
    public float pinchStartX;
    public float pinchStartY;
    public boolean moved;

    public TouchTracker(float touchSlop) {
        this.touchSlop = touchSlop;
        this.state = TouchState.IDLE;
    }

    // A press held for at least 250 ms turns into a hold.
    public final GestureEvent checkLongPress(long now) {
        // Fires once only, because HOLDING fails the PRESSED test. With downTime 1000, now 1260
        // gives HoldStarted, and later calls give NoGesture.
        if (this.state == TouchState.PRESSED && this.holdArmed) {
            if (now - this.downTime >= 250) {
                this.state = TouchState.HOLDING;
                return HoldStarted.INSTANCE;
            }
        }
        return NoGesture.INSTANCE;
    }
}
