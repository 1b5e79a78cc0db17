// Stand-in for MediaPipe's ImageProcessingOptions: how far the input is turned, in degrees, built
// in place (builder() gives a new set and build() checks it).
package com.google.mediapipe.tasks.vision.core;

public final class ImageProcessingOptions {
    public int rotationDegrees;

    public static ImageProcessingOptions builder() {
        return new ImageProcessingOptions();
    }

    public ImageProcessingOptions setRotationDegrees(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
        return this;
    }

    public ImageProcessingOptions build() {
        if (this.rotationDegrees % 90 != 0) {
            throw new IllegalArgumentException("rotation must be a multiple of 90 degrees");
        }
        return this;
    }
}
