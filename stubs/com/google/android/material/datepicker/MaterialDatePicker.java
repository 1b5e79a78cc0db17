// Stand-in for Material's MaterialDatePicker: no date selector is ever set here.
package com.google.android.material.datepicker;

public class MaterialDatePicker {
    public Object getDateSelector() {
        return null;
    }
}
