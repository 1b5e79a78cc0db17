// Stand-in for Material's MaterialCalendar fragment: its day frame and requireContext().
package com.google.android.material.datepicker;

import android.content.Context;
import android.view.View;

public class MaterialCalendar {
    public View dayFrame;
    private final Context context;

    public MaterialCalendar(Context context) {
        this.context = context;
    }

    public Context requireContext() {
        return context;
    }
}
