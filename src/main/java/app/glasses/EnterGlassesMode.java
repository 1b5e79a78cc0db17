/*
 * enter() sets sideBySide true only when enabled and the IMU link string is usable.
 */
package app.glasses;

public final class EnterGlassesMode implements GlassesEvent {
    public final boolean sideBySide;

    public EnterGlassesMode(boolean sideBySide) {
        this.sideBySide = sideBySide;
    }
}
