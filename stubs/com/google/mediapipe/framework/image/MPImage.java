// Stand-in for MediaPipe's MPImage: an image held as a buffer of pixels.
package com.google.mediapipe.framework.image;

import java.nio.ByteBuffer;

public class MPImage {
    public final ByteBuffer buffer;
    public final int width;
    public final int height;
    public final int format;

    MPImage(ByteBuffer buffer, int width, int height, int format) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
        this.format = format;
    }
}
