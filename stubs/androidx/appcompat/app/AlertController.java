// Stand-in for AppCompat's AlertController.AlertParams: a context, the title, the message,
// the positive and negative buttons and the cancel listener.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public final class AlertController {
    public static final class AlertParams {
        public final Context mContext;
        public CharSequence mTitle;
        public CharSequence mMessage;
        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public DialogInterface.OnClickListener mNegativeButtonListener;
        public DialogInterface.OnCancelListener mOnCancelListener;

        public AlertParams(Context context) {
            mContext = context;
        }
    }
}
