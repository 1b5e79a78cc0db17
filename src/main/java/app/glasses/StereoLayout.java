/*
 * enter() always sends it with sideBySide false, taking spacing and offset from the facts or from
 * GlassesFacts.DEFAULT.
 */
package app.glasses;

/**
 * sideBySide puts one eye in each half of the surface; spacing and offset are the device's IPD
 * in metres and its diagonal field of view in degrees.
 */
public final class StereoLayout implements GlassesEvent {
    public final boolean sideBySide;
    public final double spacing;
    public final double offset;

    public StereoLayout(boolean sideBySide, double spacing, double offset) {
        this.sideBySide = sideBySide;
        this.spacing = spacing;
        this.offset = offset;
    }
}
