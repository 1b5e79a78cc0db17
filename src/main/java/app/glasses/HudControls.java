/*
 * Horizontal row of two buttons, each wired to a MenuClickListener by its index.
 */
package app.glasses;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qode.dradatra.R;

/** The phone's buttons in glasses mode: Select, and ⋮ for the menu. */
public final class HudControls extends LinearLayout {
    public HudControlsListener listener;

    public HudControls(Context context) {
        super(context);
        addButton(R.string.glasses_select, 0);
        addButton(R.string.glasses_menu, 1);
    }

    /**
     * kind 0 is Select and 1 is the menu, in that order from the left.
     */
    private void addButton(int label, int kind) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(new MenuClickListener(this, kind));
        addView(button);
    }
}
