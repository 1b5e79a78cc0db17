package works.ar.arengine.internal;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Native device-rig chooser.
 */
public abstract class DeviceNative {
    public static final int VERSION;

    static {
        VERSION = 0;
        System.loadLibrary("dradatra");
    }

    /**
     * Each JSON string crosses as UTF-8 bytes, not as a Java String. A null string throws
     * NullPointerException from getBytes before the native call is made. The scores array is
     * handed over as the same object.
     */
    private static final native byte[] nativeChooseRigUtf8(byte[] deviceJson, byte[] priorsJson, byte[] requestJson,
            double[] scores);

    /**
     * Hands the three strings to the native chooser as UTF-8 and decodes its UTF-8 reply;
     * returns "{}" when the native side returns nothing.
     */
    public static String chooseRig(String deviceJson, String priorsJson, String requestJson,
                                   double[] scores) {
        Charset utf8 = StandardCharsets.UTF_8;
        byte[] response = nativeChooseRigUtf8(
                deviceJson.getBytes(utf8), priorsJson.getBytes(utf8),
                requestJson.getBytes(utf8), scores);
        if (response != null) return new String(response, utf8);
        return "{}";
    }
}
