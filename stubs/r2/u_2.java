// Stand-in for Material's PasswordToggleEndIconDelegate: the attached edit text f; p() refreshes the end icon state.
package r2;

import android.widget.EditText;

public class u_2 {
    public EditText f;

    public u_2(EditText editText) {
        f = editText;
    }

    public void p() {
        f.refreshDrawableState();
    }
}
