/*
 * Builds a rounded, vertically stacked control panel with three labels above four button rows,
 * each row registered under a LineupMode. The panel keeps its own LineupState, started in MOVE
 * mode, separate from the source state it is given. Direction buttons wrap a NavigationCommand in
 * a CommandAction, and the reset and save buttons wrap CallbackAction objects; all of them go
 * through createButton. updateRowBackgrounds outlines the row matching the panel state's mode, so
 * it must run again whenever that mode changes.
 */
package app.hud;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import app.bundle.CommandAction;
import app.gesture.LineupMode;
import app.gesture.NavigationCommand;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.qode.dradatra.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function0;

public final class LineupPanel extends LinearLayout {
    public final LineupState sourceState;
    /**
     * Panel-owned state created with arguments 6 and false; its mode alone decides which row is
     * outlined.
     */
    public final LineupState lineupState;
    /**
     * Maps each LineupMode to its row layout; addRow fills it and updateRowBackgrounds reads it.
     */
    public final HashMap rows;

    public LineupPanel(Context context, LineupState source) {
        super(context);
        this.sourceState = source;
        LineupState state = new LineupState(6, false);
        state.mode = LineupMode.MOVE;
        this.lineupState = state;
        this.rows = new HashMap();
        setOrientation(1);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(context.getColor(R.color.dradatra_pill));
        gradientDrawable.setCornerRadius(dp(16.0f));
        setBackground(gradientDrawable);
        setPadding(dp(12.0f), dp(10.0f), dp(12.0f), dp(8.0f));
        // A clickable panel consumes taps on its own background instead of letting them pass to
        // views behind it.
        setClickable(true);
        addView(createLabel(R.string.lineup_title, 15.0f, Integer.valueOf(R.color.dradatra_gold_text), true));
        addView(createLabel(R.string.lineup_instruction, 13.0f, null, false));
        addView(createLabel(R.string.report_experimental, 12.0f, Integer.valueOf(R.color.dradatra_gold_text), false));
        addRow(LineupMode.MOVE, createDirectionButton(R.string.lineup_left, NavigationCommand.LEFT), createDirectionButton(R.string.lineup_right, NavigationCommand.RIGHT), createDirectionButton(R.string.lineup_up, NavigationCommand.UP), createDirectionButton(R.string.lineup_down, NavigationCommand.DOWN));
        addRow(LineupMode.DEPTH_AND_TURN, createDirectionButton(R.string.lineup_nearer, NavigationCommand.NEARER), createDirectionButton(R.string.lineup_further, NavigationCommand.FURTHER), createDirectionButton(R.string.lineup_turn_left, NavigationCommand.TURN_LEFT), createDirectionButton(R.string.lineup_turn_right, NavigationCommand.TURN_RIGHT));
        addRow(LineupMode.SIZE, createDirectionButton(R.string.lineup_bigger, NavigationCommand.BIGGER), createDirectionButton(R.string.lineup_smaller, NavigationCommand.SMALLER));
        addRow(LineupMode.FINISH, createButton(R.string.lineup_reset, new CallbackAction(this, 0)), createButton(R.string.lineup_save, new CallbackAction(this, 1)));
        updateRowBackgrounds();
    }

    /**
     * Shared button factory: borderless, gold, 13sp text, at least 40dp tall. Minimum widths are
     * zeroed so crowded rows can still split evenly, and the action is wrapped in a ClickListener
     * with argument 0.
     */
    public final Button createButton(int textRes, Function0 action) {
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(textRes);
        button.setAllCaps(false);
        button.setTextColor(button.getContext().getColor(R.color.dradatra_gold_text));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        button.setMinHeight(dp(40.0f));
        button.setMinimumHeight(dp(40.0f));
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(dp(4.0f), 0, dp(4.0f), 0);
        button.setFocusable(false);
        button.setOnClickListener(new ClickListener(0, action));
        return button;
    }

    /**
     * Converts dp (unit 1) to whole pixels, truncating any fraction; for example, dp(16) on a
     * display of density 2.0 gives 32.
     */
    public final int dp(float value) {
        return (int) TypedValue.applyDimension(1, value, getResources().getDisplayMetrics());
    }

    /**
     * Wraps the command in a CommandAction with argument 1 and passes it to createButton as the
     * click action.
     */
    public final Button createDirectionButton(int textRes, NavigationCommand command) {
        return createButton(textRes, new CommandAction(this, command, 1));
    }

    /**
     * Builds one horizontal row from the given views, registers it under mode, and appends it
     * below earlier content with a 2dp top margin.
     */
    public final void addRow(LineupMode mode, View... views) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(0);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(dp(2.0f), 0, dp(2.0f), 0);
        for (View view : views) {
            // Width 0 with weight 1 gives each view an equal share: four buttons take a quarter of
            // the row each, and two take half.
            layout.addView(view, new LinearLayout.LayoutParams(0, -2, 1.0f));
        }
        // A repeated mode replaces the map entry, leaving the earlier row on screen but never
        // outlined.
        this.rows.put(mode, layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.topMargin = dp(2.0f);
        addView(layout, params);
    }

    /**
     * Gives the row whose mode equals lineupState.mode a transparent fill with a 2dp gold border
     * and 10dp corners, and sets a null background on every other row.
     */
    public final void updateRowBackgrounds() {
        for (Map.Entry entry : (Set<Map.Entry>) this.rows.entrySet()) {
            LineupMode mode = (LineupMode) entry.getKey();
            LinearLayout layout = (LinearLayout) entry.getValue();
            GradientDrawable gradientDrawable = null;
            if (mode == this.lineupState.mode) {
                gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(0);
                gradientDrawable.setStroke(dp(2.0f), getContext().getColor(R.color.dradatra_gold));
                gradientDrawable.setCornerRadius(dp(10.0f));
            }
            layout.setBackground(gradientDrawable);
        }
    }

    /**
     * Makes a label with 4dp bottom padding. A null color leaves the text white (-1), and bold
     * keeps the current typeface in bold style.
     */
    public final TextView createLabel(int textRes, float textSize, Integer color, boolean bold) {
        TextView textView = new TextView(getContext());
        textView.setText(textRes);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTextColor(color != null ? textView.getContext().getColor(color.intValue()) : -1);
        if (bold) {
            textView.setTypeface(textView.getTypeface(), 1);
        }
        textView.setPadding(0, 0, 0, dp(4.0f));
        return textView;
    }
}
