/*
 * routed is true when update enters HEAD, false from enter() and when HEAD drops to WINDOW.
 */
package app.glasses;

public final class AudioRouted implements GlassesEvent {
    public final boolean routed;

    public AudioRouted(boolean routed) {
        this.routed = routed;
    }
}
