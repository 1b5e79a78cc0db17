/*
 * Takes a native player handle made elsewhere and adopts it into the activity in a fixed order. It
 * first checks that the activity is still alive, then stores the handle and updates state, then
 * rejects a zero handle. In clear-lenses mode it sets up a lineup controller, then installs the
 * player into the tracking view. It finally calls onInstalled. Each failure shows an error_title
 * message and returns before onInstalled.
 */
package app.hud;

import android.util.Log;

import com.qode.dradatra.R;

import dradatra.tracking.TrackingView;
import works.ar.arengine.app.player.PlayerActivity;
import works.ar.arengine.internal.PlayerNative;

/**
 * Hands a newly created native player to the activity and installs it into the player view;
 * the player is destroyed again when the activity is already gone.
 */
public final class PlayerStartTask implements Runnable {
	public final PlayerActivity activity;
	public final long nativeHandle;
	public final boolean clearLenses;

	public PlayerStartTask(PlayerActivity activity, long nativeHandle, boolean clearLenses) {
		this.activity = activity;
		this.nativeHandle = nativeHandle;
		this.clearLenses = clearLenses;
	}

	@Override public void run() {
		PlayerActivity activity = this.activity;
		long nativeHandle = this.nativeHandle;
		boolean clearLenses = this.clearLenses;
		// A destroyed activity never stores the handle, so the player is destroyed right here.
		if (activity.isDestroyed()) {
			PlayerNative.nativeDestroy(nativeHandle);
			return;
		}
		activity.playerHandle = nativeHandle;
		// updateState runs with the new handle even when it is 0, before the error check below.
		activity.updateState();
		// A zero handle means no player was created; the device error is shown and install is not
		// tried.
		if (activity.playerHandle == 0) {
			String detail = activity.getString(R.string.error_device);
			PlayerActivity.showMessage(activity, R.string.error_title, detail, null, false, false, 48);
			return;
		}
		if (clearLenses) {
			Log.i("DradaTra", "player: clear lenses (no camera picture, gaze and select)");
			// Command 7 supplies the current handle and command 8 runs onLineupAction. With
			// lineupController set, PlayerTouchListener never arms a drag, because its press check
			// needs the controller to be null.
			LineupController controller = new LineupController(activity, activity.controls, activity.hud,
				new PlayerCommand(activity, 7), new PlayerCommand(activity, 8));
			activity.lineupController = controller;
			activity.view.setOnTouchListener(new LineupTouchListener(controller, 0));
			// without a touchscreen these buttons must not take the focus
			if ((Boolean) activity.noTouchscreen.getValue()) {
				activity.menuButton.setFocusable(false);
				activity.sizeButton.setFocusable(false);
				activity.hintReplace.setFocusable(false);
			}
			controller.update();
		}
		long handle = activity.playerHandle;
		TrackingView v = activity.view;
		// Both native handles, the player's and the tracking view's, are passed in; a false result
		// shows the device error with detail "no view", and onInstalled is skipped.
		if (!PlayerNative.nativeInstall(handle, v.getNativeHandle())) {
			String detail = activity.getString(R.string.error_device);
			PlayerActivity.showMessage(activity, R.string.error_title, detail, "no view", false, false, 48);
			return;
		}
		// Reached only with a non-zero handle and a successful install.
		activity.onInstalled();
	}
}
