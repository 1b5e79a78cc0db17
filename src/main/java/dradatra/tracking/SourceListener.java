/*
 * Callback target given to the camera and hand sources, reporting back to one ArSession. Errors
 * are logged with a camera or hands prefix and forwarded to the session's errorListener when one
 * is set. Hand results are packed into a flat float array and pushed to the native session under
 * the read lock, skipped once the handle is 0.
 */
package dradatra.tracking;

import android.util.Log;

import app.hud.PlayerSessionLogger;

import hands.TrackedHand;

import frames.FrameSample;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import works.ar.arengine.internal.SessionNative;

public final class SourceListener {
    /**
     * 0 selects camera handling in onError; any other value is treated as hands.
     */
    public final int kind;
    public final ArSession session;

    public SourceListener(ArSession arSession, int kind) {
        this.kind = kind;
        this.session = arSession;
    }

    public static void logCameraInfo(String msg) {
        Log.i("DradaTra", "camera: ".concat(msg));
    }

    public static void logHandInfo(String msg) {
        Log.i("DradaTra", "hands: ".concat(msg));
    }

    public final void onError(String msg) {
        switch (this.kind) {
            case 0:
                Log.e("DradaTra", "camera: ".concat(msg));
                PlayerSessionLogger playerSessionLogger = this.session.errorListener;
                if (playerSessionLogger != null) {
                    playerSessionLogger.onSessionMessage(msg);
                    return;
                }
                return;
            default:
                Log.e("DradaTra", "hands: ".concat(msg));
                PlayerSessionLogger errorListener = this.session.errorListener;
                if (errorListener != null) {
                    errorListener.onSessionMessage("hand tracking: ".concat(msg));
                    return;
                }
                return;
        }
    }

    /**
     * The payload must be an ArrayList of TrackedHand; any hands past the first two are ignored,
     * and an empty list still pushes a count of 0.
     */
    public void pushHands(FrameSample handPushData) {
        int min = Math.min(((ArrayList) handPushData.payload).size(), 2);
        // 128 floats per hand: two scalars followed by two blocks of 63 landmark values
        float[] values = new float[min * 128];
        for (int i = 0; i < min; i++) {
            TrackedHand hand = (TrackedHand) ((ArrayList) handPushData.payload).get(i);
            // Example: the second hand starts at offset 128, its landmarks fill 130..192 and its
            // world landmarks 193..255.
            int offset = i * 128;
            values[offset] = hand.score;
            values[offset + 1] = hand.handedness;
            System.arraycopy(hand.landmarks, 0, values, offset + 2, 63);
            System.arraycopy(hand.worldLandmarks, 0, values, offset + 65, 63);
        }
        ArSession arSession = this.session;
        ReentrantReadWriteLock.ReadLock readLock = arSession.nativeLock.readLock();
        readLock.lock();
        try {
            if (arSession.nativeSession != 0L) {
                SessionNative.nativePushHands(arSession.nativeSession, handPushData.timestamp, min, values);
            }
        } finally {
            readLock.unlock();
        }
    }
}
