/*
 * Wraps a second set of dradatra natives behind public static methods, each forwarding to one
 * private native with the same handle, so callers never touch the raw JNI signatures. create
 * returns a long handle built from an entry path, bundle bytes, an audio path and a
 * PlayerNative.Host, and every other method takes that handle. Most wrappers pass their arguments
 * through unchanged; setMode reorders them, and pointer and pushImu each add a fixed true
 * argument.
 */
package works.ar.arengine.internal;

import android.graphics.Bitmap;
import android.view.Surface;

public abstract class GlassesNative {
    static {
        // Loaded on class initialization, before any wrapper can reach its native.
        System.loadLibrary("dradatra");
    }

    /**
     * The returned handle is the one every other method here expects as its first argument.
     */
    public static long create(String entryPath, byte[] bundleBytes, String importAudioPath, PlayerNative.Host host) {
        return nativeCreate(entryPath, bundleBytes, importAudioPath, host);
    }

    private static native long nativeCreate(String entryPath, byte[] bundleBytes, String importAudioPath, PlayerNative.Host host);

    public static void destroy(long handle) {
        nativeDestroy(handle);
    }

    private static native void nativeDestroy(long handle);

    public static void setSurface(long handle, Surface surface) {
        nativeSetSurface(handle, surface);
    }

    private static native void nativeSetSurface(long handle, Surface surface);

    public static void setLayout(long handle, boolean immersion, double viewW, double viewH) {
        nativeSetLayout(handle, immersion, viewW, viewH);
    }

    private static native void nativeSetLayout(long handle, boolean immersion, double viewW, double viewH);

    public static void orbit(long handle, float dx, float dy) {
        nativeOrbit(handle, dx, dy);
    }

    private static native void nativeOrbit(long handle, float dx, float dy);

    public static void zoom(long handle, float factor) {
        nativeZoom(handle, factor);
    }

    private static native void nativeZoom(long handle, float factor);

    public static void setSceneScale(long handle, double scale) {
        nativeSetSceneScale(handle, scale);
    }

    private static native void nativeSetSceneScale(long handle, double scale);

    public static void recentre(long handle) {
        nativeRecentre(handle);
    }

    private static native void nativeRecentre(long handle);

    public static void setHeadTracker(long handle, boolean enabled, double[] basis34, double metres) {
        nativeSetHeadTracker(handle, enabled, basis34, metres);
    }

    private static native void nativeSetHeadTracker(long handle, boolean enabled, double[] basis34, double metres);

    /**
     * Takes the ordinal first and the handle second, unlike every other method here, and swaps
     * them into the native's handle-first order.
     */
    public static void setMode(int ordinal, long handle) {
        nativeSetMode(handle, ordinal);
    }

    private static native void nativeSetMode(long handle, int ordinal);

    /**
     * Forwards the caller's array so the native can fill it; the boolean comes back from the
     * native unchanged.
     */
    public static boolean lastResult(long handle, int[] resultOut) {
        return nativeLastResult(handle, resultOut);
    }

    private static native boolean nativeLastResult(long handle, int[] resultOut);

    /**
     * Both hud and error return the native's String directly, without copying or checking it.
     */
    public static String hud(long handle) {
        return nativeHud(handle);
    }

    private static native String nativeHud(long handle);

    public static String error(long handle) {
        return nativeError(handle);
    }

    private static native String nativeError(long handle);

    public static void select(long handle, boolean action) {
        nativeSelect(handle, action);
    }

    private static native void nativeSelect(long handle, boolean action);

    public static void pointer(long handle, float nx, float ny) {
        // The active argument is always true from this wrapper, and no public method here passes
        // false.
        nativePointer(handle, nx, ny, true);
    }

    private static native void nativePointer(long handle, float nx, float ny, boolean active);

    /**
     * The Bitmap reference itself is passed to the native, not a copy of its pixels.
     */
    public static void setHudBitmap(long handle, Bitmap baked) {
        nativeSetHudBitmap(handle, baked);
    }

    private static native void nativeSetHudBitmap(long handle, Bitmap bitmap);

    public static void startPacing(long handle, double scale) {
        nativeStartPacing(handle, scale);
    }

    private static native void nativeStartPacing(long handle, double scale);

    public static void stopPacing(long handle) {
        nativeStopPacing(handle);
    }

    private static native void nativeStopPacing(long handle);

    public static void replace(long handle) {
        nativeReplace(handle);
    }

    private static native void nativeReplace(long handle);

    public static void restart(long handle) {
        nativeRestart(handle);
    }

    private static native void nativeRestart(long handle);

    /**
     * holdStart, holdEnd and holdMove are three separate forwards; only holdEnd carries data, the
     * inDeleteZone flag.
     */
    public static void holdStart(long handle) {
        nativeHoldStart(handle);
    }

    public static void holdEnd(long handle, boolean inDeleteZone) {
        nativeHoldEnd(handle, inDeleteZone);
    }

    public static void holdMove(long handle) {
        nativeHoldMove(handle);
    }

    private static native void nativeHoldStart(long handle);

    private static native void nativeHoldEnd(long handle, boolean inDeleteZone);

    private static native void nativeHoldMove(long handle);

    public static void tapHud(long handle, String action) {
        nativeTapHud(handle, action);
    }

    private static native void nativeTapHud(long handle, String action);

    public static void pushImu(long handle, float[] accelGs, float[] gyroDegS, long[] wallToElapsedNs, long sampleElapsedNs) {
        // The fifth native argument is fixed at true here; the arrays and the sample time pass
        // through as given.
        nativePushImu(handle, accelGs, gyroDegS, wallToElapsedNs, true, sampleElapsedNs);
    }

    private static native void nativePushImu(long handle, float[] accelGs, float[] gyroDegS, long[] wallToElapsedNs, boolean flag, long sampleElapsedNs);
}
