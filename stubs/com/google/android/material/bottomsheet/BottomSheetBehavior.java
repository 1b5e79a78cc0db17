// Stand-in for Material's BottomSheetBehavior: its state and the sheet view reference W.
package com.google.android.material.bottomsheet;

import java.lang.ref.Reference;

import coordinator.Behavior;

public class BottomSheetBehavior extends Behavior {
    public static final int STATE_SETTLING = 2;
    public int state;
    public Reference W;
}
