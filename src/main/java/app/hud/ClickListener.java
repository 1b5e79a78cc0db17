/*
 * Adapts a stored no-argument action into a view click handler; the clicked view passed to onClick
 * is never read.
 */
package app.hud;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Every kind invokes the action the same way.
 */
public final class ClickListener implements View.OnClickListener {
    public final Function0 action;
    public final int kind;

    public ClickListener(int kind, Function0 action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // Each branch invokes once and returns, so each click runs the action exactly once.
        switch (this.kind) {
            case 0:
                this.action.invoke();
                return;
            case 1:
                this.action.invoke();
                return;
            default:
                this.action.invoke();
                return;
        }
    }
}
