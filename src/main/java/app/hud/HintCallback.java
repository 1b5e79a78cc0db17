/*
 * Serves as a one-argument callback for the player activity. Kind 0 takes a hud id string and
 * forwards it to the native player when the handle is non-zero. Any other kind takes a decoded
 * Bitmap, puts it into the hint picture, and shows it only while the current hint wants a picture.
 * Both paths return Unit.INSTANCE.
 */
package app.hud;

import android.graphics.Bitmap;
import android.view.View;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import works.ar.arengine.app.player.PlayerActivity;
import works.ar.arengine.internal.PlayerNative;

public final class HintCallback implements Function1 {
	public final int kind;
	public final PlayerActivity activity;

	public HintCallback(PlayerActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override public Object invoke(Object value) {
		PlayerActivity activity = this.activity;
		switch (this.kind) {
			case 0: {
				// a hud item was tapped, report its id to the player
				String id = (String) value;
				if (activity.playerHandle != 0) {
					PlayerNative.nativeTapHud(activity.playerHandle, id);
				}
				break;
			}
			default: { Bitmap bitmap = (Bitmap) value; {
				// the decoded hint picture
				if (bitmap == null || activity.isDestroyed()) return Unit.INSTANCE;
				activity.hintPicture.setImageBitmap(bitmap);
				HintView hint = activity.hint;
				// The bitmap is set even while hidden; it becomes visible here only if a hint
				// exists and shows a picture.
				if (hint != null && hint.showsPicture) {
					activity.hintPicture.setVisibility(View.VISIBLE);
				}
			} return Unit.INSTANCE; }
		}
		return Unit.INSTANCE;
	}
}
