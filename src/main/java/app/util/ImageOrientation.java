/*
 * Reorients an RGBA pixel array by its EXIF orientation, copying each pixel to its new place in a
 * fresh array and returning that array with its new size.
 */
package app.util;

import app.hud.OrientedImage;

public final class ImageOrientation {
    /**
     * Turns RGBA pixels (4 bytes each) upright by their EXIF orientation: 2 mirrors x, 3 turns
     * 180, 4 mirrors y, 5 transposes, 6 turns 90 clockwise, 7 transverses, 8 turns 270
     * clockwise. 5 to 8 swap width and height; any other value is taken as 1 (as is).
     */
    public static OrientedImage applyOrientation(byte[] rgba, int width, int height, int exif) {
        // Orientation 1 and unknown values return the input array itself, not a copy.
        if (exif < 2 || exif > 8) {
            return new OrientedImage(width, height, rgba);
        }
        int outWidth = exif >= 5 ? height : width;
        byte[] out = new byte[rgba.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int dx, dy;
                switch (exif) {
                    case 2: dx = width - 1 - x; dy = y; break;
                    case 3: dx = width - 1 - x; dy = height - 1 - y; break;
                    case 4: dx = x; dy = height - 1 - y; break;
                    case 5: dx = y; dy = x; break;
                    case 6: dx = height - 1 - y; dy = x; break;
                    case 7: dx = height - 1 - y; dy = width - 1 - x; break;
                    default: dx = y; dy = width - 1 - x; break;
                }
                // With exif 6 and a 4x2 image, outWidth is 2, and pixel (0,0) goes to dx 1, dy 0,
                // byte offset 4, so the top-left pixel ends at the top right. rgba must hold
                // width*height*4 bytes.
                System.arraycopy(rgba, (y * width + x) * 4, out, (dy * outWidth + dx) * 4, 4);
            }
        }
        return new OrientedImage(outWidth, exif >= 5 ? width : height, out);
    }
}
