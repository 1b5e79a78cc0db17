// Stand-in for Material's DropdownMenuEndIconDelegate: t() shows the dropdown, or dismisses it when showing.
package r2;

import android.widget.AutoCompleteTextView;

public class j_2 {
    public AutoCompleteTextView a;

    public j_2(AutoCompleteTextView textView) {
        a = textView;
    }

    public void t() {
        if (a.isPopupShowing()) {
            a.dismissDropDown();
        } else {
            a.requestFocus();
            a.showDropDown();
        }
    }
}
