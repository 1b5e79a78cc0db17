// Stand-in for the native glasses engine of the library "dradatra": one record per handle that
// keeps what it was given; answers come from the project bundle, the surface and that state.
package shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import works.ar.arengine.internal.GlassesNative;
import works.ar.arengine.internal.PlayerNative;

@Implements(value = GlassesNative.class, isInAndroidSdk = false)
public class ShadowGlassesNative {
    /** One engine's state. */
    public static final class Engine {
        public JSONObject bundle;
        public PlayerNative.Host host;
        public Surface surface;
        public int width, height, mode, restarts, selects, hudBitmaps;
        public boolean stereo, tracker, placed, holding;
        public double spacing, offset, sceneScale, pacing, orbitX, orbitY, zoom = 1;
        public float panX = 0.5f, panY = 0.5f;
        public long imuSamples;
        public Bitmap hud;
        public float[] gyroDegS;
    }

    public static Engine engine(long handle) {
        return NativeHandles.get(handle, Engine.class);
    }

    /**
     * Robolectric runs this empty body in place of GlassesNative's own static initialiser, so none
     * of that class's static setup happens under test.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long nativeCreate(String entryPath, byte[] bundle, String audioPath, PlayerNative.Host host) {
        Engine e = new Engine();
        try {
            e.bundle = new JSONObject(new String(bundle, "UTF-8"));
        } catch (Exception notJson) {
            return 0;
        }
        e.host = host;
        return NativeHandles.add(e);
    }

    @Implementation
    protected static void nativeDestroy(long h) {
        Engine e = (Engine) NativeHandles.remove(h);
        if (e != null && e.host != null) {
            e.host.stopAllAudio();
        }
    }

    @Implementation
    protected static void nativeSetSurface(long h, Surface surface) {
        Engine e = engine(h);
        if (e == null) return;
        e.surface = surface;
        e.width = e.height = 0;
        // The size of the window behind the surface, as far as a canvas on it tells.
        if (surface != null) {
            try {
                Canvas canvas = surface.lockCanvas(null);
                e.width = canvas.getWidth();
                e.height = canvas.getHeight();
                surface.unlockCanvasAndPost(canvas);
            } catch (RuntimeException notDrawable) {
                // The size stays unknown.
            }
        }
    }

    @Implementation
    protected static void nativeSetLayout(long h, boolean immersion, double spacing, double offset) {
        Engine e = engine(h);
        if (e == null) return;
        e.stereo = immersion;
        e.spacing = spacing;
        e.offset = offset;
    }

    @Implementation
    protected static void nativeOrbit(long h, float dx, float dy) {
        Engine e = engine(h);
        if (e == null) return;
        e.orbitX += dx;
        e.orbitY += dy;
    }

    @Implementation
    protected static void nativeZoom(long h, float factor) {
        Engine e = engine(h);
        if (e == null) return;
        e.zoom = Math.max(0.25, Math.min(4, e.zoom * factor));
    }

    @Implementation
    protected static void nativeSetSceneScale(long h, double scale) {
        Engine e = engine(h);
        if (e != null) e.sceneScale = scale;
    }

    @Implementation
    protected static void nativeRecentre(long h) {
        Engine e = engine(h);
        if (e == null) return;
        e.orbitX = e.orbitY = 0;
    }

    @Implementation
    protected static void nativeSetHeadTracker(long h, boolean enabled, double[] basis34, double metres) {
        Engine e = engine(h);
        if (e != null) e.tracker = enabled;
    }

    @Implementation
    protected static void nativeSetMode(long h, int ordinal) {
        Engine e = engine(h);
        if (e != null) e.mode = ordinal;
    }

    @Implementation
    protected static boolean nativeLastResult(long h, int[] out) {
        Engine e = engine(h);
        if (e == null) return false;
        out[12] = e.placed ? 1 : 0;
        out[17] = e.width;
        out[18] = e.height;
        return e.surface != null;
    }

    @Implementation
    protected static String nativeHud(long h) {
        Engine e = engine(h);
        JSONArray hud = e != null ? e.bundle.optJSONArray("hud") : null;
        return hud != null ? hud.toString() : "[]";
    }

    @Implementation
    protected static String nativeError(long h) {
        return engine(h) != null ? "" : "no engine";
    }

    @Implementation
    protected static void nativeSelect(long h, boolean action) {
        Engine e = engine(h);
        if (e == null || !action) return;
        e.selects++;
        e.placed = true;
    }

    @Implementation
    protected static void nativePointer(long h, float nx, float ny, boolean active) {
        Engine e = engine(h);
        if (e == null) return;
        e.panX = nx;
        e.panY = ny;
    }

    @Implementation
    protected static void nativeSetHudBitmap(long h, Bitmap bitmap) {
        Engine e = engine(h);
        if (e == null) return;
        e.hudBitmaps++;
        e.hud = bitmap;
    }

    @Implementation
    protected static void nativeStartPacing(long h, double scale) {
        Engine e = engine(h);
        if (e != null) e.pacing = scale;
    }

    @Implementation
    protected static void nativeStopPacing(long h) {
        Engine e = engine(h);
        if (e != null) e.pacing = 0;
    }

    @Implementation
    protected static void nativeReplace(long h) {
        Engine e = engine(h);
        if (e != null) e.placed = false;
    }

    @Implementation
    protected static void nativeRestart(long h) {
        Engine e = engine(h);
        if (e == null) return;
        e.restarts++;
        if (e.host != null) e.host.stopAllAudio();
    }

    @Implementation
    protected static void nativeHoldStart(long h) {
        Engine e = engine(h);
        if (e != null) e.holding = true;
    }

    @Implementation
    protected static void nativeHoldEnd(long h, boolean inDeleteZone) {
        Engine e = engine(h);
        if (e == null) return;
        e.holding = false;
        // Dropped in the delete zone, the held scene goes.
        if (inDeleteZone) e.placed = false;
    }

    @Implementation
    protected static void nativeHoldMove(long h) {
    }

    @Implementation
    protected static void nativePushImu(long h, float[] accelGs, float[] gyroDegS, long[] wallToElapsedNs, boolean flag, long sampleNs) {
        Engine e = engine(h);
        if (e == null) return;
        e.imuSamples++;
        e.gyroDegS = gyroDegS.clone();
    }
}
