/*
 * Immutable bundle of the three choices an ArSession is created with. Nothing here checks them, so
 * null modes pass through.
 */
package dradatra.tracking;

/** What an ArSession tracks: hands or not, how exactly it scans, and how the world refreshes. */
public final class SessionConfig {
    public final boolean handsEnabled;
    public final ScanMode scanMode;
    public final RefreshMode refreshMode;

    public SessionConfig(boolean handsEnabled, ScanMode scanMode, RefreshMode refreshMode) {
        this.handsEnabled = handsEnabled;
        this.scanMode = scanMode;
        this.refreshMode = refreshMode;
    }
}
