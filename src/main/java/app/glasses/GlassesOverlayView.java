/*
 * Builds the phone screen shown in glasses mode: a dark full-screen view with a centred hint and
 * HudControls at the bottom, padded clear of the system bars.
 */
package app.glasses;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Insets;
import android.view.Gravity;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qode.dradatra.R;

import app.overlay.OverlayListener;
import callbacks.ControllerCallback;

import works.ar.arengine.app.player.PlayerActivity;

/** The phone's screen in glasses mode: a full-screen touchpad with the controls at the bottom. */
public final class GlassesOverlayView extends FrameLayout {
    public final HudControls controls;

    public GlassesOverlayView(PlayerActivity activity) {
        super(activity);
        setBackgroundColor(0xFF101010);
        TextView hint = new TextView(activity);
        hint.setText(R.string.glasses_touchpad);
        hint.setTextColor(activity.getColor(R.color.dradatra_text_secondary));
        hint.setGravity(Gravity.CENTER);
        addView(hint, new LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER));
        controls = new HudControls(activity);
        addView(controls, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Padding by the system bar insets keeps the controls above the navigation bar; the insets
        // are returned unconsumed.
        setOnApplyWindowInsetsListener((view, insets) -> {
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
    }

    public void setListener(OverlayListener listener) {
        setOnTouchListener(listener);
        // Until this runs, controls.listener stays null; the same listener's controller also backs
        // the buttons through ControllerCallback.
        controls.listener = new ControllerCallback(listener.controller);
    }
}
