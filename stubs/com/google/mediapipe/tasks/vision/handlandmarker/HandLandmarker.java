// Stand-in for MediaPipe's HandLandmarker in live-stream mode. No served package detects hands,
// so each frame is answered with no hands; it still checks the model, the running mode, the
// strictly increasing timestamps and the image, and answers on its own thread through the listeners.
package com.google.mediapipe.tasks.vision.handlandmarker;

import android.content.Context;

import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.core.ErrorListener;
import com.google.mediapipe.tasks.core.OutputHandler;
import com.google.mediapipe.tasks.vision.core.BaseVisionTaskApi;
import com.google.mediapipe.tasks.vision.core.ImageProcessingOptions;
import com.google.mediapipe.tasks.vision.core.RunningMode;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HandLandmarker extends BaseVisionTaskApi {
    private final HandLandmarkerOptions options;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private long lastMs = Long.MIN_VALUE;

    private HandLandmarker(HandLandmarkerOptions options) {
        this.options = options;
    }

    public static HandLandmarker createFromOptions(Context context, HandLandmarkerOptions options) {
        BaseOptions base = options.baseOptions;
        if (base == null || base.modelAssetBuffer == null || base.modelAssetBuffer.remaining() == 0) {
            throw new IllegalArgumentException("no hand landmark model was given");
        }
        // Only this case is checked, and only when the task is created. MediaPipe's options
        // build() also rejects a result listener in the image or video mode.
        if (options.runningMode == RunningMode.LIVE_STREAM && options.resultListener == null) {
            throw new IllegalArgumentException("the live stream mode needs a result listener");
        }
        return new HandLandmarker(options);
    }

    public void detectAsync(MPImage image, ImageProcessingOptions processing, long timestampMs) {
        if (this.options.runningMode != RunningMode.LIVE_STREAM) {
            throw new IllegalStateException("detectAsync needs the live stream mode");
        }
        synchronized (this) {
            if (timestampMs <= this.lastMs) {
                throw new IllegalArgumentException("timestamp " + timestampMs + " ms is not after " + this.lastMs + " ms");
            }
            this.lastMs = timestampMs;
        }
        this.executor.execute(() -> {
            if (image.buffer == null || image.buffer.capacity() < image.width * image.height * 4) {
                if (this.options.errorListener != null) {
                    this.options.errorListener.onError(new IllegalArgumentException("the image holds fewer pixels than its size"));
                }
                return;
            }
            this.options.resultListener.run(new HandLandmarkerResult(timestampMs, Collections.emptyList(), Collections.emptyList(), Collections.emptyList()), image);
        });
    }

    @Override
    public void close() {
        this.executor.shutdown();
    }

    /** The options, built in place: builder() gives a new set and build() the same one. */
    public static final class HandLandmarkerOptions {
        BaseOptions baseOptions;
        RunningMode runningMode = RunningMode.IMAGE;
        int numHands = 1;
        OutputHandler.ResultListener<HandLandmarkerResult, MPImage> resultListener;
        ErrorListener errorListener;

        public static HandLandmarkerOptions builder() {
            return new HandLandmarkerOptions();
        }

        public HandLandmarkerOptions setBaseOptions(BaseOptions baseOptions) {
            this.baseOptions = baseOptions;
            return this;
        }

        public HandLandmarkerOptions setRunningMode(RunningMode runningMode) {
            this.runningMode = runningMode;
            return this;
        }

        public HandLandmarkerOptions setNumHands(Integer numHands) {
            this.numHands = numHands;
            return this;
        }

        public HandLandmarkerOptions setResultListener(OutputHandler.ResultListener<HandLandmarkerResult, MPImage> listener) {
            this.resultListener = listener;
            return this;
        }

        public HandLandmarkerOptions setErrorListener(ErrorListener listener) {
            this.errorListener = listener;
            return this;
        }

        public HandLandmarkerOptions build() {
            return this;
        }
    }
}
