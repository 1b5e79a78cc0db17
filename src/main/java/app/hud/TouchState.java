/*
 * Four phases a TouchTracker passes through; end() moves any non-IDLE state to DEAD.
 */
package app.hud;

public enum TouchState {
   IDLE,
   PRESSED,
   HOLDING,
   DEAD;
}
