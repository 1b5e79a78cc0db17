// Stand-in for MediaPipe's BaseOptions: the model and the delegate a task is created with, built
// in place (builder() gives a new set and build() the same one).
package com.google.mediapipe.tasks.core;

import java.nio.ByteBuffer;

public final class BaseOptions {
    public ByteBuffer modelAssetBuffer;
    public Delegate delegate = Delegate.CPU;

    public static BaseOptions builder() {
        return new BaseOptions();
    }

    public BaseOptions setModelAssetBuffer(ByteBuffer buffer) {
        this.modelAssetBuffer = buffer;
        return this;
    }

    public BaseOptions setDelegate(Delegate delegate) {
        this.delegate = delegate;
        return this;
    }

    /**
     * Nothing is checked here. MediaPipe's build() throws when no model source is set.
     */
    public BaseOptions build() {
        return this;
    }
}
