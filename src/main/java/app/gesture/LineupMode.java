/*
 * CommandAction only ever chooses MOVE, DEPTH_AND_TURN or SIZE; it never sets FINISH.
 */
package app.gesture;

/** The rows of the line-up panel. */
public enum LineupMode {
    MOVE,
    DEPTH_AND_TURN,
    SIZE,
    FINISH
}
