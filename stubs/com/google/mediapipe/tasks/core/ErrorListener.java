// Stand-in for MediaPipe's ErrorListener: told when a task fails while it runs.
package com.google.mediapipe.tasks.core;

public interface ErrorListener {
    void onError(RuntimeException e);
}
