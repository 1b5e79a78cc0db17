// Stand-in for MediaPipe's Landmark: a joint in world coordinates, metres.
package com.google.mediapipe.tasks.components.containers;

public abstract class Landmark {
    public abstract float x();

    public abstract float y();

    public abstract float z();
}
