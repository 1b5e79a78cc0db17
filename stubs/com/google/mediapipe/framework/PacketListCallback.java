// Stand-in for MediaPipe's PacketListCallback: a graph's multi-stream output callback.
package com.google.mediapipe.framework;

import java.util.List;

public interface PacketListCallback {
    void process(List packets);
}
