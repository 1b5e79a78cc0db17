package app.gesture;

/**
 * Ten commands; fromKeyCode wraps six of them, the depth, size and turn ones, in NudgeMove.
 */
public enum NavigationCommand {
    LEFT, RIGHT, UP, DOWN, NEARER, FURTHER, TURN_LEFT, TURN_RIGHT, BIGGER, SMALLER
}
