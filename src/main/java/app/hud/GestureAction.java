/*
 * Five gesture outcomes; TouchTracker.end yields only CANCEL or NONE from these.
 */
package app.hud;

public enum GestureAction {
   NONE,
   BEGIN,
   MOVE,
   PLACE,
   CANCEL;
}
