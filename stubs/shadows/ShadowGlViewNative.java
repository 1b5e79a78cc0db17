// Stand-in for the native library "dradatra": the GL view of GlViewNative. It draws nothing; it
// keeps the surface, sizes, camera and session it is given and counts the frames it presents.
package shadows;

import android.view.Surface;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import works.ar.arengine.internal.GlViewNative;

@Implements(value = GlViewNative.class, isInAndroidSdk = false)
public class ShadowGlViewNative {
    /** One view: surface and size, camera, bound session, options and frame counters. */
    public static final class State {
        public volatile long session;
        public Surface surface;
        public int width, height, rotation;
        public int lensFacing, cameraWidth, cameraHeight;
        public boolean mirrored;
        public double fx, fy, cx, cy;
        public String environmentName;
        public int environmentLength;
        public ByteBuffer frameBlock;
        public boolean handOcclusion, pacing;
        public long queuedTestFrames, testSequence, testTimestampNs;
        public long consumedFrames, consumedTimestampNs = Long.MIN_VALUE, presented;
        public float pointerX, pointerY;
    }

    /**
     * Empty, so under Robolectric GlViewNative's own static initializer does not run.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    private static State state(long handle) {
        return NativeHandles.get(handle, State.class);
    }

    private static ShadowSessionNative.State session(State s) {
        return NativeHandles.get(s.session, ShadowSessionNative.State.class);
    }

    @Implementation
    protected static long nativeCreate() {
        return NativeHandles.add(new State());
    }

    @Implementation
    protected static void nativeDestroy(long handle) {
        NativeHandles.remove(handle);
    }

    @Implementation
    protected static boolean nativeAttach(long handle, Surface surface) {
        State s = state(handle);
        if (s == null) {
            return false;
        }
        s.surface = surface;
        return surface != null;
    }

    @Implementation
    protected static void nativeDetach(long handle) {
        State s = state(handle);
        if (s != null) {
            s.surface = null;
        }
    }

    @Implementation
    protected static void nativeResize(long handle, int width, int height, int rotation) {
        State s = state(handle);
        if (s != null) {
            s.width = width;
            s.height = height;
            s.rotation = rotation;
        }
    }

    @Implementation
    protected static void nativeSetEnvironment(long handle, byte[] data, String name) {
        State s = state(handle);
        if (s != null) {
            s.environmentName = name;
            s.environmentLength = data != null ? data.length : 0;
        }
    }

    @Implementation
    protected static boolean nativeSetFrameBlock(long handle, ByteBuffer block) {
        State s = state(handle);
        if (s == null) {
            return false;
        }
        s.frameBlock = block;
        return block != null && block.isDirect();
    }

    @Implementation
    protected static void nativeSetCamera(long handle, int lensFacing, boolean mirrored, int width, int height, double focalX, double focalY, double principalX, double principalY) {
        State s = state(handle);
        if (s != null) {
            s.lensFacing = lensFacing;
            s.mirrored = mirrored;
            s.cameraWidth = width;
            s.cameraHeight = height;
            s.fx = focalX;
            s.fy = focalY;
            s.cx = principalX;
            s.cy = principalY;
        }
    }

    /** Binds the session (0 = none); its frames from now on are new to this view. */
    @Implementation
    protected static void nativeSetSession(long handle, long session) {
        State s = state(handle);
        if (s != null) {
            s.session = session;
            ShadowSessionNative.State bound = session(s);
            s.consumedFrames = bound != null ? bound.frameCount : 0L;
        }
    }

    @Implementation
    protected static void nativeSetHandOcclusion(long handle, boolean enabled) {
        State s = state(handle);
        if (s != null) {
            s.handOcclusion = enabled;
        }
    }

    @Implementation
    protected static long nativePushTestPattern(long handle, int width, int height, long timestampNanos) {
        State s = state(handle);
        if (s == null) {
            return 0L;
        }
        s.queuedTestFrames++;
        s.testTimestampNs = timestampNanos;
        return ++s.testSequence;
    }

    @Implementation
    protected static void nativeTruthClose(long handle) {
    }

    /** Column-major map from camera pixels to view pixels: centre crop, turned by the rotation, mirrored for a front camera. */
    @Implementation
    protected static boolean nativeScreenMatrix(long handle, float[] matrix) {
        State s = state(handle);
        if (s == null || s.cameraWidth <= 0 || s.cameraHeight <= 0 || s.width <= 0 || s.height <= 0) {
            return false;
        }
        double angle = Math.toRadians(s.rotation);
        double cos = Math.round(Math.cos(angle));
        double sin = Math.round(Math.sin(angle));
        boolean turned = s.rotation % 180 != 0;
        double scale = Math.max(s.width / (double) (turned ? s.cameraHeight : s.cameraWidth), s.height / (double) (turned ? s.cameraWidth : s.cameraHeight));
        double flip = s.mirrored ? -1.0 : 1.0;
        double a = flip * scale * cos;
        double b = -flip * scale * sin;
        double c = scale * sin;
        double d = scale * cos;
        java.util.Arrays.fill(matrix, 0f);
        matrix[0] = (float) a;
        matrix[1] = (float) c;
        matrix[4] = (float) b;
        matrix[5] = (float) d;
        matrix[10] = 1f;
        matrix[12] = (float) (s.width / 2.0 - (a * s.cameraWidth / 2.0 + b * s.cameraHeight / 2.0));
        matrix[13] = (float) (s.height / 2.0 - (c * s.cameraWidth / 2.0 + d * s.cameraHeight / 2.0));
        matrix[15] = 1f;
        return true;
    }

    /** The number of frames new since the last begin (session frames and test frames), now consumed. */
    @Implementation
    protected static int nativeBeginFrame(long handle, long frameNanos) {
        State s = state(handle);
        if (s == null) {
            return 0;
        }
        ShadowSessionNative.State bound = session(s);
        long frames = bound != null ? bound.frameCount : s.consumedFrames;
        long fresh = frames - s.consumedFrames + s.queuedTestFrames;
        if (bound != null && frames > s.consumedFrames) {
            s.consumedTimestampNs = Math.max(s.consumedTimestampNs, bound.lastTimestampNs);
        }
        if (s.queuedTestFrames > 0) {
            s.consumedTimestampNs = Math.max(s.consumedTimestampNs, s.testTimestampNs);
        }
        s.consumedFrames = frames;
        s.queuedTestFrames = 0;
        return (int) fresh;
    }

    @Implementation
    protected static int nativeEndFrame(long handle, float x, float y) {
        State s = state(handle);
        if (s == null) {
            return 0;
        }
        s.pointerX = x;
        s.pointerY = y;
        return (int) ++s.presented;
    }

    @Implementation
    protected static void nativeSetPacing(long handle, boolean enabled) {
        State s = state(handle);
        if (s != null) {
            s.pacing = enabled;
        }
    }

    /** Diagonal of the box around hand {@code hand}'s 21 pixel joints in the newest ring's last push; 0 without one. */
    @Implementation
    protected static double nativeHandSizeBound(long handle, int hand) {
        ShadowHandSource.Ring ring = NativeHandles.get(ShadowHandSource.latestRing, ShadowHandSource.Ring.class);
        if (state(handle) == null || ring == null) {
            return 0.0;
        }
        ShadowHandSource.Push push;
        synchronized (ring) {
            push = ring.pushes.peekLast();
        }
        if (push == null || hand < 0 || hand >= push.count) {
            return 0.0;
        }
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int k = 0; k < 21; k++) {
            float x = push.values[hand * 128 + 2 + k * 3];
            float y = push.values[hand * 128 + 3 + k * 3];
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        return Math.hypot(maxX - minX, maxY - minY);
    }

    @Implementation
    protected static void nativeClearFrames(long handle) {
        State s = state(handle);
        if (s != null) {
            ShadowSessionNative.State bound = session(s);
            s.queuedTestFrames = 0;
            s.consumedFrames = bound != null ? bound.frameCount : s.consumedFrames;
        }
    }

    @Implementation
    protected static boolean nativeFrameProcessed(long handle, long frameNanos) {
        State s = state(handle);
        return s != null && s.consumedTimestampNs >= frameNanos;
    }
}
