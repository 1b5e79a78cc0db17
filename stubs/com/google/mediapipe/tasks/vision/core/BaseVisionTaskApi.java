// Stand-in for MediaPipe's BaseVisionTaskApi: the closable base of the vision tasks.
package com.google.mediapipe.tasks.vision.core;

public abstract class BaseVisionTaskApi implements AutoCloseable {
    @Override
    public abstract void close();
}
