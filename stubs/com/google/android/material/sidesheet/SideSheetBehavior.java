// Stand-in for Material's SideSheetBehavior: its state and the sheet view reference p.
package com.google.android.material.sidesheet;

import java.lang.ref.Reference;

import coordinator.Behavior;

public class SideSheetBehavior extends Behavior {
    public static final int STATE_SETTLING = 2;
    public int state;
    public Reference p;
}
