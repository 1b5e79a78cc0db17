// Stand-in for the native glasses IMU links of the library "dradatra": one record per link with
// its transport and counters. Reports become IMU samples of the glasses engine they are fed to.
package shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import works.ar.arengine.internal.glasses.GlassesLinkNative;
import works.ar.arengine.internal.glasses.NcmTransport;

@Implements(value = GlassesLinkNative.class, isInAndroidSdk = false)
public class ShadowGlassesLinkNative {
    /** The IMU reports of the HID link are this long. */
    static final int REPORT = 64;

    static final class Link {
        NcmTransport transport;
        long packets, bytes, samples, pending;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Counts one read of n bytes into the link. */
    private static void count(Link link, int n) {
        link.packets++;
        link.bytes += n;
    }

    /** Hands samples to a live engine; with none (0 or gone) they are dropped. */
    private static int deliver(Link link, long samples, long engine) {
        ShadowGlassesNative.Engine e = ShadowGlassesNative.engine(engine);
        if (e == null) return 0;
        link.samples += samples;
        e.imuSamples += samples;
        return (int) samples;
    }

    @Implementation
    protected static long nativeCreateOne(NcmTransport transport, byte[] epIn, byte[] epOut, int byteLimit, int interfaceId, int pollMs, int maxPackets) {
        Link link = new Link();
        link.transport = transport;
        return NativeHandles.add(link);
    }

    @Implementation
    protected static byte[] nativeAirStartCommand() {
        return new byte[]{(byte) 0xAA, 0x19, 0x01};
    }

    /** The IMU interface of the product ids the stand-in knows, -1 for others. */
    @Implementation
    protected static int nativeAirImuInterface(int productId) {
        return productId == 0x0424 || productId == 0x0428 ? 3 : -1;
    }

    @Implementation
    protected static void nativeDestroy(long h) {
        NativeHandles.remove(h);
    }

    @Implementation
    protected static int nativePollOne(long h, int timeoutMs, long[] out) {
        Link link = NativeHandles.get(h, Link.class);
        if (link == null) return -1;
        int n = link.transport.receive(timeoutMs);
        if (n > 0) {
            // One IMU sample per packet.
            count(link, n);
            link.pending++;
            out[0] = link.packets;
            out[1] = link.bytes;
        }
        return n;
    }

    @Implementation
    protected static int nativeDrainOne(long h, long engine) {
        Link link = NativeHandles.get(h, Link.class);
        if (link == null) return 0;
        long n = link.pending;
        link.pending = 0;
        return deliver(link, n, engine);
    }

    @Implementation
    protected static long nativeCreateAir() {
        return NativeHandles.add(new Link());
    }

    @Implementation
    protected static int nativeFeedAir(long h, long engine, byte[] data, int length, long time, long[] out) {
        Link link = NativeHandles.get(h, Link.class);
        if (link == null) return 0;
        out[0] = time;
        count(link, length);
        return deliver(link, length / REPORT, engine);
    }

    @Implementation
    protected static String nativeSummary(long h) {
        Link link = NativeHandles.get(h, Link.class);
        return link == null ? "" : "packets " + link.packets + ", bytes " + link.bytes + ", samples " + link.samples;
    }

    @Implementation
    protected static String nativeFailure(long h) {
        Link link = NativeHandles.get(h, Link.class);
        return link != null && link.packets == 0 ? "no data" : null;
    }
}
