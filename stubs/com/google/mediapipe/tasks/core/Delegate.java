// Stand-in for MediaPipe's Delegate: the processor a task runs on.
package com.google.mediapipe.tasks.core;

public enum Delegate {
    CPU,
    GPU
}
