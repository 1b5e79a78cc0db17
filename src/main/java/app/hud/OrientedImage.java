/*
 * An immutable triple of width, height and pixel data, set once in the constructor; pixels is held
 * as a plain Object.
 */
package app.hud;

/** Pixels (RGBA bytes) with their size after an EXIF orientation was applied. */
public final class OrientedImage {
    public final int width;
    public final int height;
    public final Object pixels;

    public OrientedImage(int width, int height, Object pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }
}
