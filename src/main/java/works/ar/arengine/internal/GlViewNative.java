/*
 * Declares static native entry points, loaded from the dradatra library, for a view whose state
 * lives on the native side behind a long handle. nativeCreate is the only one that takes no
 * handle, and it returns one; the remaining calls, from nativeDestroy to nativeFrameProcessed, all
 * take that handle as their first argument.
 */
package works.ar.arengine.internal;

import android.view.Surface;

import java.nio.ByteBuffer;

public abstract class GlViewNative {
    static {
        // Runs on class initialization, so the library is loaded before the first native here can
        // be invoked.
        System.loadLibrary("dradatra");
    }

    public static final native long nativeCreate();

    public static final native void nativeDestroy(long handle);

    public static final native boolean nativeAttach(long handle, Surface surface);

    public static final native void nativeDetach(long handle);

    public static final native void nativeResize(long handle, int width, int height, int rotation);

    public static final native void nativeSetEnvironment(long handle, byte[] data, String name);

    public static final native boolean nativeSetFrameBlock(long handle, ByteBuffer block);

    public static final native void nativeSetCamera(long handle, int lensFacing, boolean mirrored, int width, int height, double focalX, double focalY, double principalX, double principalY);

    public static final native void nativeSetSession(long handle, long session);

    public static final native void nativeSetHandOcclusion(long handle, boolean enabled);

    public static final native long nativePushTestPattern(long handle, int width, int height, long timestampNanos);

    public static final native void nativeTruthClose(long handle);

    /**
     * Writes into the caller-supplied array instead of returning one, so the caller owns it and
     * can reuse it.
     */
    public static final native boolean nativeScreenMatrix(long handle, float[] matrix);

    public static final native int nativeBeginFrame(long handle, long frameNanos);

    public static final native int nativeEndFrame(long handle, float x, float y);

    public static final native void nativeSetPacing(long handle, boolean enabled);

    public static final native double nativeHandSizeBound(long handle, int hand);

    public static final native void nativeClearFrames(long handle);

    public static final native boolean nativeFrameProcessed(long handle, long frameNanos);
}
