/*
 * A data-free GlassesEvent with one shared INSTANCE and a private constructor.
 */
package app.glasses;

public final class StartHeadLink implements GlassesEvent {
    public static final StartHeadLink INSTANCE = new StartHeadLink();

    private StartHeadLink() {
    }
}
