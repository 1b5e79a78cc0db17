// Stand-in for the native library "dradatra": the tracking session of SessionNative. It keeps what
// it is given (intrinsics, camera frames, IMU samples, hands) and records frames as raw grey; there
// is no vision, so the pose stays the identity and no planes are found.
package shadows;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import works.ar.arengine.internal.SessionNative;

@Implements(value = SessionNative.class, isInAndroidSdk = false)
public class ShadowSessionNative {
    /** One session: the creation arguments, then what the frames, IMU and hands brought. */
    public static final class State {
        public double fx, fy, cx, cy;
        public int width, height, orientation, mapCap, auto;
        public boolean front, hands, exact;
        public double imuRate;
        public volatile boolean running;
        public long frameCount, updatedCount, lastTimestampNs, firstCaptureNs, previousCaptureNs, lastCaptureNs;
        public int lumaWidth, lumaHeight;
        public byte[] luma = new byte[0];
        public long imuSamples;
        public long handsTimestampNs;
        public int handCount;
        public float[] handValues = new float[0];
        public double[] handView;
        public int taps;
        public DataOutputStream recording;
    }

    /**
     * Robolectric runs this empty method in place of SessionNative's own static initializer, so
     * none of that class's static setup code runs under this shadow.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    private static State state(long handle) {
        return NativeHandles.get(handle, State.class);
    }

    @Implementation
    protected static long nativeCreate(double fx, double fy, double cx, double cy, int width, int height, int hint, boolean colocated, double trackResolution, boolean motionWarp, boolean jpegIngest, int mapCap, int jpegCap, String[] modelPaths) {
        if (width <= 0 || height <= 0 || !(fx > 0.0 && fx < Double.POSITIVE_INFINITY) || !(fy > 0.0 && fy < Double.POSITIVE_INFINITY)) {
            modelPaths[0] = "bad intrinsics " + width + "x" + height + " fx " + fx + " fy " + fy;
            return 0L;
        }
        State s = new State();
        s.orientation = hint;
        s.front = colocated;
        s.imuRate = trackResolution;
        s.hands = motionWarp;
        s.exact = jpegIngest;
        s.mapCap = mapCap;
        s.auto = jpegCap;
        long handle = NativeHandles.add(s);
        nativeSetTrackIntrinsics(handle, fx, fy, cx, cy, width, height);
        return handle;
    }

    @Implementation
    protected static void nativeDestroy(long handle) {
        State s = (State) NativeHandles.remove(handle);
        if (s != null) {
            closeRecording(s);
        }
    }

    @Implementation
    protected static void nativeStart(long handle) {
        State s = state(handle);
        if (s != null) {
            s.running = true;
        }
    }

    @Implementation
    protected static void nativeStop(long handle) {
        State s = state(handle);
        if (s != null) {
            s.running = false;
        }
    }

    /** Counts the frame and keeps its Y plane as grey bytes; a recording gets ts, w, h and the bytes. */
    @Implementation
    protected static boolean nativeOnCameraFrame(long handle, ByteBuffer yPlane, int yRowStride, int yPixelStride, ByteBuffer uPlane, int uRowStride, int uPixelStride, ByteBuffer vPlane, int vRowStride, int vPixelStride, int width, int height, ByteBuffer toRight, int toRightRowStride, int toRightPixelStride, ByteBuffer toLeft, int toLeftRowStride, int toLeftPixelStride, ByteBuffer toTop, int toTopRowStride, int toTopPixelStride, int halfWidth, int halfHeight, long timestampNs, long imuTimestample, long imuSendTime, long captureMonoNs, int channel) {
        State s = state(handle);
        if (s == null || !s.running || width <= 0 || height <= 0) {
            return false;
        }
        byte[] grey = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                grey[y * width + x] = yPlane.get(y * yRowStride + x * yPixelStride);
            }
        }
        synchronized (s) {
            if (s.frameCount++ == 0) {
                s.firstCaptureNs = captureMonoNs;
            }
            s.lastTimestampNs = timestampNs;
            s.previousCaptureNs = s.frameCount > 1 ? s.lastCaptureNs : captureMonoNs;
            s.lastCaptureNs = captureMonoNs;
            s.luma = grey;
            s.lumaWidth = width;
            s.lumaHeight = height;
            if (s.recording != null) {
                try {
                    s.recording.writeLong(timestampNs);
                    s.recording.writeInt(width);
                    s.recording.writeInt(height);
                    s.recording.write(grey);
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Pose block: int state, int frame count, long capture time, identity pose; timings and mean luma. */
    @Implementation
    protected static boolean nativeUpdate(long handle, ByteBuffer poseBuffer, double[] timingsMs, float[] lightRequest) {
        State s = state(handle);
        if (s == null) {
            return false;
        }
        synchronized (s) {
            ByteBuffer b = poseBuffer.duplicate().order(ByteOrder.nativeOrder());
            b.clear();
            b.putInt(s.frameCount > 0 ? 1 : 0).putInt((int) s.frameCount).putLong(s.lastCaptureNs);
            b.putDouble(0).putDouble(0).putDouble(0).putDouble(0).putDouble(0).putDouble(0).putDouble(1);
            long sum = 0;
            for (byte v : s.luma) {
                sum += v & 0xff;
            }
            lightRequest[0] = s.luma.length > 0 ? sum / (float) s.luma.length / 255f : 0f;
            timingsMs[0] = (s.lastCaptureNs - s.previousCaptureNs) / 1e6;
            boolean fresh = s.frameCount != s.updatedCount;
            s.updatedCount = s.frameCount;
            return fresh;
        }
    }

    /** World block as WorldParser reads it: the state at that time and no planes. */
    @Implementation
    protected static boolean nativeWorldAt(long handle, long captureMonoNs, ByteBuffer poseBuffer) {
        State s = state(handle);
        if (s == null || poseBuffer.capacity() < 8) {
            return false;
        }
        boolean seen = s.frameCount > 0 && s.firstCaptureNs <= captureMonoNs;
        poseBuffer.duplicate().order(ByteOrder.nativeOrder()).putInt(0, seen ? 1 : 0).putInt(4, 0);
        return true;
    }

    @Implementation
    protected static void nativeSetTrackIntrinsics(long handle, double fx, double fy, double cx, double cy, int width, int height) {
        State s = state(handle);
        if (s != null) {
            s.fx = fx;
            s.fy = fy;
            s.cx = cx;
            s.cy = cy;
            s.width = width;
            s.height = height;
        }
    }

    @Implementation
    protected static void nativeSetHandView(long handle, double[] flipRotation) {
        State s = state(handle);
        if (s != null) {
            s.handView = flipRotation.clone();
        }
    }

    @Implementation
    protected static void nativePushHands(long handle, long captureNs, int expectedHandCount, float[] landmarks) {
        State s = state(handle);
        if (s != null) {
            synchronized (s) {
                s.handsTimestampNs = captureNs;
                s.handCount = expectedHandCount;
                s.handValues = java.util.Arrays.copyOf(landmarks, expectedHandCount * 128);
            }
        }
    }

    @Implementation
    protected static void nativeRecordTap(long handle, double uCam, double vCam) {
        State s = state(handle);
        if (s == null) {
            return;
        }
        synchronized (s) {
            try {
                if (s.recording != null) {
                    // A tap record has the width -1, which tells it from a frame.
                    s.recording.writeLong(s.lastTimestampNs);
                    s.recording.writeInt(-1);
                    s.recording.writeDouble(uCam);
                    s.recording.writeDouble(vCam);
                    s.taps++;
                }
            } catch (IOException e) {
                // The tap is lost; the frames' writes report the broken file.
            }
        }
    }

    @Implementation
    protected static String nativeStartRecording(long handle, String outputPath, String recordingId, String captureKindLabel, int durationSeconds) {
        State s = state(handle);
        if (s == null) {
            return "no session";
        }
        synchronized (s) {
            if (s.recording != null) {
                return "already recording";
            }
            try {
                DataOutputStream out = new DataOutputStream(new FileOutputStream(outputPath));
                out.write((recordingId + "\n" + captureKindLabel + "\n").getBytes(StandardCharsets.UTF_8));
                s.recording = out;
                return null;
            } catch (IOException e) {
                return e.getMessage();
            }
        }
    }

    @Implementation
    protected static String nativeStopRecording(long handle) {
        State s = state(handle);
        return s != null ? closeRecording(s) : "no session";
    }

    private static String closeRecording(State s) {
        synchronized (s) {
            DataOutputStream out = s.recording;
            s.recording = null;
            if (out == null) {
                return "not recording";
            }
            try {
                out.close();
                return null;
            } catch (IOException e) {
                return e.getMessage();
            }
        }
    }

    @Implementation
    protected static void nativeCancelReplay(long handle) {
    }
}
