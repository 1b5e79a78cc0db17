/*
 * A detected plane's id, type, floor flag and area, kept for display; equality and hashing use the
 * id alone.
 */
package dradatra.tracking;

import java.util.Arrays;

public final class Plane {
    public final double area;
    public final boolean floor;
    public final int id;
    public final PlaneType type;

    public Plane(int id, PlaneType planeType, boolean floor, Pose pose, float[] polygon, double area, double[] center) {
        this.id = id;
        this.type = planeType;
        this.floor = floor;
        this.area = area;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two planes with the same id are equal even if their type or area differ.
        return (obj instanceof Plane) && ((Plane) obj).id == this.id;
    }

    @Override
    public final int hashCode() {
        return this.id;
    }

    @Override
    public final String toString() {
        String str = this.floor ? ", floor" : "";
        // Uses the default locale, so the decimal separator may be a comma.
        String formattedArea = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(this.area)}, 1));
        return "Plane(" + this.id + ", " + this.type + str + ", " + formattedArea + " m^2)";
    }
}
