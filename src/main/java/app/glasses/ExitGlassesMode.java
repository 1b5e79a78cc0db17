/*
 * disconnected is true from displayFailed and displayRemoved, false from connect and openFailed.
 */
package app.glasses;

public final class ExitGlassesMode implements GlassesEvent {
    public final boolean disconnected;

    public ExitGlassesMode(boolean disconnected) {
        this.disconnected = disconnected;
    }
}
