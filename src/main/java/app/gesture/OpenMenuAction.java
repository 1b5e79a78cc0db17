/*
 * Stateless DpadAction used through its shared INSTANCE; it carries no data.
 */
package app.gesture;

public final class OpenMenuAction implements DpadAction {
    public static final OpenMenuAction INSTANCE = new OpenMenuAction();
}
