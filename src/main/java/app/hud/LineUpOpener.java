/*
 * Kind 0 refreshes the controller. Any other kind opens the lineup panel at most once. It builds a
 * LineupPanel over a LineupState with the value 12 and adds it full-width with 12dp margins. It
 * then records the panel and the open flag on the owner and tells the native player when a handle
 * exists.
 */
package app.hud;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;


import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import works.ar.arengine.internal.PlayerNative;

/**
 * Lineup callbacks: updates the controller, or opens the lineup panel at the bottom of the container.
 */
public final class LineUpOpener implements Function0 {
	@Override public Object invoke() {
		LineupController owner = this.owner;
		switch (this.kind) {
			case 0:
				owner.update();
				return Unit.INSTANCE;
			default:
				// This guard makes a repeated open a no-op, so a second panel is never added to
				// the container.
				if (owner.lineup == null) {
					LineupPanel op = new LineupPanel(owner.activity, new LineupState(owner, 12));
					ViewGroup parent = owner.container;
					ViewGroup.MarginLayoutParams v = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM);
					v.setMargins(owner.dp(12), owner.dp(12), owner.dp(12), owner.dp(12));
					parent.addView(op, v);
					owner.lineup = op;
					owner.lineupFlag.set(true);
					// The handle is fetched through the supplier at call time and read as a
					// Number; 0 means no player, and the native call is skipped.
					long handle = ((Number) owner.handleSupplier.invoke()).longValue();
					if (handle != 0) {
						PlayerNative.nativeSetLineUp(handle, true);
					}
					Log.i("DradaTra", "player: line up opened");
				}
				return Unit.INSTANCE;
		}
	}

	public final int kind; public final LineupController owner; public LineUpOpener(LineupController owner, int kind) { this.kind = kind; this.owner = owner; }
}
