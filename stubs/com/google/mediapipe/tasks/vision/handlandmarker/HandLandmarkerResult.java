// Stand-in for MediaPipe's HandLandmarkerResult: per hand its joints and its handedness.
package com.google.mediapipe.tasks.vision.handlandmarker;

import com.google.mediapipe.tasks.components.containers.Category;
import com.google.mediapipe.tasks.components.containers.Landmark;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;

import java.util.List;

public final class HandLandmarkerResult {
    private final long timestampMs;
    private final List<List<NormalizedLandmark>> landmarks;
    private final List<List<Landmark>> worldLandmarks;
    private final List<List<Category>> handedness;

    /**
     * MediaPipe builds results through a static create from graph protos, whereas this constructor
     * takes the lists directly.
     */
    HandLandmarkerResult(long timestampMs, List<List<NormalizedLandmark>> landmarks, List<List<Landmark>> worldLandmarks, List<List<Category>> handedness) {
        this.timestampMs = timestampMs;
        this.landmarks = landmarks;
        this.worldLandmarks = worldLandmarks;
        this.handedness = handedness;
    }

    public long timestampMs() {
        return this.timestampMs;
    }

    public List<List<NormalizedLandmark>> landmarks() {
        return this.landmarks;
    }

    public List<List<Landmark>> worldLandmarks() {
        return this.worldLandmarks;
    }

    public List<List<Category>> handedness() {
        return this.handedness;
    }
}
