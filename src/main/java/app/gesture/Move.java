package app.gesture;

/**
 * Immutable grid step compared on both dx and dy; DpadGestureTracker only produces unit steps such
 * as Move(0, -1) or Move(1, 0).
 */
public final class Move implements DpadAction {
    public final int dx;
    public final int dy;

    public Move(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Move me)) {
            return false;
        } else if (this.dx != me.dx) {
            return false;
        } else {
            return this.dy == me.dy;
        }
    }

    @Override
    public final int hashCode() {
        // Example: Move(1, 0) hashes to 31 and Move(0, -1) to -1.
        int hash = Integer.hashCode(this.dx);
        return hash * 31 + Integer.hashCode(this.dy);
    }

    @Override
    public final String toString() {
        return "Move(dx=" + this.dx + ", dy=" + this.dy + ')';
    }
}
