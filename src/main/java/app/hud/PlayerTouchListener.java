package app.hud;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import works.ar.arengine.app.player.PlayerActivity;

/**
 * The touch listener of the player view: a press held for 250ms starts a drag of the
 * content, moves drag it and the release places it. Leaving the view, a cancel or a
 * second pointer ends the drag. Unless the touch was consumed, events also go to the
 * gesture detector.
 */
public final class PlayerTouchListener implements View.OnTouchListener {
	public final PlayerActivity activity;
	public final GestureDetector gestureDetector;

	public PlayerTouchListener(PlayerActivity activity, GestureDetector gestureDetector) {
		this.activity = activity;
		this.gestureDetector = gestureDetector;
	}

	/**
	 * The drag goes through the states PRESSED, HOLDING and IDLE, and a press that may not drag is
	 * DEAD. Every path calls onGesture, with NONE when nothing changes.
	 */
	@Override public boolean onTouch(View view, MotionEvent event) {
		PlayerActivity activity = this.activity;
		GestureDetector gestureDetector = this.gestureDetector;
		GestureAction none = GestureAction.NONE;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Only the down event is passed to the view's own onTouchEvent, before the drag state
			// is reset.
			view.onTouchEvent(event);
		}
		GestureAction action = none;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				activity.touchConsumed = false;
				// A drag may start only if there is a player, it is not blocked, tracking is on,
				// frameState[0] is 1, frameState[17] is 0 and no lineup controller exists.
				// Otherwise the touch stays DEAD until the next down.
				boolean start = activity.playerHandle != 0 && !activity.blocked && activity.tracking && ((int) activity.frameState[0]) == 1 && activity.frameState[17] == 0 && activity.lineupController == null;
				TouchTracker tracker = activity.touchTracker;
				tracker.x = event.getX();
				tracker.y = event.getY();
				tracker.downTime = event.getEventTime();
				tracker.state = start ? TouchState.PRESSED : TouchState.DEAD;
				// A timer left over from an earlier press is dropped before a new one may be
				// armed.
				activity.handler.removeCallbacks(activity.longPressTask);
				// arm the long-press timer only for a press that may start a drag
				if (activity.touchTracker.state == TouchState.PRESSED) {
					activity.handler.postDelayed(activity.longPressTask, 250L);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Coordinates are relative to the view. The right and bottom edges count as
				// outside.
				boolean inside = event.getX() >= 0 && event.getY() >= 0 && event.getX() < view.getWidth() && event.getY() < view.getHeight();
				TouchTracker tracker = activity.touchTracker;
				TouchState state = tracker.state;
				if (state == TouchState.PRESSED || state == TouchState.HOLDING) {
					tracker.x = event.getX();
					tracker.y = event.getY();
				}
				// leaving the view ends the drag
				if (!inside) {
					action = tracker.end();
				} else if (state == TouchState.PRESSED) {
					// A move can also turn a press into a drag after 250ms, before the timer
					// fires. Whichever comes first wins, and the other then finds the state is no
					// longer PRESSED.
					if (event.getEventTime() - tracker.downTime >= 250L) {
						tracker.state = TouchState.HOLDING;
						action = GestureAction.BEGIN;
					}
				} else if (state == TouchState.HOLDING) {
					action = GestureAction.MOVE;
				}
				activity.onGesture(action);
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_DOWN:
				activity.onGesture(activity.touchTracker.end());
				break;
			case MotionEvent.ACTION_UP: {
				TouchTracker tracker = activity.touchTracker;
				TouchState state = tracker.state;
				// Up always resets the state to IDLE. Only a HOLDING touch reports PLACE at the
				// release position.
				tracker.state = TouchState.IDLE;
				if (state == TouchState.HOLDING) {
					tracker.x = event.getX();
					tracker.y = event.getY();
					action = GestureAction.PLACE;
				}
				activity.onGesture(action);
				break;
			}
		}
		// Once the touch has left PRESSED, the pending timer is dropped so it cannot report BEGIN
		// late.
		if (activity.touchTracker.state != TouchState.PRESSED) {
			activity.handler.removeCallbacks(activity.longPressTask);
		}
		if (activity.touchConsumed) {
			// the touch was already consumed, so the gesture detector does not see it
			return true;
		}
		return gestureDetector.onTouchEvent(event);
	}
}
