// Stand-in for Material's BottomSheetBehavior: its state and the sheet view reference viewRef.
package com.google.android.material.bottomsheet;

import java.lang.ref.Reference;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class BottomSheetBehavior extends CoordinatorLayout.Behavior {
    public static final int STATE_SETTLING = 2;
    public int state;
    public Reference viewRef;
}
