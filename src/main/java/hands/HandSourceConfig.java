/*
 * Mutable settings with defaults: the bundled model asset, the AUTO delegate, two hands, and
 * timeouts of 1 s, or 5 s for the first result.
 */
package hands;

/** Settings of a HandSource. The first result gets a longer timeout for the GPU warm-up. */
public final class HandSourceConfig {
    public String modelAsset = "hand_landmarker.task";
    public DelegateMode delegate = DelegateMode.AUTO;
    public int maxHands = 2;
    public long resultTimeoutMs = 1000L;
    public long firstResultTimeoutMs = 5000L;
}
