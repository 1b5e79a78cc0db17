// Stand-in for Material's MaterialButtonToggleGroup: a row of buttons.
package com.google.android.material.button;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * No selection handling here.
 */
public class MaterialButtonToggleGroup extends LinearLayout {
    public MaterialButtonToggleGroup(Context context) {
        super(context);
    }
}
