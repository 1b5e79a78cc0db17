package app.hud;

import android.view.View;

import b.b_2;

import com.qode.dradatra.R;

import l0.m1_2;

import kotlin.jvm.internal.Intrinsics;

import works.ar.arengine.app.player.PlayerActivity;

public final class PlayerCallbacks implements b_2, l0.m_2 {
    public final PlayerActivity activity;

    public PlayerCallbacks(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    /**
     * A true result continues with the camera; false shows the denied message instead.
     */
    @Override
    public void a(Object obj) {
        PlayerActivity playerActivity;
        boolean booleanValue = ((Boolean) obj).booleanValue();
        int i = PlayerActivity.CLASS_MARKER;
        playerActivity = this.activity;
        if (booleanValue) {
            playerActivity.onCameraPermissionGranted();
        } else {
            String string = playerActivity.getString(R.string.error_camera_denied);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            PlayerActivity.showMessage$default(playerActivity, R.string.error_title, string, null, true, false, 40);
        }
    }

    /**
     * Pads the view by the selected system insets plus 32dp on each side. The insets are returned
     * unconsumed, so children still receive them.
     */
    @Override
    public m1_2 d(View view, m1_2 windowInsets) {
        int i = PlayerActivity.CLASS_MARKER;
        Intrinsics.checkNotNullParameter(view, "v");
        d0.b_2 systemInsets = windowInsets.a.f(647);
        Intrinsics.checkNotNullExpressionValue(systemInsets, "getInsets(...)");
        int i2 = systemInsets.a;
        PlayerActivity playerActivity = this.activity;
        view.setPadding(i2 + playerActivity.dp(32.0f), systemInsets.b + playerActivity.dp(32.0f), systemInsets.c + playerActivity.dp(32.0f), systemInsets.d + playerActivity.dp(32.0f));
        return windowInsets;
    }
}
