/*
 * Handles taps on HUD controls, the branch picked by kind. Both branches reach the
 * GlassesController through the owner's listener, cast to ControllerCallback and then to
 * GlassesController. With no listener set, the tap does nothing. Kind 0 triggers the controller's
 * engine loop if it has one. Any other kind builds a popup with back, restart, an optional
 * re-place entry and close, whose selections go to a PlayerMenuClickListener.
 */
package app.glasses;

import android.view.View;
import android.widget.PopupMenu;

import com.qode.dradatra.R;

import app.hud.PlayerMenuClickListener;
import app.engine.EngineLoop;
import callbacks.ControllerCallback;

public final class MenuClickListener implements View.OnClickListener {
    /**
     * Only 0 has its own branch; every other value opens the menu.
     */
    public final int kind;
    public final HudControls owner;

    public MenuClickListener(HudControls owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    // Kind 0 triggers the controller's loop; any other kind opens the overflow menu.
    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                HudControlsListener holder = owner.listener;
                if (holder != null) {
                    GlassesController controller = (GlassesController) (((ControllerCallback)holder).target);
                    EngineLoop loop = controller.loop;
                    if (loop != null) {
                        loop.trigger();
                    }
                }
                return;
            }
            default: {
                HudControlsListener holder = owner.listener;
                if (holder != null) {
                    GlassesController controller = (GlassesController) (((ControllerCallback)holder).target);
                    PopupMenu popup = new PopupMenu(controller.activity, view);
                    popup.getMenu().add(0, 1, 0, R.string.glasses_back);
                    popup.getMenu().add(0, 2, 1, R.string.menu_restart);
                    // Item 3 (re-place) is added only when the controller is sized and
                    // viewport[12] is nonzero. Otherwise the menu shows just ids 1, 2 and 4.
                    if (controller.sized) {
                        if (controller.viewport[12] != 0.0) popup.getMenu().add(0, 3, 2, R.string.menu_replace);
                    }
                    popup.getMenu().add(0, 4, 3, R.string.close);
                    // Selected item ids 1 to 4 are passed on to PlayerMenuClickListener, built
                    // here with kind 1.
                    popup.setOnMenuItemClickListener(new PlayerMenuClickListener(controller, 1));
                    popup.show();
                }
            }
        }
    }
}
