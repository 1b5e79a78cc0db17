/*
 * Two states; WorldParser rejects any ordinal beyond TRACKING.
 */
package dradatra.tracking;

/** Tracking state of a world snapshot; the native block holds its ordinal. */
public enum TrackingState {
    INITIAL,
    TRACKING
}
