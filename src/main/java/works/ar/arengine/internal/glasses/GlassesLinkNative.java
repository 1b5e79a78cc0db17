/*
 * Declares native calls for a USB link to glasses. nativeCreateOne hands native code an
 * NcmTransport to drive, along with endpoint bytes and limits, while nativeCreateAir creates a
 * separate handle that nativeFeedAir supplies with byte data. Several calls take a base and a
 * handle together; nativeClose acts on the base and nativeDestroy acts on a handle.
 */
package works.ar.arengine.internal.glasses;

public abstract class GlassesLinkNative {

    public static final native long nativeCreateOne(NcmTransport bulkTransfer, byte[] epIn, byte[] epOut, int byteLimit, int interfaceId, int pollTimeoutMs, int maxPackets);

    public static final native byte[] nativeAirStartCommand();

    public static final native int nativeAirImuInterface(int framing);

    public static final native void nativeDestroy(long handle);

    public static final native int nativeDrainOne(long base, long handle);

    public static final native int nativePollOne(long base, int timeoutMs, long[] out);

    public static final native void nativeStats(long handle, long[] out);

    public static final native String nativeSummary(long base);

    public static final native byte[] nativeFirstBytes(long handle);

    public static final native String nativeFailure(long handle);

    public static final native void nativeClose(long base);

    public static final native long nativeCreateAir();

    public static final native int nativeFeedAir(long base, long handle, byte[] data, int length, long time, long[] out);

    static {
        System.loadLibrary("dradatra");
    }
}
