// Stand-in for AppCompat's AlertDialog, on the framework's AlertDialog, and its Builder.
package androidx.appcompat.app;

import android.content.Context;

public final class AlertDialog extends android.app.AlertDialog {
    public AlertDialog(AlertController.AlertParams params) {
        super(params.mContext);
        setTitle(params.mTitle);
        setMessage(params.mMessage);
        if (params.mPositiveButtonText != null) {
            setButton(BUTTON_POSITIVE, params.mPositiveButtonText, params.mPositiveButtonListener);
        }
        if (params.mNegativeButtonText != null) {
            setButton(BUTTON_NEGATIVE, params.mNegativeButtonText, params.mNegativeButtonListener);
        }
        setOnCancelListener(params.mOnCancelListener);
    }

    /**
     * Unlike AppCompat's, this Builder has no setters; values go straight into P before create().
     */
    public static final class Builder {
        public final AlertController.AlertParams P;

        public Builder(Context context) {
            P = new AlertController.AlertParams(context);
        }

        public AlertDialog create() {
            return new AlertDialog(P);
        }
    }
}
