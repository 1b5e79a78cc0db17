/*
 * Serves PlayerActivity both as the camera permission result callback and as the window insets
 * listener that keeps content clear of system bars.
 */
package app.hud;

import android.view.View;

import com.qode.dradatra.R;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import kotlin.jvm.internal.Intrinsics;

import works.ar.arengine.app.player.PlayerActivity;

public final class PlayerCallbacks implements ActivityResultCallback, OnApplyWindowInsetsListener {
    public final PlayerActivity activity;

    public PlayerCallbacks(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public void onActivityResult(Object obj) {
        PlayerActivity playerActivity;
        // The result arrives as a Boolean: true continues through onCameraPermissionGranted, and
        // false shows the camera-denied text under the error title.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        playerActivity = this.activity;
        if (booleanValue) {
            playerActivity.onCameraPermissionGranted();
        } else {
            String string = playerActivity.getString(R.string.error_camera_denied);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            PlayerActivity.showMessage(playerActivity, R.string.error_title, string, null, true, false, 40);
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Intrinsics.checkNotNullParameter(view, "v");
        // Pads the view by the requested insets plus 32dp on each side. For example, a 48px top
        // inset on a density 2.0 screen gives 48 + 64 = 112px of top padding.
        Insets systemInsets = windowInsets.getInsets(647);
        Intrinsics.checkNotNullExpressionValue(systemInsets, "getInsets(...)");
        PlayerActivity playerActivity = this.activity;
        view.setPadding(systemInsets.left + playerActivity.dp(32.0f), systemInsets.top + playerActivity.dp(32.0f), systemInsets.right + playerActivity.dp(32.0f), systemInsets.bottom + playerActivity.dp(32.0f));
        return windowInsets;
    }
}
