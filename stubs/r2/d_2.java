// Stand-in for Material's ClearTextEndIconDelegate: the attached edit text i; p() refreshes the end icon state.
package r2;

import android.widget.EditText;

public class d_2 {
    public EditText i;

    public d_2(EditText editText) {
        i = editText;
    }

    public void p() {
        i.refreshDrawableState();
    }
}
