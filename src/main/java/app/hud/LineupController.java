/*
 * Keeps the HUD for clear-lens playback off screen and hands it to the native player as a bitmap,
 * and owns the popup menu and the line-up panel laid over the container. The constructor loads
 * this model's saved fit, or a copy of the default, configures the player with it and hides the
 * HUD; update() then measures, lays out and draws the HUD into a fresh bitmap each time it is
 * called. Key and touchpad actions come in through onAction, which sends them to the panel, to
 * close() or to the player, and "Save" comes in through onChanged, which stores the fit and
 * closes. A player handle of 0 means there is no player yet, and every native call is skipped
 * then.
 */
package app.hud;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;


import app.bundle.CommandAction;
import app.gesture.CloseAction;
import app.gesture.DpadAction;
import app.gesture.Move;
import app.gesture.NavigationCommand;
import app.gesture.NudgeMove;
import app.gesture.OpenMenuAction;
import app.gesture.SelectAction;

import com.qode.dradatra.R;

import glasses.Calibration;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

import works.ar.arengine.app.player.PlayerActivity;
import works.ar.arengine.internal.PlayerNative;

/**
 * Clear lenses: the phone's screen is seen through the lenses, so the HUD is drawn into a bitmap
 * for the native player instead of over the camera. Keys and the touchpad select, open the menu
 * and, while the line-up panel is open, nudge the fit that "Save" keeps for this phone model.
 */
public final class LineupController implements LineupListener {
    /** offsetX/Y/Z (m), yaw, pitch, roll, vertical field of view (degrees) before any line-up. */
    public static final double[] DEFAULT_FIT = {0, 0, 0, 0, 0, 0, 30};

    public final PlayerActivity activity;
    public final ViewGroup container;
    public final HudOverlay hud;
    public final Function0 handleSupplier;
    public final Function0 onMenu;
    /**
     * This class only ever sets it to false, in close(), when the panel is removed.
     */
    public final AtomicBoolean lineupFlag = new AtomicBoolean();
    /**
     * Seven values in DEFAULT_FIT order; onChanged saves this array's current contents and
     * LineupState.reload hands the same array back to the player.
     */
    public final double[] fit;
    /**
     * Non-null only while the panel is in the container; onAction tests it to decide whether moves
     * nudge the fit.
     */
    public LineupPanel lineup;
    /**
     * Non-null only while the button box from showMenu is in the container; close() removes it and
     * nulls it.
     */
    public View menu;

    public LineupController(PlayerActivity activity, ViewGroup container, HudOverlay hud, Function0 handleSupplier, Function0 onMenu) {
        this.activity = activity;
        this.container = container;
        this.hud = hud;
        this.handleSupplier = handleSupplier;
        this.onMenu = onMenu;
        // The HUD is marked baked and kept invisible because update() draws it into a bitmap for
        // the player rather than on screen.
        hud.baked = true;
        hud.setVisibility(View.INVISIBLE);
        hud.setOnChanged(new LineUpOpener(this, 0));
        Calibration c = store().load(Build.MODEL);
        // The default is cloned so later changes to fit never alter the shared DEFAULT_FIT array.
        fit = c == null ? DEFAULT_FIT.clone() : new double[]{c.offsetX, c.offsetY, c.offsetZ, c.yawDeg, c.pitchDeg, c.rollDeg, c.fovVDeg};
        long handle = handle();
        // A refusal from the player is only logged; fit is kept and used all the same.
        if (handle != 0 && !PlayerNative.nativeConfigureClearLenses(handle, "clear", Build.MODEL, fit)) {
            Log.w("DradaTra", "player: the clear lenses were not taken");
        }
    }

    public final long handle() {
        // The supplier is asked on every call, so a player created after construction is picked
        // up; its boxed result is read as a long.
        return ((Number) handleSupplier.invoke()).longValue();
    }

    public final LineupState store() {
        // A new kind 9 store over a new kind 8 wrapper is built on every call; nothing is cached,
        // and all saved state lives in the preferences.
        return new LineupState(new LineupState(activity.getSharedPreferences("dradatra_glasses", Context.MODE_PRIVATE), 8), 9);
    }

    public final int dp(int value) {
        return activity.dp(value);
    }

    /** Hands the HUD, drawn into a bitmap, to the native player. */
    public final void update() {
        long handle = handle();
        int width = hud.getWidth();
        int height = hud.getHeight();
        // Before the first layout the size is 0, and without a player there is no one to hand the
        // bitmap to, so nothing is drawn.
        if (handle == 0 || width == 0 || height == 0) {
            return;
        }
        // The items may have been added since the last layout pass.
        hud.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Laying out at the current bounds places the children for the exact size just measured,
        // so the bitmap matches the view.
        hud.layout(hud.getLeft(), hud.getTop(), hud.getRight(), hud.getBottom());
        // A new bitmap is made on every call and handed over as is; this method keeps no reference
        // to it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        hud.draw(new Canvas(bitmap));
        PlayerNative.nativeSetHudBitmap(handle, bitmap);
    }

    /** Shows the entries as buttons; a pick closes the panel and menu, then runs the entry. */
    public final void showMenu(List<ActionEntry> entries) {
        // Closing first means at most one menu is shown and never together with the line-up panel.
        close();
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundResource(R.color.dradatra_pill);
        // A clickable box takes the touches that land between its buttons instead of letting them
        // reach the views beneath.
        box.setClickable(true);
        for (ActionEntry entry : entries) {
            Button button = new Button(activity);
            button.setText(entry.id);
            // The listener gets both this controller and the entry, so a pick can close the menu
            // before the entry runs.
            button.setOnClickListener(new ActionClickListener(this, entry, 0));
            box.addView(button);
        }
        container.addView(box, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        menu = box;
    }

    public final void close() {
        if (menu != null) {
            container.removeView(menu);
            menu = null;
        }
        if (lineup != null) {
            container.removeView(lineup);
            lineup = null;
            // The flag and the player's line-up mode are cleared only when a panel was actually
            // open.
            lineupFlag.set(false);
            long handle = handle();
            if (handle != 0) {
                PlayerNative.nativeSetLineUp(handle, false);
            }
            Log.i("DradaTra", "player: line up closed");
        }
    }

    /** The panel's "Save": keeps the fit as this phone model's calibration, then closes. */
    @Override
    public void onChanged() {
        store().save(Build.MODEL, fit);
        close();
    }

    /** A key or touchpad action; false if it means nothing here. */
    public final boolean onAction(DpadAction action) {
        boolean open = lineup != null;
        if (open && action instanceof Move move) {
            // Horizontal wins: dx=-3 gives LEFT whatever dy is; dx=0, dy=-2 gives UP; dx=0, dy=0
            // falls through to DOWN.
            nudge(move.dx < 0 ? NavigationCommand.LEFT : move.dx > 0 ? NavigationCommand.RIGHT : move.dy < 0 ? NavigationCommand.UP : NavigationCommand.DOWN);
        } else if (open && action instanceof NudgeMove nudge) {
            nudge(nudge.nudge);
        } else if ((open || menu != null) && action == CloseAction.INSTANCE) {
            close();
        } else if (action == SelectAction.INSTANCE) {
            long handle = handle();
            if (handle != 0) {
                PlayerNative.nativeSelect(handle);
            }
        } else if (action == OpenMenuAction.INSTANCE) {
            onMenu.invoke();
        } else if (action == CloseAction.INSTANCE) {
            activity.onBackPressed();
        } else {
            // Moves and nudges while the panel is closed end up here, as do all unknown actions.
            return false;
        }
        return true;
    }

    private void nudge(NavigationCommand command) {
        // Both callers check that the panel is open, so lineup is non-null here; the command is
        // built and run at once.
        new CommandAction(lineup, command, 1).invoke();
    }
}
