package app.gesture;

/**
 * Holds one NavigationCommand and compares by that constant. It matches NudgeMove field for field
 * and prints the same text, but it does not implement DpadAction and never equals a NudgeMove.
 */
public final class Nudge {
    public final NavigationCommand nudge;

    public Nudge(NavigationCommand nudge) {
        this.nudge = nudge;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Nudge)) {
            return false;
        } else {
            Nudge other = (Nudge) obj;
            return this.nudge == other.nudge;
        }
    }

    @Override
    public final int hashCode() {
        // Throws NullPointerException when nudge is null.
        return this.nudge.hashCode();
    }

    @Override
    public final String toString() {
        return "Nudge(nudge=" + this.nudge + ')';
    }
}
