package app.hud;

import android.os.SystemClock;
import android.view.View;

import works.ar.arengine.app.player.PlayerActivity;

/**
 * Delayed tasks of the player: hides the hint box when no hint is shown, or, as the
 * long-press timer, turns a press held for 250ms into the start of a drag.
 */
public final class PlayerDelayedTask implements Runnable {
	public final int kind;
	public final PlayerActivity activity;

	public PlayerDelayedTask(PlayerActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public void run() {
		switch (this.kind) {
			case 0: {
				// no hint is shown any more, hide the hint box
				PlayerActivity activity = this.activity;
				// Hides the box only if no hint was set during the delay.
				if (activity.hintType == HintType.NONE) {
					activity.hintBox.setVisibility(View.GONE);
				}
				break;
			}
			default: {
				PlayerActivity activity = this.activity;
				TouchTracker tracker = activity.touchTracker;
				long now = SystemClock.uptimeMillis();
				GestureAction action;
				// Both state and elapsed time are checked again, because a move may already have
				// started the drag or the touch may have ended. In that case NONE is reported.
				if (tracker.state == TouchState.PRESSED && now - tracker.downTime >= 250L) {
					tracker.state = TouchState.HOLDING;
					action = GestureAction.BEGIN;
				} else {
					action = GestureAction.NONE;
				}
				activity.onGesture(action);
				break;
			}
		}
	}
}
