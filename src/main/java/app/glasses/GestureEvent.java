/*
 * Common type of the HoldStarted and NoGesture singletons, which carry no data.
 */
package app.glasses;

public interface GestureEvent {
}
