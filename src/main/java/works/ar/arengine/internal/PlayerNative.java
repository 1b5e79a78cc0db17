/*
 * Declares the native player interface. Every call after nativeCreate takes the handle it returns,
 * and many results come back through caller-allocated arrays or as strings rather than as Java
 * objects. nativeCreate also receives a Host, the Java object through which native code opens,
 * plays and closes video and audio, decodes images and releases GL resources. The static
 * initializer loads the native library before any of these methods can run.
 */
package works.ar.arengine.internal;

import android.graphics.Bitmap;

public abstract class PlayerNative {
    public static final native long nativeCreate(String dataDir, byte[] manifest, String targetId, Host host, boolean lightEstimation, boolean projectionClamp);
    
    public static final native void nativeDestroy(long handle);
    
    /**
     * Writes into the caller's array and reports success as a boolean, the same pattern
     * nativeResetFit and nativeNudge follow.
     */
    public static final native boolean nativeState(long handle, double[] out);
    
    public static final native void nativeSetSceneScale(long handle, double scale);
    
    public static final native void nativeSetLineUp(long handle, boolean show);
    
    public static final native int nativePanelHits(long handle, float[] buffer);
    
    public static final native void nativeTap(long handle, float nx, float ny);
    
    public static final native boolean nativeInstall(long handle, long sessionHandle);
    
    public static final native String nativeError(long handle);
    
    public static final native void nativeRestart(long handle);
    
    public static final native void nativeUninstall(long handle, long sessionHandle);
    
    public static final native void nativeSetTrackIntrinsics(long handle, double fx, double fy, double cx, double cy, int width, int height);

    public static final native boolean nativeConfigureClearLenses(long handle, String lensShape, String frameShape, double[] glassesTransform);

    public static final native boolean nativeResetFit(long handle, double[] out);

    public static final native boolean nativeNudge(long handle, int axis, double[] out);

    public static final native void nativeSelect(long handle);

    public static final native void nativeSelectScene(long handle);

    public static final native void nativeReplace(long handle);

    public static final native void nativeTapHud(long handle, String id);

    /**
     * A hold starts with nativeHoldAt and ends either with nativeHoldEnd at a release point or
     * with nativeHoldCancel, which takes no coordinates.
     */
    public static final native void nativeHoldAt(long handle, float nx, float ny);

    public static final native void nativeHoldEnd(long handle, float nx, float ny);

    public static final native void nativeHoldCancel(long handle);

    public static final native String nativeTargetAsset(long handle);

    public static final native String nativeTargetPicture(long handle);

    public static final native String nativeNotes(long handle);

    public static final native String nativeHud(long handle);

    public static final native void nativeSetHudBitmap(long handle, Bitmap bitmap);

    static {
        System.loadLibrary("dradatra");
    }
    
    public interface Host {
        /**
         * Returns an int id that the other video methods take to address that video.
         */
        int openVideo(String path, boolean loop, boolean audio);
        
        int videoTexture(int id);
        
        void playVideo(int id);
        void pauseVideo(int id);
        void stopVideo(int id);
        
        void closeVideo(int id);
        
        int[] takeEnded();
        
        void setVideoPlayback(int id, float rate, float volume, boolean loop);
        
        int playAudio(String path, boolean loop);
        
        int playAudioAt(String path, boolean loop, float distanceM);
        
        void stopAudio(int id);
        void stopAllAudio();
        
        /**
         * Receives the encoded bytes plus an int array for the size, alongside the returned byte
         * array.
         */
        byte[] decodeImage(byte[] encoded, int[] outSize);
        
        void releaseGl();
    }
}
