// Stand-in for MediaPipe's ImageEmbedderLiteRtLmExecutorImpl: nothing in this app embeds images, and no LiteRT-LM runs here.
package com.google.mediapipe.tasks.vision.imageembedder;

import com.google.mediapipe.framework.image.MPImage;

public final class ImageEmbedderLiteRtLmExecutorImpl {
    public static void a(ImageEmbedderLiteRtLmExecutorImpl executor, MPImage image, long timestampUs, long timestampMs) {
    }
}
