package app.gesture;

/**
 * DpadAction wrapping one NavigationCommand; fromKeyCode builds it for nudge keys when nudging is
 * enabled, and two instances are equal when their commands match.
 */
public final class NudgeMove implements DpadAction {
    public final NavigationCommand nudge;

    public NudgeMove(NavigationCommand nudge) {
        this.nudge = nudge;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof NudgeMove)) {
            return false;
        } else {
            NudgeMove other = (NudgeMove) obj;
            return this.nudge == other.nudge;
        }
    }

    @Override
    public final int hashCode() {
        return this.nudge.hashCode();
    }

    @Override
    public final String toString() {
        // Uses the Nudge prefix, so the printed text is the same as a Nudge holding the same
        // command.
        return "Nudge(nudge=" + this.nudge + ')';
    }
}
