// Stand-in for MediaPipe's ImageProcessingOptions: how far the input is turned, in degrees.
package com.google.mediapipe.tasks.vision.core;

public final class ImageProcessingOptions {
    public final int rotationDegrees;

    ImageProcessingOptions(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private int rotationDegrees;

        public Builder setRotationDegrees(int rotationDegrees) {
            this.rotationDegrees = rotationDegrees;
            return this;
        }

        public ImageProcessingOptions build() {
            if (this.rotationDegrees % 90 != 0) {
                throw new IllegalArgumentException("rotation must be a multiple of 90 degrees");
            }
            return new ImageProcessingOptions(this.rotationDegrees);
        }
    }
}
