// Stand-in for AppCompat's AlertDialog.Builder: g holds the AlertParams, b() is create().
package a2;

import android.content.Context;

public final class f_2 {
    public final Object g;

    public f_2(Context context) {
        g = new f.b_2(context);
    }

    public f.f_2 b() {
        return new f.f_2((f.b_2) g);
    }
}
