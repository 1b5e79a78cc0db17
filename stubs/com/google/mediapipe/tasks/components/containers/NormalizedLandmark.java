// Stand-in for MediaPipe's NormalizedLandmark: a joint in image coordinates scaled to 0..1.
package com.google.mediapipe.tasks.components.containers;

public abstract class NormalizedLandmark {
    public abstract float x();

    public abstract float y();

    public abstract float z();
}
