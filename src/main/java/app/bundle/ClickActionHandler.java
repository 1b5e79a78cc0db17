/*
 * Routes a click to one of several actions chosen by the kind passed at construction, casting the
 * stored target to the type that action needs. Kind 0 cancels the import activity and kind 2
 * forwards to the player activity. Kind 3 clears the field behind a clear-text end icon, kind 4
 * shows or hides a dropdown, and any other kind switches password masking on a field. Target and
 * kind must match, or the cast throws ClassCastException.
 */
package app.bundle;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.ClearTextEndIconDelegate;
import com.google.android.material.textfield.DropdownMenuEndIconDelegate;
import com.google.android.material.textfield.PasswordToggleEndIconDelegate;

import works.ar.arengine.app.importer.ImportActivity;
import works.ar.arengine.app.player.PlayerActivity;

/**
 * One generic [View.OnClickListener] that dispatches by a small integer action code.
 */
public final class ClickActionHandler implements View.OnClickListener {
    /**
     * Receiver of the action; its runtime type must be the type that the case for kind casts it
     * to.
     */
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
                // The cancelled flag is set before finish, so work that polls it (such as a task
                // reading cancelled.get()) stops even if it outlives the activity.
                ImportActivity importActivity = (ImportActivity) target;
                importActivity.cancelled.set(true);
                importActivity.finish();
                return;
            }
            case 1:
                ((MaterialDatePicker) target).getDateSelector();
                throw null;
            case 2: {
                PlayerActivity playerActivity = (PlayerActivity) target;
                playerActivity.handleButtonClick();
                return;
            }
            case EDIT_CLEAR_ACTION: {
                // Clears the content in place through Editable.clear, then refreshes the end icon;
                // nothing happens while the delegate has no edit text.
                EditText editText = ((ClearTextEndIconDelegate) target).editText;
                if (editText != null) {
                    Editable editableText = editText.getText();
                    if (editableText != null) {
                        editableText.clear();
                    }
                    ((ClearTextEndIconDelegate) target).refreshIconState();
                    return;
                }
                return;
            }
            case 4:
                ((DropdownMenuEndIconDelegate) target).showHideDropdown();
                return;
            default: {
                TextView textView = ((PasswordToggleEndIconDelegate) target).editText;
                if (textView != null) {
                    // The caret is read before the transformation changes and set back afterwards,
                    // so toggling does not move it; getSelectionEnd returns -1 when there is no
                    // selection, which the check below skips.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = ((PasswordToggleEndIconDelegate) target).editText;
                    // A masked field becomes plain (null transformation); anything else, including
                    // a field with no transformation, becomes masked.
                    if (textView2 != null && textView2.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        ((PasswordToggleEndIconDelegate) target).editText.setTransformationMethod(null);
                    } else {
                        ((PasswordToggleEndIconDelegate) target).editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        ((PasswordToggleEndIconDelegate) target).editText.setSelection(selectionEnd);
                    }
                    ((PasswordToggleEndIconDelegate) target).refreshIconState();
                    return;
                }
                return;
            }
        }
    }
}
