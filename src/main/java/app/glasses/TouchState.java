/*
 * Names the seven states a touch tracker moves through, idle to dead.
 */
package app.glasses;

public enum TouchState { IDLE, PRESSED, DRAGGING, HOLDING, PINCHING, TWO_TAP, DEAD }
