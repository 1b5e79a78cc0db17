/*
 * Immutable value describing a pair of glasses: whether it is a known plug-in, its name,
 * side-by-side mode, diagonal field of view in degrees, ipd in metres and an IMU link string.
 * Equality and hashing cover all six fields.
 */
package app.glasses;

import java.util.Objects;

public final class GlassesFacts {
    public final boolean knownPlugIn;
    public final String name;
    public final boolean sideBySide;
    public final double fovDiagonalDeg;
    public final double ipdMetres;
    public final String imuLink;

    /**
     * Fallback facts: not a known plug-in, empty name and IMU link, side-by-side off, 45 degrees
     * diagonal and 0.063 metres (63 mm) ipd.
     */
    public static final GlassesFacts DEFAULT = new GlassesFacts(false, "", false, 45.0, 0.063, "");

    public GlassesFacts(boolean knownPlugIn, String name, boolean sideBySide, double fovDiagonalDeg, double ipdMetres, String imuLink) {
        this.knownPlugIn = knownPlugIn;
        this.name = name;
        this.sideBySide = sideBySide;
        this.fovDiagonalDeg = fovDiagonalDeg;
        this.ipdMetres = ipdMetres;
        this.imuLink = imuLink;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GlassesFacts)) {
            return false;
        }
        GlassesFacts other = (GlassesFacts) o;
        if (knownPlugIn != other.knownPlugIn) {
            return false;
        }
        if (!Objects.equals(name, other.name)) {
            return false;
        }
        if (sideBySide != other.sideBySide) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Double.hashCode below and keeps equal objects hashing alike.
        if (Double.compare(fovDiagonalDeg, other.fovDiagonalDeg) != 0) {
            return false;
        }
        if (Double.compare(ipdMetres, other.ipdMetres) != 0) {
            return false;
        }
        return Objects.equals(imuLink, other.imuLink);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the same order equals checks them, multiplying by 31 at each step.
        int result = Boolean.hashCode(knownPlugIn);
        result = result * 31 + name.hashCode();
        result = result * 31 + Boolean.hashCode(sideBySide);
        result = result * 31 + Double.hashCode(fovDiagonalDeg);
        result = result * 31 + Double.hashCode(ipdMetres);
        return result * 31 + imuLink.hashCode();
    }

    @Override
    public final String toString() {
        return "GlassesFacts(knownPlugIn=" + knownPlugIn + ", name=" + name + ", sideBySide=" + sideBySide
                + ", fovDiagonalDeg=" + fovDiagonalDeg + ", ipdMetres=" + ipdMetres + ", imuLink=" + imuLink + ")";
    }
}
