/*
 * A data-free GlassesEvent; the private constructor keeps INSTANCE the only one.
 */
package app.glasses;

public final class HideDisplay implements GlassesEvent {
    public static final HideDisplay INSTANCE = new HideDisplay();

    private HideDisplay() {
    }
}
