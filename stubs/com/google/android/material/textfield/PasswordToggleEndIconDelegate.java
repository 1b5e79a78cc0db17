// Stand-in for Material's PasswordToggleEndIconDelegate: the attached edit text; refreshIconState() refreshes the end icon state.
package com.google.android.material.textfield;

import android.widget.EditText;

public class PasswordToggleEndIconDelegate {
    public EditText editText;

    public PasswordToggleEndIconDelegate(EditText editText) {
        this.editText = editText;
    }

    public void refreshIconState() {
        editText.refreshDrawableState();
    }
}
