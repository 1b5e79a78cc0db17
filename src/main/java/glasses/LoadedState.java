/*
 * A single shared holder, INSTANCE, keeping the enabled flag beside the last LoadedValue.
 */
package glasses;

/** The last loaded value and its flag, written together under this object's lock. */
public final class LoadedState {
    public static final LoadedState INSTANCE = new LoadedState();
    public boolean enabled;
    public LoadedValue value;
}
