// Stand-in for the native library "dradatra": the player (PlayerNative). Each handle keeps the
// project it was made from (dataDir and project.json) and what it was told since; every answer is
// computed from that. Media are played through the Host when the content is placed.
package shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import works.ar.arengine.internal.PlayerNative;

@Implements(value = PlayerNative.class, isInAndroidSdk = false)
public class ShadowPlayerNative {
    /** The step of each nudge axis (NavigationCommand order) and the fit value it moves. */
    private static final int[] NUDGE_VALUE = {0, 0, 1, 1, 2, 2, 3, 3, 6, 6};
    private static final double[] NUDGE_STEP = {-0.005, 0.005, 0.005, -0.005, -0.01, 0.01, 0.5, -0.5, -0.5, 0.5};
    /** Smaller target pictures cannot be followed. */
    public static final int MIN_PICTURE = 64;

    public static final class Player {
        public final String dataDir;
        public final JSONObject manifest;
        public final JSONObject target;
        public final PlayerNative.Host host;
        public final boolean light, clamp;
        public long view;
        public boolean placed, holding, lineUp;
        public float x, y;
        public int taps, selects;
        public double scale = 1;
        public double[] intrinsics, configured, fit;
        public String lens, frame, lastHudId, error, notes;
        public final Set<String> toggled = new HashSet<>();
        public int hudWidth, hudHeight;
        public final List<Integer> videos = new ArrayList<>(), sounds = new ArrayList<>();

        Player(String dataDir, JSONObject manifest, String targetId, PlayerNative.Host host, boolean light, boolean clamp) {
            this.dataDir = dataDir;
            this.manifest = manifest;
            this.host = host;
            this.light = light;
            this.clamp = clamp;
            JSONArray targets = manifest.optJSONArray("targets");
            JSONObject chosen = null;
            for (int i = 0; targets != null && i < targets.length() && chosen == null; i++) {
                JSONObject t = targets.optJSONObject(i);
                if (t != null && (targetId.isEmpty() || targetId.equals(t.optString("id")))) {
                    chosen = t;
                }
            }
            this.target = chosen;
        }

        String file(JSONObject o, String key) {
            String name = o == null ? "" : o.optString(key);
            return name.isEmpty() ? "" : new File(dataDir, name).getAbsolutePath();
        }

        void place() {
            if (placed) {
                return;
            }
            placed = true;
            JSONArray media = manifest.optJSONArray("media");
            for (int i = 0; media != null && i < media.length(); i++) {
                JSONObject m = media.optJSONObject(i);
                String path = file(m, "file");
                if (path.isEmpty()) {
                    continue;
                }
                boolean loop = m.optBoolean("loop");
                if ("video".equals(m.optString("kind"))) {
                    int id = host.openVideo(path, loop, m.optBoolean("muted"));
                    if (id != 0) {
                        host.playVideo(id);
                        videos.add(id);
                    }
                } else {
                    int id = host.playAudioAt(path, loop, (float) Math.max(0, Math.min(1, m.optDouble("volume", 1))));
                    if (id != 0) {
                        sounds.add(id);
                    }
                }
            }
        }

        void stopMedia() {
            for (int id : videos) {
                host.closeVideo(id);
            }
            for (int id : sounds) {
                host.stopAudio(id);
            }
            videos.clear();
            sounds.clear();
        }
    }

    public static Player player(long handle) {
        return NativeHandles.get(handle, Player.class);
    }

    /**
     * Robolectric runs this empty body in place of PlayerNative's own static initialiser, so none
     * of that class's static setup happens under test.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long nativeCreate(String dataDir, byte[] manifest, String targetId, PlayerNative.Host host, boolean lightEstimation, boolean projectionClamp) {
        try {
            return NativeHandles.add(new Player(dataDir, new JSONObject(new String(manifest, "UTF-8")), targetId == null ? "" : targetId, host, lightEstimation, projectionClamp));
        } catch (Exception e) {
            return 0;
        }
    }

    @Implementation
    protected static void nativeDestroy(long handle) {
        Player p = player(handle);
        if (p != null) {
            p.stopMedia();
            p.host.stopAllAudio();
            NativeHandles.remove(handle);
        }
    }

    /** [0] placed, [1] hint (-1 none, 0 place, 1 find the picture), [2] "place again" offered,
     * [3] holding, [4] scene scale, [5] taps, [6] selections, [7] line-up shown, [17] fixed by a picture. */
    @Implementation
    protected static boolean nativeState(long handle, double[] out) {
        Player p = player(handle);
        if (p == null) {
            return false;
        }
        if (p.view != 0 && NativeHandles.get(p.view, ShadowGlViewNative.State.class) == null) {
            p.error = "the view is gone";
        }
        if (p.error != null) {
            return false;
        }
        boolean fixed = !p.file(p.target, "picture").isEmpty();
        Arrays.fill(out, 0);
        out[0] = p.placed ? 1 : 0;
        out[1] = p.placed ? -1 : fixed ? 1 : 0;
        out[2] = p.placed && !fixed ? 1 : 0;
        out[3] = p.holding ? 1 : 0;
        out[4] = p.scale;
        out[5] = p.taps;
        out[6] = p.selects;
        out[7] = p.lineUp ? 1 : 0;
        out[17] = fixed ? 1 : 0;
        return true;
    }

    @Implementation
    protected static void nativeSetSceneScale(long handle, double scale) {
        Player p = player(handle);
        if (p != null) {
            p.scale = scale;
        }
    }

    @Implementation
    protected static void nativeSetLineUp(long handle, boolean show) {
        Player p = player(handle);
        if (p != null) {
            p.lineUp = show;
        }
    }

    /** No 3-D panels are drawn. */
    @Implementation
    protected static int nativePanelHits(long handle, float[] buffer) {
        return 0;
    }

    @Implementation
    protected static void nativeTap(long handle, float x, float y) {
        Player p = player(handle);
        if (p != null) {
            p.taps++;
            p.x = x;
            p.y = y;
            p.place();
        }
    }

    @Implementation
    protected static boolean nativeInstall(long handle, long viewHandle) {
        Player p = player(handle);
        if (p == null || NativeHandles.get(viewHandle, ShadowGlViewNative.State.class) == null) {
            return false;
        }
        p.view = viewHandle;
        return true;
    }

    @Implementation
    protected static String nativeError(long handle) {
        Player p = player(handle);
        return p == null ? null : p.error;
    }

    @Implementation
    protected static void nativeRestart(long handle) {
        Player p = player(handle);
        if (p != null) {
            p.host.stopAllAudio();
            p.stopMedia();
            if (p.placed) {
                p.placed = false;
                p.place();
            }
        }
    }

    @Implementation
    protected static void nativeUninstall(long handle, long viewHandle) {
        Player p = player(handle);
        if (p != null && p.view == viewHandle) {
            p.view = 0;
        }
    }

    @Implementation
    protected static void nativeSetTrackIntrinsics(long handle, double fx, double fy, double cx, double cy, int width, int height) {
        Player p = player(handle);
        if (p != null) {
            p.intrinsics = new double[]{fx, fy, cx, cy, width, height};
        }
    }

    @Implementation
    protected static boolean nativeConfigureClearLenses(long handle, String lensShape, String frameShape, double[] transform) {
        Player p = player(handle);
        if (p == null || transform == null || transform.length < 7) {
            return false;
        }
        for (int i = 0; i < 7; i++) {
            if (!Double.isFinite(transform[i])) {
                return false;
            }
        }
        p.lens = lensShape;
        p.frame = frameShape;
        p.configured = Arrays.copyOf(transform, 7);
        p.fit = p.configured.clone();
        return true;
    }

    @Implementation
    protected static boolean nativeResetFit(long handle, double[] out) {
        Player p = player(handle);
        if (p == null || p.configured == null) {
            return false;
        }
        p.fit = p.configured.clone();
        System.arraycopy(p.fit, 0, out, 0, 7);
        return true;
    }

    @Implementation
    protected static boolean nativeNudge(long handle, int axis, double[] out) {
        Player p = player(handle);
        if (p == null || p.fit == null || axis < 0 || axis >= NUDGE_STEP.length) {
            return false;
        }
        p.fit[NUDGE_VALUE[axis]] += NUDGE_STEP[axis];
        System.arraycopy(p.fit, 0, out, 0, 7);
        return true;
    }

    @Implementation
    protected static void nativeSelect(long handle) {
        Player p = player(handle);
        if (p != null) {
            p.selects++;
        }
    }

    @Implementation
    protected static void nativeSelectScene(long handle) {
        Player p = player(handle);
        if (p != null) {
            p.place();
        }
    }

    @Implementation
    protected static void nativeReplace(long handle) {
        Player p = player(handle);
        if (p != null) {
            p.placed = false;
            p.holding = false;
            p.stopMedia();
        }
    }

    /** A HUD item's tap shows or hides it. */
    @Implementation
    protected static void nativeTapHud(long handle, String id) {
        Player p = player(handle);
        if (p != null) {
            p.lastHudId = id;
            if (!p.toggled.remove(id)) {
                p.toggled.add(id);
            }
        }
    }

    @Implementation
    protected static void nativeHoldAt(long handle, float x, float y) {
        Player p = player(handle);
        if (p != null) {
            p.holding = true;
            p.x = x;
            p.y = y;
        }
    }

    @Implementation
    protected static void nativeHoldEnd(long handle, float x, float y) {
        Player p = player(handle);
        if (p != null) {
            p.holding = false;
            p.x = x;
            p.y = y;
            p.place();
        }
    }

    @Implementation
    protected static void nativeHoldCancel(long handle) {
        Player p = player(handle);
        if (p != null) {
            p.holding = false;
        }
    }

    @Implementation
    protected static String nativeTargetAsset(long handle) {
        Player p = player(handle);
        return p == null ? "" : p.file(p.target, "asset");
    }

    @Implementation
    protected static String nativeTargetPicture(long handle) {
        Player p = player(handle);
        return p == null ? "" : p.file(p.target, "picture");
    }

    /** One line for each target picture that cannot be read or followed; worked out once. */
    @Implementation
    protected static String nativeNotes(long handle) {
        Player p = player(handle);
        if (p == null) {
            return "";
        }
        if (p.notes != null) {
            return p.notes;
        }
        JSONArray targets = p.manifest.optJSONArray("targets");
        StringBuilder notes = new StringBuilder();
        for (int i = 0; targets != null && i < targets.length(); i++) {
            JSONObject t = targets.optJSONObject(i);
            String path = p.file(t, "picture");
            if (path.isEmpty()) {
                continue;
            }
            String name = t.optString("picture");
            int[] size = new int[2];
            String problem;
            try {
                byte[] pixels = p.host.decodeImage(Files.readAllBytes(new File(path).toPath()), size);
                problem = pixels == null ? " could not be read: not a picture"
                    : Math.min(size[0], size[1]) < MIN_PICTURE ? " cannot be followed: " + size[0] + "x" + size[1] + " is too small" : null;
            } catch (Exception e) {
                problem = " could not be read: " + e;
            }
            if (problem != null) {
                notes.append(notes.length() == 0 ? "" : "\n").append("arplayer: picture ").append(name).append(problem);
            }
        }
        return p.notes = notes.toString();
    }

    /** The project's HUD items; a tapped item's visibility is flipped and files are full paths. */
    @Implementation
    protected static String nativeHud(long handle) {
        Player p = player(handle);
        JSONArray hud = p == null ? null : p.manifest.optJSONArray("hud");
        JSONArray out = new JSONArray();
        try {
            for (int i = 0; hud != null && i < hud.length(); i++) {
                JSONObject item = new JSONObject(hud.getJSONObject(i).toString());
                item.put("visible", item.optBoolean("visible", true) != p.toggled.contains(item.optString("id")));
                item.put("file", p.file(item, "file"));
                out.put(item);
            }
        } catch (Exception e) {
            return "[]";
        }
        return out.toString();
    }

    @Implementation
    protected static void nativeSetHudBitmap(long handle, android.graphics.Bitmap bitmap) {
        Player p = player(handle);
        if (p != null && bitmap != null) {
            p.hudWidth = bitmap.getWidth();
            p.hudHeight = bitmap.getHeight();
        }
    }
}
