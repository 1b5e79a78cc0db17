// Stand-in for the continue-settling runnable of Material's sheet behaviours (kind 0 bottom sheet, 1 side sheet).
// With no drag helper here, a sheet still settling takes the pending state at once.
package ui.sheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SheetFrameCallback implements Runnable {
    public final SheetSettleScheduler scheduler;
    public final int kind;

    public SheetFrameCallback(SheetSettleScheduler scheduler, int kind) {
        this.scheduler = scheduler;
        this.kind = kind;
    }

    @Override
    public void run() {
        scheduler.posted = false;
        // Both branches assign the state field directly, so no sheet callback hears of the change,
        // unlike Material, whose runnable settles through setStateInternal.
        switch (kind) {
            case 1: {
                SideSheetBehavior sheet = (SideSheetBehavior) scheduler.behavior;
                if (sheet.state == SideSheetBehavior.STATE_SETTLING) {
                    sheet.state = scheduler.pendingState;
                }
                return;
            }
            default: {
                BottomSheetBehavior sheet = (BottomSheetBehavior) scheduler.behavior;
                if (sheet.state == BottomSheetBehavior.STATE_SETTLING) {
                    sheet.state = scheduler.pendingState;
                }
                return;
            }
        }
    }
}
