// Stand-in for AppCompat's AlertController.AlertParams: a context, the title (d), the message (f),
// the positive (g, h) and negative (i, j) buttons and the cancel listener (k).
package f;

import android.content.Context;
import android.content.DialogInterface;

public final class b_2 {
    public final Context a;
    public CharSequence d;
    public CharSequence f;
    public CharSequence g;
    public DialogInterface.OnClickListener h;
    public CharSequence i;
    public DialogInterface.OnClickListener j;
    public DialogInterface.OnCancelListener k;

    public b_2(Context context) {
        a = context;
    }
}
