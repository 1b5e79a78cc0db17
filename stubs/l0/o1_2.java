// Stand-in for AndroidX's API 30 outline of Surface.setFrameRate.
package l0;

import android.view.Surface;

public final class o1_2 {
    private o1_2() {
    }

    public static void d(Surface surface, float frameRate) {
        surface.setFrameRate(frameRate, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
    }
}
