// Stand-in for Material's SideSheetBehavior: its state and the sheet view reference viewRef.
package com.google.android.material.sidesheet;

import java.lang.ref.Reference;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class SideSheetBehavior extends CoordinatorLayout.Behavior {
    public static final int STATE_SETTLING = 2;
    public int state;
    public Reference viewRef;
}
