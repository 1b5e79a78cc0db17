/*
 * Holds the IMU facts as immutable fields, set once by the constructor. It validates nothing, so
 * the delays, FIFO size and resolution hold whatever the caller read, and vendor and name may be
 * null if passed so.
 */
package sensor;

/** The IMU report: which sensors exist, their delays in microseconds, FIFO size, resolution, vendor and name. */
public final class SensorInfo {
    public final boolean hasAccelerometer;
    public final boolean hasGyroscope;
    public final int minDelay;
    public final int maxDelay;
    public final int fifoMaxEvents;
    public final float resolution;
    public final String vendor;
    public final String name;

    public SensorInfo(boolean hasAccelerometer, boolean hasGyroscope, int minDelay, int maxDelay, int fifoMaxEvents, float resolution, String vendor, String name) {
        this.hasAccelerometer = hasAccelerometer;
        this.hasGyroscope = hasGyroscope;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.fifoMaxEvents = fifoMaxEvents;
        this.resolution = resolution;
        this.vendor = vendor;
        this.name = name;
    }
}
