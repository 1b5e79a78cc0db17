/*
 * Turns a line-up button press into a row highlight and a native nudge: it picks the panel's row
 * from the command's ordinal, redraws the row outlines, then passes the ordinal and the
 * controller's fit to the native player.
 */
package app.bundle;

import app.gesture.LineupMode;
import app.gesture.NavigationCommand;
import app.hud.LineupController;
import app.hud.LineupPanel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import works.ar.arengine.internal.PlayerNative;

/** A line-up nudge button: outlines the button's row and nudges the fit. */
public final class CommandAction implements Function0 {
    public final LineupPanel panel;
    public final NavigationCommand command;
    public final int kind;

    public CommandAction(LineupPanel panel, NavigationCommand command, int kind) {
        this.panel = panel;
        this.command = command;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        // The ordinal also serves as the native nudge code; e.g. ordinal 5 selects DEPTH_AND_TURN
        // and is sent as 5.
        int i = command.ordinal();
        // LEFT..DOWN move, NEARER..TURN_RIGHT change depth and turn, BIGGER/SMALLER the size.
        panel.lineupState.mode = i < 4 ? LineupMode.MOVE : i < 8 ? LineupMode.DEPTH_AND_TURN : LineupMode.SIZE;
        panel.updateRowBackgrounds();
        LineupController controller = (LineupController) panel.sourceState.listener;
        long handle = controller.handle();
        // A zero handle skips only the nudge; the row outline has already moved.
        if (handle != 0) {
            PlayerNative.nativeNudge(handle, i, controller.fit);
        }
        return Unit.INSTANCE;
    }
}
