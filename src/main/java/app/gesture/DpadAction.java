package app.gesture;

/** What a key or a swipe on the touchpad asks for. */
public interface DpadAction {
}
