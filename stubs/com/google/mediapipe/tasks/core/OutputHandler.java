// Stand-in for MediaPipe's OutputHandler: holds the listener type a task delivers its results to.
package com.google.mediapipe.tasks.core;

public class OutputHandler {
    public interface ResultListener<O, I> {
        void run(O result, I input);
    }

    /** The task's listener; with no packet converter here, a graph output's packets are the result. */
    public ResultListener resultListener;

    public void run(java.util.List packets) {
        resultListener.run(packets, null);
    }
}
