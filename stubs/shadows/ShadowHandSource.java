// Stand-in for the native library "dradatra": HandSource's ring of hand results and its YUV to
// RGBA conversion.
package shadows;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import works.ar.arengine.internal.HandSource;

@Implements(value = HandSource.class, isInAndroidSdk = false)
public class ShadowHandSource {
    /** One pushed result: frame time, arrival time, camera size, hands and 128 floats per hand. */
    public static final class Push {
        public long timestampNanos, handlerNanos;
        public int width, height, count;
        public float[] values;
    }

    /** A ring keeps the last 8 pushes, newest last. */
    public static final class Ring {
        public final ArrayDeque<Push> pushes = new ArrayDeque<>();
    }

    /** The handle of the newest ring made; it may have been destroyed since. */
    public static volatile long latestRing;

    /**
     * Robolectric runs this empty body in place of HandSource's own static initialiser, so none of
     * that class's static setup happens under test.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long nativeRingCreate() {
        long handle = NativeHandles.add(new Ring());
        latestRing = handle;
        return handle;
    }

    @Implementation
    protected static void nativeRingDestroy(long ringHandle) {
        NativeHandles.remove(ringHandle);
    }

    @Implementation
    protected static boolean nativeRingPush(long ringHandle, long timestampNanos, long handlerNanos, int width, int height, int handCount, float[] out) {
        Ring ring = NativeHandles.get(ringHandle, Ring.class);
        if (ring == null || handCount < 0 || handCount * 128 > out.length) {
            return false;
        }
        Push p = new Push();
        p.timestampNanos = timestampNanos;
        p.handlerNanos = handlerNanos;
        p.width = width;
        p.height = height;
        p.count = handCount;
        p.values = Arrays.copyOf(out, handCount * 128);
        synchronized (ring) {
            ring.pushes.addLast(p);
            if (ring.pushes.size() > 8) {
                ring.pushes.removeFirst();
            }
        }
        return true;
    }

    /** No downscaling: factor 1 and the full size. */
    @Implementation
    protected static boolean nativeRgbaFactor(int width, int height, int[] out3) {
        out3[0] = 1;
        out3[1] = width;
        out3[2] = height;
        return width > 0 && height > 0;
    }

    /** YUV_420_888 to RGBA (BT.601) from position 0 of dst, turned by 0, 90, 180 or 270 degrees. */
    @Implementation
    protected static boolean nativeConvert(ByteBuffer plane0, int rowStride0, ByteBuffer plane1, ByteBuffer plane2, int rowStride1, int pixelStride1, int rowStride2, int pixelStride2, int width, int height, ByteBuffer dst, int rotationDegrees) {
        if (dst.capacity() < width * height * 4 || rotationDegrees % 90 != 0) {
            return false;
        }
        int turns = ((rotationDegrees / 90) % 4 + 4) % 4;
        int outWidth = turns % 2 == 0 ? width : height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = (plane0.get(y * rowStride0 + x) & 0xff) - 16;
                int u = (plane1.get((y / 2) * rowStride1 + (x / 2) * pixelStride1) & 0xff) - 128;
                int v = (plane2.get((y / 2) * rowStride2 + (x / 2) * pixelStride2) & 0xff) - 128;
                int c = 298 * Math.max(luma, 0);
                int dx = turns == 0 ? x : turns == 1 ? height - 1 - y : turns == 2 ? width - 1 - x : y;
                int dy = turns == 0 ? y : turns == 1 ? x : turns == 2 ? height - 1 - y : width - 1 - x;
                int at = (dy * outWidth + dx) * 4;
                dst.put(at, clamp((c + 409 * v + 128) >> 8));
                dst.put(at + 1, clamp((c - 100 * u - 208 * v + 128) >> 8));
                dst.put(at + 2, clamp((c + 516 * u + 128) >> 8));
                dst.put(at + 3, (byte) 255);
            }
        }
        return true;
    }

    private static byte clamp(int value) {
        return (byte) Math.min(255, Math.max(0, value));
    }
}
