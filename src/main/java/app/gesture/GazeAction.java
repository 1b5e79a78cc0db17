package app.gesture;

/**
 * Four outcome constants with no data: GAZE_SELECT, OPEN_MENU, CLOSE and NONE.
 */
public enum GazeAction {
    GAZE_SELECT,
    OPEN_MENU,
    CLOSE,
    NONE
}
