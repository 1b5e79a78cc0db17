// Stand-in for MediaPipe's BaseOptions: the model and the delegate a task is created with.
package com.google.mediapipe.tasks.core;

import java.nio.ByteBuffer;

public final class BaseOptions {
    public final ByteBuffer modelAssetBuffer;
    public final Delegate delegate;

    BaseOptions(ByteBuffer modelAssetBuffer, Delegate delegate) {
        this.modelAssetBuffer = modelAssetBuffer;
        this.delegate = delegate;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private ByteBuffer buffer;
        private Delegate delegate = Delegate.CPU;

        public Builder setModelAssetBuffer(ByteBuffer buffer) {
            this.buffer = buffer;
            return this;
        }

        public Builder setDelegate(Delegate delegate) {
            this.delegate = delegate;
            return this;
        }

        public BaseOptions build() {
            return new BaseOptions(this.buffer, this.delegate);
        }
    }
}
