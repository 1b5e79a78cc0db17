/*
 * Sent on entering glasses mode, and on displayFailed's retry when the last failure is 1000 ms or
 * more old.
 */
package app.glasses;

public final class ShowOnDisplay implements GlassesEvent {
    public final int displayId;

    public ShowOnDisplay(int displayId) {
        this.displayId = displayId;
    }
}
