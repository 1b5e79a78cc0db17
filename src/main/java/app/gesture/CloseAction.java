/*
 * A stateless DpadAction with one shared INSTANCE and no fields.
 */
package app.gesture;

public final class CloseAction implements DpadAction {
    public static final CloseAction INSTANCE = new CloseAction();
}
