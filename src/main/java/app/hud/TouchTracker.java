/*
 * Tracks one touch's phase, press time and position; end() finishes the touch, reporting CANCEL
 * only if it was HOLDING.
 */
package app.hud;

public final class TouchTracker {
   public TouchState state;
   public long downTime;
   public float x;
   public float y;

   /**
    * For example, PRESSED becomes DEAD and yields NONE, while IDLE stays IDLE.
    */
   public final GestureAction end() {
      TouchState previous = this.state;
      if(previous != TouchState.IDLE) {
         this.state = TouchState.DEAD;
      }

      return previous == TouchState.HOLDING?GestureAction.CANCEL:GestureAction.NONE;
   }
}
