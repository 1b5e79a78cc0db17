/*
 * Sent when the offered display is removed before the offer is accepted.
 */
package app.glasses;

public final class DismissOffer implements GlassesEvent {
    public static final DismissOffer INSTANCE = new DismissOffer();

    private DismissOffer() {
    }
}
