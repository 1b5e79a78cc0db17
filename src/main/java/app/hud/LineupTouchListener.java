/*
 * Turns raw touches on the screen into line-up actions. Each event goes to a DpadGestureTracker
 * together with its time and the view's size, and any action it recognises is passed to
 * LineupController.onAction.
 */
package app.hud;

import android.view.MotionEvent;
import android.view.View;

import app.gesture.DpadAction;
import app.gesture.DpadGestureTracker;

/** With clear lenses the screen is a touchpad: a swipe moves, a tap selects, a long tap opens the menu. */
public final class LineupTouchListener implements View.OnTouchListener {
    public final LineupController controller;
    public final int kind;
    public final DpadGestureTracker tracker = new DpadGestureTracker();

    public LineupTouchListener(LineupController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        DpadAction action = tracker.processEvent(event.getActionMasked(), event.getX(), event.getY(), event.getEventTime(), view.getWidth(), view.getHeight());
        if (action != null) {
            // The result of onAction is ignored; the touch is consumed either way.
            controller.onAction(action);
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this listener so the tracker sees it whole.
        return true;
    }
}
