/*
 * Sent only by displayAdded from IDLE, naming the display to probe.
 */
package app.glasses;

public final class ProbeDisplay implements GlassesEvent {
    public final int displayId;

    public ProbeDisplay(int displayId) {
        this.displayId = displayId;
    }
}
