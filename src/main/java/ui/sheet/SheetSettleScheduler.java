package ui.sheet;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;

/**
 * Coalesces programmatic sheet settling to one callback per animation frame.
 *
 * <p>The callback is posted on the view held by the sheet behavior.</p>
 */
public final class SheetSettleScheduler {
    /** Bottom-sheet or side-sheet behavior, chosen by {@link #mode}. */
    public final CoordinatorLayout.Behavior behavior;
    /** Animation-frame callback for the selected behavior. */
    public final Runnable settleCallback;
    /** Target state for the next frame. */
    public int pendingState;
    /** Whether one frame callback is already queued. */
    public boolean posted;
    /** Behavior kind selected at construction. */
    public final int mode;

    /** Marks this scheduler as the bottom-sheet variant. */
    private static final int MODE_BOTTOM_SHEET = 0;
    /** Marks this scheduler as the side-sheet variant. */
    private static final int MODE_DRAWER = 1;

    /** Creates a scheduler for a {@code BottomSheetBehavior}. */
    public SheetSettleScheduler(BottomSheetBehavior behavior) {
        // No view is attached, or the reference was cleared, so there is nothing to post on; the
        // state is dropped, not kept for later.
        mode = MODE_BOTTOM_SHEET;
        this.behavior = behavior;
        settleCallback = new SheetFrameCallback(this, 0);
    }

    /** Creates a scheduler for a {@code SideSheetBehavior}. */
    public SheetSettleScheduler(SideSheetBehavior behavior) {
        mode = MODE_DRAWER;
        this.behavior = behavior;
        settleCallback = new SheetFrameCallback(this, 1);
    }

    /** Stores the state and posts at most one callback on the next animation frame. */
    public void postState(int state) {
        switch (mode) {
            case MODE_DRAWER -> {
                Reference reference = ((SideSheetBehavior) behavior).viewRef;
                // Same rule as the bottom-sheet branch: without a live view the call is ignored.
                if (reference == null || reference.get() == null) {
                    return;
                }
                // The state is stored before the posted check, so a later call in the same frame
                // replaces the target and the one queued callback settles to the last value.
                pendingState = state;
                if (!posted) {
                    ((View) reference.get()).postOnAnimation(settleCallback);
                    // While this stays true, further calls only update pendingState and post
                    // nothing.
                    posted = true;
                }
            }
            default -> {
                Reference reference = ((BottomSheetBehavior) behavior).viewRef;
                if (reference == null || reference.get() == null) {
                    return;
                }
                pendingState = state;
                if (!posted) {
                    ((View) reference.get()).postOnAnimation(settleCallback);
                    posted = true;
                }
            }
        }
    }
}
