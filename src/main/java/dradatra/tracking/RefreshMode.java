/*
 * Two-way switch in SessionConfig for delivering world snapshots.
 */
package dradatra.tracking;

/** AUTO attaches the world snapshot to each frame; MANUAL leaves it to the caller. */
public enum RefreshMode {
    AUTO,
    MANUAL
}
