/*
 * Maps each kind to one action on the player activity. The actions restart or replace the native
 * player, only when the handle is non-zero. Others reset or apply the scale, open this app's
 * system details page, recreate or finish the activity, run the lineup action, show the menu, or
 * toggle the diagnostics text. Kinds 5 and 11 both finish.
 */
package app.hud;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import works.ar.arengine.app.player.PlayerActivity;
import works.ar.arengine.internal.PlayerNative;

/**
 * Player actions handed out as callbacks, chosen by kind.
 *
 * @see works.ar.arengine.app.player.PlayerActivity
 */
public final class PlayerCommand implements Function0 {
	public PlayerCommand(PlayerActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	public final PlayerActivity activity;
	/**
	 * Kind 7 returns the current handle, and kinds 12 and up return whether the device has no
	 * touchscreen. All other kinds return Unit.INSTANCE.
	 */
	@Override public Object invoke() {
		PlayerActivity activity = this.activity;
		switch (this.kind) {
			case 0:
				if (activity.playerHandle != 0) {
					PlayerNative.nativeRestart(activity.playerHandle);
				}
				break;
			case 1:
				// The bar goes back to 50 before applyScale is called.
				activity.scaleBar.setProgress(50);
				activity.applyScale();
				break;
			case 2:
				activity.applyScale();
				activity.scaleBox.setVisibility(View.GONE);
				break;
			case 3:
				// Uri.fromParts gives "package:" plus this app's package name, which selects this
				// app's page for the settings action.
				activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
					Uri.fromParts("package", activity.getPackageName(), null)));
				break;
			case 4: activity.recreate(); break;
			case 5: activity.finish(); break;
			case 6:
				if (activity.playerHandle != 0) {
					PlayerNative.nativeReplace(activity.playerHandle);
				}
				break;
			// The long is boxed to a Long, so callers read it as a Number, with 0 meaning no
			// player.
			case 7: return activity.playerHandle;
			case 8: activity.onLineupAction(); break;
			case 9: activity.showMenu(); break;
			case 10: {
				// The flag and the view's visibility are flipped together, so they stay in step.
				boolean z = !activity.diagVisible;
				activity.diagVisible = z;
				activity.diagText.setVisibility(z ? View.VISIBLE : View.GONE);
				break;
			}
			case 11: activity.finish(); break;
			// Any kind not matched above lands here, including negative ones, and yields a boxed
			// Boolean that is true when the touchscreen feature is absent.
			default:
				return !activity.getPackageManager().hasSystemFeature("android.hardware.touchscreen");
		}
		return Unit.INSTANCE;
	}

	public final int kind;
}
