/*
 * Runs one of two actions on a lineup panel's source state, chosen by the kind code given at
 * construction.
 */
package app.hud;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CallbackAction implements Function0 {
    public final int kind;
    public final LineupPanel owner;

    public CallbackAction(LineupPanel panel, int kind) {
        this.kind = kind;
        this.owner = panel;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        LineupPanel panel = this.owner;
        // Kind 0 reloads the source state; any other kind, such as 1, tells the state's listener
        // that it changed.
        switch (i) {
            case 0:
                panel.sourceState.reload();
                break;
            default:
                LineupState lineupState = panel.sourceState;
                ((LineupListener) lineupState.listener).onChanged();
                break;
        }
        return Unit.INSTANCE;
    }
}
