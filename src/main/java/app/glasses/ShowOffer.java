/*
 * Sent when a matching probe result arrives and the stage becomes OFFERED.
 */
package app.glasses;

public final class ShowOffer implements GlassesEvent {
    public static final ShowOffer INSTANCE = new ShowOffer();

    private ShowOffer() {
    }
}
