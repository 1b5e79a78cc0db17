// Stand-in for Material's MaterialCalendar fragment: its day frame j0 and requireContext() as B().
package com.google.android.material.datepicker;

import android.content.Context;
import android.view.View;

public class MaterialCalendar {
    public View j0;
    private final Context context;

    public MaterialCalendar(Context context) {
        this.context = context;
    }

    public Context B() {
        return context;
    }
}
