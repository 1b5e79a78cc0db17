/*
 * Scan choice; EXACT sets the native exact-scan flag at session creation.
 */
package dradatra.tracking;

public enum ScanMode {
    EXACT,
    FAST
}
