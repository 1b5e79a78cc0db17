/*
 * Another field-free DpadAction, referenced only through the static INSTANCE.
 */
package app.gesture;

public final class SelectAction implements DpadAction {
    public static final SelectAction INSTANCE = new SelectAction();
}
