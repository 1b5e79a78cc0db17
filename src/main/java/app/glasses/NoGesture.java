/*
 * A field-free GestureEvent; all uses share the single INSTANCE.
 */
package app.glasses;

public final class NoGesture implements GestureEvent {
    public static final NoGesture INSTANCE = new NoGesture();

    private NoGesture() {
    }
}
