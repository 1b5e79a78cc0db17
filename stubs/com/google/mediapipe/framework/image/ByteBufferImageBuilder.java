// Stand-in for MediaPipe's ByteBufferImageBuilder: wraps pixels of a format (1 = RGBA) as an MPImage.
package com.google.mediapipe.framework.image;

import java.nio.ByteBuffer;

public class ByteBufferImageBuilder {
    private final MPImage image;

    public ByteBufferImageBuilder(ByteBuffer buffer, int width, int height, int format) {
        this.image = new MPImage(buffer, width, height, format);
    }

    public MPImage build() {
        return this.image;
    }
}
