/*
 * Turns key codes and single-pointer touch sequences into DpadAction values. fromKeyCode is a
 * stateless lookup that honours nudge keys only when nudgeEnabled is set. processEvent keeps the
 * start position and time of a touch in the public fields between calls, so a start event must
 * come before the matching release to give a result.
 */
package app.gesture;

public final class DpadGestureTracker {
    public float startX;
    public float startY;
    public long startTime;
    public boolean tracking;
    public float velocityX;
    public float velocityY;

    /**
     * Returns null for any key not listed; the first switch applies regardless of nudgeEnabled.
     */
    public static DpadAction fromKeyCode(int keyCode, boolean nudgeEnabled) {
        switch (keyCode) {
            case 4:
            case 97:
            case 111:
                return CloseAction.INSTANCE;
            case 23:
            case 62:
            case 66:
            case 96:
            case 109:
            case 160:
                return SelectAction.INSTANCE;
            case 82:
            case 108:
                return OpenMenuAction.INSTANCE;
            case 19:
                return new Move(0, -1);
            case 20:
                return new Move(0, 1);
            case 21:
                return new Move(-1, 0);
            case 22:
                return new Move(1, 0);
            default:
                break;
        }

        // Remaining keys only map to nudges when nudging is enabled
        if (!nudgeEnabled) {
            return null;
        }
        NavigationCommand nudge;
        switch (keyCode) {
            case 24:
            case 92:
                nudge = NavigationCommand.NEARER;
                break;
            case 25:
            case 93:
                nudge = NavigationCommand.FURTHER;
                break;
            case 70:
            case 81:
            case 157:
            case 168:
                nudge = NavigationCommand.BIGGER;
                break;
            case 69:
            case 156:
            case 169:
                nudge = NavigationCommand.SMALLER;
                break;
            case 71:
            case 88:
                nudge = NavigationCommand.TURN_LEFT;
                break;
            case 72:
            case 87:
                nudge = NavigationCommand.TURN_RIGHT;
                break;
            default:
                return null;
        }
        return new NudgeMove(nudge);
    }

    public static float threshold(float dimension) {
        // Non-positive, NaN and infinite sizes fall back to 60. Example: width 400 gives 60, and
        // width 4 gives 0.6, raised to the floor of 1.
        if (dimension > 0.0F && Math.abs(dimension) <= Float.MAX_VALUE) {
            return Math.max(dimension * 0.15F, 1.0F);
        } else {
            return 60.0F;
        }
    }

    public final DpadAction processEvent(int action, float x, float y, long eventTime, float viewWidth, float viewHeight) {
        // Action 0 starts tracking, 1 ends it and may yield an action, and 3 abandons it; any
        // other action returns null and leaves tracking as it was.
        if (action != 0) {
            if (action == 1) {
                if (this.tracking) {
                    this.tracking = false;
                    float deltaX = x - this.startX;
                    float deltaY = y - this.startY;
                    float thresholdX = threshold(viewWidth);
                    float thresholdY = threshold(viewHeight);
                    // Distances are scaled by per-axis thresholds. Example: a 400 by 800 view
                    // gives thresholds 60 and 120, and a move of (-70, 30) gives ratios of about
                    // 1.17 and 0.25, so the result is Move(-1, 0).
                    float ratioX = Math.abs(deltaX) / thresholdX;
                    float ratioY = Math.abs(deltaY) / thresholdY;
                    // The larger ratio picks the axis, and a tie goes horizontal.
                    if (ratioX >= 1.0F || ratioY >= 1.0F) {
                        return (DpadAction)(ratioX >= ratioY ? (new Move(deltaX > 0.0F ? 1 : -1, 0)) : (new Move(0, deltaY > 0.0F ? 1 : -1)));
                    } else {
                        // Within half a threshold on both axes the gesture counts as a tap: held
                        // 600 ms or more it opens the menu, shorter it selects. Movement between
                        // half and a full threshold returns null.
                        return !(ratioX > 0.5F) && !(ratioY > 0.5F) ? (eventTime - this.startTime >= 600L ? (DpadAction)OpenMenuAction.INSTANCE : (DpadAction)SelectAction.INSTANCE) : null;
                    }
                }

                // A release without a tracked start yields nothing.
                return null;
            } else if (action == 3) {
                this.tracking = false;
                return null;
            } else {
                return null;
            }
        } else {
            this.tracking = true;
            this.startX = x;
            this.startY = y;
            this.startTime = eventTime;
            return null;
        }
    }
}
