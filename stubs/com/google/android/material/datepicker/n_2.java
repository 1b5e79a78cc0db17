// Stand-in for Material's MaterialDatePicker: G() is getDateSelector(), and no selector is ever set here.
package com.google.android.material.datepicker;

public class n_2 {
    public Object G() {
        return null;
    }
}
