package app.bundle;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import works.ar.arengine.app.importer.ImportActivity;
import works.ar.arengine.app.player.PlayerActivity;

/**
 * One generic [View.OnClickListener] that dispatches by a small integer action code.
 */
public final class ClickActionHandler implements View.OnClickListener {
    public final Object target;

    /** Selects the click action. */
    public final int kind;

    /** Clears the text of an edit text. */
    private static final int EDIT_CLEAR_ACTION = 3;

    public ClickActionHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final void onClick(View view) {
        switch (kind) {
            case 0: {
                ImportActivity importActivity = (ImportActivity) target;
                // The flag is set before finish(), so work polling it (DispatchTask kind 0) sees
                // the cancel.
                importActivity.cancelled.set(true);
                importActivity.finish();
                return;
            }
            case 1:
                ((com.google.android.material.datepicker.n_2) target).G();
                throw null;
            case 2: {
                PlayerActivity playerActivity = (PlayerActivity) target;
                playerActivity.handleButtonClick();
                return;
            }
            case EDIT_CLEAR_ACTION: {
                EditText editText = ((r2.d_2) target).i;
                // Without the edit text nothing is cleared and p() is not called.
                if (editText != null) {
                    Editable editableText = editText.getText();
                    if (editableText != null) {
                        editableText.clear();
                    }
                    ((r2.d_2) target).p();
                    return;
                }
                return;
            }
            case 4:
                ((r2.j_2) target).t();
                return;
            default: {
                TextView textView = ((r2.u_2) target).f;
                if (textView != null) {
                    // The cursor position is read before the transformation is swapped so it can
                    // be put back afterwards.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = ((r2.u_2) target).f;
                    // Toggles the mask: a password mask is removed, and any other or no
                    // transformation is replaced by it.
                    if (textView2 != null && textView2.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        ((r2.u_2) target).f.setTransformationMethod(null);
                    } else {
                        ((r2.u_2) target).f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // getSelectionEnd() is -1 when there is no cursor; only a real position is
                    // restored.
                    if (selectionEnd >= 0) {
                        ((r2.u_2) target).f.setSelection(selectionEnd);
                    }
                    ((r2.u_2) target).p();
                    return;
                }
                return;
            }
        }
    }
}
