package app.hud;

import android.view.View;

import kotlin.jvm.functions.Function0;

import works.ar.arengine.app.player.PlayerActivity;

/**
 * Every kind invokes the action the same way. Reading CLASS_MARKER only forces PlayerActivity
 * class initialization if it has not happened yet.
 */
public final class ClickListener implements View.OnClickListener {
    public final Function0 action;
    public final int kind;

    public ClickListener(int i, Function0 function0) {
        this.kind = i;
        this.action = function0;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.action.invoke();
                return;
            case 1:
                int marker = PlayerActivity.CLASS_MARKER;
                this.action.invoke();
                return;
            default:
                int defaultMarker = PlayerActivity.CLASS_MARKER;
                this.action.invoke();
                return;
        }
    }
}
