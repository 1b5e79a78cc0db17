/*
 * A single callback, implemented by LineupController, which saves the fit and closes.
 */
package app.hud;

/** Told when the line-up panel's fit is to be kept (its "Save"). */
public interface LineupListener {
    void onChanged();
}
