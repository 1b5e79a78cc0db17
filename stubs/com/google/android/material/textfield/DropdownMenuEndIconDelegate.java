// Stand-in for Material's DropdownMenuEndIconDelegate: showHideDropdown() shows the dropdown, or dismisses it when showing.
package com.google.android.material.textfield;

import android.widget.AutoCompleteTextView;

public class DropdownMenuEndIconDelegate {
    public AutoCompleteTextView autoCompleteTextView;

    public DropdownMenuEndIconDelegate(AutoCompleteTextView textView) {
        autoCompleteTextView = textView;
    }

    public void showHideDropdown() {
        // A null text view throws here, while Material's delegate returns without acting.
        if (autoCompleteTextView.isPopupShowing()) {
            autoCompleteTextView.dismissDropDown();
        } else {
            autoCompleteTextView.requestFocus();
            autoCompleteTextView.showDropDown();
        }
    }
}
