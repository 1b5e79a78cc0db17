/*
 * Declares static native calls for a session built from camera intrinsics, image size and tuning
 * options, with each later call taking the handle that nativeCreate returns. Camera frames go in
 * through nativeOnCameraFrame, and poses come out through nativeUpdate and nativeWorldAt into
 * caller-supplied buffers. Recording start and stop return strings from native code.
 */
package works.ar.arengine.internal;

import java.nio.ByteBuffer;

/** Native bindings for one tracking session. */
public abstract class SessionNative {

    static {
        System.loadLibrary("dradatra");
    }

    public interface ReplayListener {
        void onHold(int instantId, long holdId);
    }

    public static final native long nativeCreate(double fx, double fy, double cx, double cy, int width, int height, int hint, boolean colocated, double trackResolution, boolean motionWarp, boolean jpegIngest, int mapCap, int jpegCap, String[] modelPaths);

    public static final native void nativeDestroy(long handle);

    public static final native void nativeStart(long handle);

    public static final native void nativeStop(long handle);

    /**
     * Takes each of the three full-size planes with its own row and pixel stride, then three more
     * planes sized by halfWidth and halfHeight. Callers can therefore pass strides exactly as the
     * image reports them instead of assuming a packed layout.
     */
    public static final native boolean nativeOnCameraFrame(long handle, ByteBuffer yPlane, int yRowStride, int yPixelStride, ByteBuffer uPlane, int uRowStride, int uPixelStride, ByteBuffer vPlane, int vRowStride, int vPixelStride, int width, int height, ByteBuffer toRight, int toRightRowStride, int toRightPixelStride, ByteBuffer toLeft, int toLeftRowStride, int toLeftPixelStride, ByteBuffer toTop, int toTopRowStride, int toTopPixelStride, int halfWidth, int halfHeight, long timestampNs, long imuTimestample, long imuSendTime, long captureMonoNs, int channel);

    /**
     * Writes the pose into poseBuffer and the timings into timingsMs, with lightRequest passed as
     * a float array alongside them.
     */
    public static final native boolean nativeUpdate(long handle, ByteBuffer poseBuffer, double[] timingsMs, float[] lightRequest);

    public static final native boolean nativeWorldAt(long handle, long captureMonoNs, ByteBuffer poseBuffer);

    public static final native void nativeSetTrackIntrinsics(long handle, double fx, double fy, double cx, double cy, int width, int height);

    public static final native void nativeSetHandView(long handle, double[] flipRotation);

    public static final native void nativePushHands(long handle, long captureNs, int expectedHandCount, float[] landmarks);

    public static final native void nativeRecordTap(long handle, double uCam, double vCam);

    public static final native String nativeStartRecording(long handle, String outputPath, String recordingId, String captureKindLabel, int durationSeconds);

    public static final native String nativeStopRecording(long handle);

    public static final native void nativeCancelReplay(long handle);
}
