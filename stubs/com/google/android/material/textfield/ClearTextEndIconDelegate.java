// Stand-in for Material's ClearTextEndIconDelegate: the attached edit text; refreshIconState() refreshes the end icon state.
package com.google.android.material.textfield;

import android.widget.EditText;

public class ClearTextEndIconDelegate {
    public EditText editText;

    public ClearTextEndIconDelegate(EditText editText) {
        this.editText = editText;
    }

    public void refreshIconState() {
        editText.refreshDrawableState();
    }
}
