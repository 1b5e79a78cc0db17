// Stand-in for MediaPipe's Packet: a graph output with its timestamp.
package com.google.mediapipe.framework;

public class Packet {
    private final long timestamp;

    public Packet(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
