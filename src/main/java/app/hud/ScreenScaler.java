/*
 * Maps HUD item boxes from reference coordinates onto a surface with one uniform scale plus
 * centering offsets.
 */
package app.hud;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenScaler {
    public final double offsetX;
    public final double offsetY;
    public final double scale;

    // Fits a 390x844 reference layout into the given size, centered.
    public ScreenScaler(double width, double height) {
        double min = Math.min(width / 390.0d, height / 844.0d);
        // A zero, negative or NaN ratio falls back to a tiny positive scale. Example: 780x2000
        // gives min(2.0, 2.37) = 2.0, so offsetX is 0 and offsetY is (2000 - 1688) / 2 = 156.
        this.scale = min > 0.0d ? min : 1.0E-4d;
        this.offsetX = (width - (390.0d * this.scale)) / 2.0d;
        this.offsetY = (height - (this.scale * 844.0d)) / 2.0d;
    }

    public final SurfaceBox toSurfaceBox(HudItem hudItem) {
        Intrinsics.checkNotNullParameter(hudItem, "item");
        return new SurfaceBox((hudItem.left * this.scale) + this.offsetX, (hudItem.top * this.scale) + this.offsetY, hudItem.width * this.scale, hudItem.height * this.scale);
    }
}
