// Stand-in for Material's MaterialButtonToggleGroup: a row of buttons (v is only read, R8's class-initialisation read).
package com.google.android.material.button;

import android.content.Context;
import android.widget.LinearLayout;

public class MaterialButtonToggleGroup extends LinearLayout {
    public static int v;

    public MaterialButtonToggleGroup(Context context) {
        super(context);
    }
}
