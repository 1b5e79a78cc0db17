/*
 * Orientation class of a plane, shown in Plane's text form.
 */
package dradatra.tracking;

public enum PlaneType {
    HORIZONTAL_UPWARD_FACING,
    VERTICAL
}
