/*
 * Immutable rectangle in surface coordinates, produced by ScreenScaler from a HUD item. It has
 * field-wise equality, hashing and a text form.
 */
package app.hud;

public final class SurfaceBox {
    public final double height;
    public final double left;
    public final double top;
    public final double width;

    public SurfaceBox(double left, double top, double width, double height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SurfaceBox)) {
            return false;
        }
        SurfaceBox surfaceBox = (SurfaceBox) obj;
        // Double.compare treats NaN as equal to itself and 0.0 as unequal to -0.0, consistent with
        // Double.hashCode below.
        if (Double.compare(this.left, surfaceBox.left) != 0 || Double.compare(this.top, surfaceBox.top) != 0 || Double.compare(this.width, surfaceBox.width) != 0 || Double.compare(this.height, surfaceBox.height) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash folds left, top, width and height in that order with multiplier 31, the same
        // four fields that equals compares.
        int result = Double.hashCode(this.left) * 31;
        result = (Double.hashCode(this.top) + result) * 31;
        result = (Double.hashCode(this.width) + result) * 31;
        return Double.hashCode(this.height) + result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SurfaceBox(left=");
        sb.append(this.left);
        sb.append(", top=");
        sb.append(this.top);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(")");
        return sb.toString();
    }
}
