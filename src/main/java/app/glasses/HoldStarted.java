/*
 * A data-free GestureEvent, shared as one INSTANCE behind a private constructor.
 */
package app.glasses;

public final class HoldStarted implements GestureEvent {
    public static final HoldStarted INSTANCE = new HoldStarted();

    private HoldStarted() {
    }
}
