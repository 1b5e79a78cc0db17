/*
 * Robolectric tests of the player screen. Each test installs project "p" into the store and opens
 * `PlayerActivity` through `open`, which waits for the native player handle to appear. The native
 * side is `ShadowPlayerNative`, whose `Player` records taps, placement, hold state, position,
 * scale, selects and line-up mode for the assertions. Time is driven by hand: `waitFor` polls
 * while background threads work, and `pass` moves the main looper clock forward for delayed tasks
 * such as long-press timeouts and media playback.
 */
package works.ar.arengine.app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.hud.LineupState;

import com.qode.dradatra.R;

import glasses.Calibration;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import projects.ProjectStore;

import shadows.ShadowPlayerNative;

import tracking.CameraFrames;

import works.ar.arengine.app.HomeActivity;
import works.ar.arengine.app.HomeTest;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * A format 1 project with a text item and an image item on its HUD; tests that need media cut
     * off the final brace and append a "media" array.
     */
    private static final String PROJECT = "{\"format\":1,\"id\":\"p\",\"name\":\"P\",\"hud\":[{\"id\":\"title\",\"kind\":\"text\","
        + "\"text\":\"Welcome\",\"left\":20,\"top\":40,\"width\":350,\"height\":60},"
        + "{\"id\":\"logo\",\"kind\":\"image\",\"file\":\"logo.png\",\"left\":20,\"top\":600,\"width\":100,\"height\":100}]}";
    private final Application app = RuntimeEnvironment.getApplication();

    private PlayerActivity open(boolean camera) throws Exception {
        return open(camera, PROJECT);
    }

    /** Installs project "p" in the store and opens it, with or without a camera to use. */
    private PlayerActivity open(boolean camera, String project) throws Exception {
        File dir = new File(new ProjectStore(app).directory, "p");
        dir.mkdirs();
        Files.write(new File(dir, "project.json").toPath(), project.getBytes(StandardCharsets.UTF_8));
        if (camera) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            CameraFrames.addCamera(app, new float[]{1000, 1000, 640, 480, 0});
        }
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
            new Intent(app, PlayerActivity.class).putExtra("project", "p")).setup();
        PlayerActivity a = controller.get();
        // A handle of 0 means the player has not been created yet; the handle is set from another
        // thread, so it is polled.
        waitFor(() -> a.playerHandle != 0);
        return a;
    }

    /** Lets the main looper run while a thread of the player works, for at most 2 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Moves the main looper clock forward by `ms` and runs every task that comes due in that time.
     */
    private static void pass(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The visible view showing this text, or null. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView t && text.equals(t.getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup g && i < g.getChildCount(); i++) {
            View found = find(g.getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(PlayerActivity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /**
     * Events of one gesture must share the same `down` time, so the callers reuse it from
     * ACTION_DOWN to ACTION_UP.
     */
    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static ShadowPlayerNative.Player player(PlayerActivity a) {
        return ShadowPlayerNative.player(a.playerHandle);
    }

    /**
     * Needs NATIVE graphics so that the screenshot holds the real decoded pixels of logo.png.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opensTheProjectAndShowsItsHud() throws Exception {
        File dir = new File(new ProjectStore(app).directory, "p");
        dir.mkdirs();
        // A plain red 8x8 PNG, so any pixel inside the drawn logo must be red.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "logo.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PlayerActivity a = open(false);
        TextView title = (TextView) a.hud.viewsById.get("title");
        assertEquals("Welcome", title.getText().toString());
        assertNotNull(find(a, app.getString(R.string.hint_place_title)));
        // the image item's picture is in a screenshot
        ImageView logo = (ImageView) a.hud.viewsById.get("logo");
        // The image is loaded after the activity opens, so the test waits until the drawable is
        // set before drawing.
        waitFor(() -> logo.getDrawable() != null);
        View root = a.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int[] at = new int[2];
        logo.getLocationInWindow(at);
        // The pixel at the logo's centre, in window coordinates, must be the red of the picture.
        assertEquals(Color.RED, shot.getPixel(at[0] + logo.getWidth() / 2, at[1] + logo.getHeight() / 2));
        // a tap on a HUD item goes to the player, which hides that item
        title.performClick();
        pass(100);
        assertEquals(View.GONE, ((View) a.hud.viewsById.get("title")).getVisibility());
    }

    /**
     * A camera denial on request code 1 shows a blocking message with Settings and Close buttons.
     */
    @Test
    public void aDeniedCameraShowsTheMessageWithSettings() throws Exception {
        PlayerActivity a = open(false);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(find(a, app.getString(R.string.error_camera_denied)));
        assertTrue(a.blocked);
        find(a, "Settings").performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        find(a, "Close").performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * A quick tap places the content once; a press held past the long-press delay starts a drag, a
     * move updates the position and the release places the content at the release point.
     */
    @Test
    public void aTapPlacesALongPressDragsAndTheReleasePlaces() throws Exception {
        PlayerActivity a = open(true);
        assertTrue(a.tracking);
        long down = SystemClock.uptimeMillis();
        // DOWN and UP at the same point with no time passing between them count as a tap.
        touch(a.view, down, MotionEvent.ACTION_DOWN, 100, 200);
        touch(a.view, down, MotionEvent.ACTION_UP, 100, 200);
        ShadowPlayerNative.Player p = player(a);
        assertEquals(1, p.taps);
        assertTrue(p.placed);
        pass(100);
        assertEquals(View.VISIBLE, a.hintReplace.getVisibility());
        down = SystemClock.uptimeMillis();
        touch(a.view, down, MotionEvent.ACTION_DOWN, 150, 300);
        // The hold starts only once the long-press delay has run, which the 300 ms below covers.
        assertFalse(p.holding);
        pass(300);
        assertTrue(p.holding);
        touch(a.view, down, MotionEvent.ACTION_MOVE, 160, 320);
        assertEquals(320, p.y, 0);
        touch(a.view, down, MotionEvent.ACTION_UP, 200, 400);
        assertFalse(p.holding);
        assertTrue(p.placed);
        assertEquals(200, p.x, 0);
        assertEquals(400, p.y, 0);
        // The long press and its release add no tap, so the count stays at 1.
        assertEquals(1, p.taps);
    }

    /**
     * Menu items are chosen by id: 3 starts recording, 1 and 2 act on placement, 6 brings up a
     * screen with Close and 5 finishes.
     */
    @Test
    public void eachMenuItemDoesWhatItSays() throws Exception {
        PlayerActivity a = open(true);
        ShadowPlayerNative.Player p = player(a);
        a.menuButton.performClick();
        // Opening the popup menu sets `blocked`.
        assertTrue(a.blocked);
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        menu.performIdentifierAction(3, 0);
        // Kept before recording ends because `recordingFile` is cleared afterwards.
        File clip = a.recordingFile;
        assertEquals(View.VISIBLE, a.recordText.getVisibility());
        menu.performIdentifierAction(4, 0);
        // After items 3 and 4 and 11 s of clock, recording has ended, a non-empty .arclip file is
        // left and the diagnostics text shows.
        pass(11000);
        assertNull(a.recordingFile);
        assertTrue(clip.getName().endsWith(".arclip") && clip.length() > 0);
        assertTrue(a.diagText.getText().toString().startsWith("placed 0.0 hint 0.0"));

        long down = SystemClock.uptimeMillis();
        touch(a.view, down, MotionEvent.ACTION_DOWN, 100, 200);
        touch(a.view, down, MotionEvent.ACTION_UP, 100, 200);
        // After a tap has placed the content, item 1 leaves it placed and item 2 clears it.
        menu.performIdentifierAction(1, 0);
        assertTrue(p.placed);
        menu.performIdentifierAction(2, 0);
        assertFalse(p.placed);

        menu.performIdentifierAction(6, 0);
        waitFor(() -> find(a, "Close") != null);
        assertNotNull(find(a, "Close"));
        menu.performIdentifierAction(5, 0);
        assertTrue(a.isFinishing());
    }

    /**
     * Only clip.mp4 has media info, 1000 ms long; the two missing files cannot be opened, so their
     * players must already be released when the tap places the scene.
     */
    @Test
    public void placedMediaPlayOnceAndThoseThatCannotBeOpenedAreFreed() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String clip = new File(new ProjectStore(app).directory, "p/clip.mp4").getAbsolutePath();
        // A null MediaInfo makes the shadow player fail to open the source, which is how the
        // missing files are simulated.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(clip)) ? new MediaInfo(1000, 0) : null);
        PlayerActivity a = open(true, PROJECT.substring(0, PROJECT.length() - 1) + ",\"media\":[{\"kind\":\"video\",\"file\":\"clip.mp4\"},"
            + "{\"kind\":\"video\",\"file\":\"gone.mp4\"},{\"kind\":\"sound\",\"file\":\"gone.ogg\"}]}");
        long down = SystemClock.uptimeMillis();
        touch(a.view, down, MotionEvent.ACTION_DOWN, 100, 200);
        touch(a.view, down, MotionEvent.ACTION_UP, 100, 200);
        // The tap creates one player for each of the three media entries, in project order.
        assertEquals(3, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());
        // 1500 ms is more than the 1000 ms clip, so it plays through to completion once.
        pass(1500);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(players.get(0)).getState());
        // the video played to its end stays there when the player comes back from a screen
        ShadowDisplayManager.addDisplay("w640dp-h360dp", "Monitor");
        waitFor(() -> a.glassesController.dialog != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.glassesController.window != null);
        a.onBackPressed();
        pass(100);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(players.get(0)).getState());
    }

    /**
     * Scale set with the bar is stored with the project and restored by the next player; Reset
     * puts it back to 1.0 and deletes the stored file, while the placement stays.
     */
    @Test
    public void theScaleBarScalesTheSceneAndSurvivesARestart() throws Exception {
        PlayerActivity a = open(false);
        find(a, "Size").performClick();
        assertEquals(View.VISIBLE, a.scaleBox.getVisibility());
        a.scaleBar.setProgress(75);
        // Progress 75 gives a scale of 2.0.
        assertEquals(2.0, player(a).scale, 1e-9);
        find(a, "Done").performClick();
        assertEquals(View.GONE, a.scaleBox.getVisibility());
        // A second player on the same project reads back both the bar position and the scale.
        PlayerActivity b = open(true);
        assertEquals(75, b.scaleBar.getProgress());
        assertEquals(2.0, player(b).scale, 1e-9);
        // with content placed, "Place again" shows and leaves Reset free to tap
        long down = SystemClock.uptimeMillis();
        touch(b.view, down, MotionEvent.ACTION_DOWN, 100, 200);
        touch(b.view, down, MotionEvent.ACTION_UP, 100, 200);
        find(b, "Size").performClick();
        pass(100);
        View reset = find(b, "Reset");
        int[] at = new int[2];
        reset.getLocationInWindow(at);
        down = SystemClock.uptimeMillis();
        // Touches are sent to the decor view at Reset's centre, so Reset is only clicked when no
        // other view above it takes the touch.
        touch(b.getWindow().getDecorView(), down, MotionEvent.ACTION_DOWN, at[0] + reset.getWidth() / 2f, at[1] + reset.getHeight() / 2f);
        touch(b.getWindow().getDecorView(), down, MotionEvent.ACTION_UP, at[0] + reset.getWidth() / 2f, at[1] + reset.getHeight() / 2f);
        pass(100);
        assertTrue(player(b).placed);
        assertEquals(1.0, player(b).scale, 1e-9);
        // With the scale back at 1.0, viewer-scale.txt is removed and not written with 1.0.
        assertFalse(new File(b.assetsDir, "viewer-scale.txt").exists());
    }

    /**
     * Line-up mode is turned on from the home screen and used with keys only: the centre key
     * selects, the menu key opens the menu, and the saved calibration can be read back the way the
     * report reads it.
     */
    @Test
    public void clearLensesLineUpNudgesAndSavesACalibrationTheReportFinds() throws Exception {
        // turned on from the home screen, on a device driven by a remote (no touchscreen)
        HomeTest.click(Robolectric.buildActivity(HomeActivity.class).setup().get(), app.getString(R.string.lineup_title));
        // Without a touchscreen feature, the player is driven by key events.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        PlayerActivity a = open(false);
        ShadowPlayerNative.Player p = player(a);
        // the centre key selects
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(1, p.selects);
        // the HUD is not shown but handed to the player as a picture
        assertEquals(View.INVISIBLE, a.hud.getVisibility());
        // The HUD is laid out but kept invisible, and its width is handed to the player with the
        // picture.
        assertEquals(a.hud.getWidth(), p.hudWidth);
        assertTrue(p.hudWidth > 0);
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        find(a, "Line up").performClick();
        assertNotNull(a.lineupController.lineup);
        assertTrue(p.lineUp);
        // "Left" together with one volume-up press leaves fit[0] at -0.005 and fit[2] at -0.01.
        find(a, "Left").performClick();
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(-0.005, a.lineupController.fit[0], 1e-9);
        assertEquals(-0.01, a.lineupController.fit[2], 1e-9);
        find(a, "Save").performClick();
        assertNull(a.lineupController.lineup);
        assertFalse(p.lineUp);
        // Read back with the same nested LineupState construction that HomeTest uses to save, so
        // both tests use the same stored calibration.
        Calibration c = new LineupState(new LineupState(app.getSharedPreferences("dradatra_glasses", 0), 8), 9).load(Build.MODEL);
        assertEquals(-0.005, c.offsetX, 1e-9);
        assertEquals(-0.01, c.offsetZ, 1e-9);
        // The vertical field of view is saved as 30 together with the nudged offsets.
        assertEquals(30, c.fovVDeg, 1e-9);
    }
}
