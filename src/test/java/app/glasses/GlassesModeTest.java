/*
 * Robolectric tests for the glasses mode of the player: a secondary display is attached, the
 * controller's offer dialog is accepted, and the tests check what happens on the external
 * presentation, the touchpad, the phone's gyroscope and a USB link to the glasses. Every test
 * starts with offer(), which sets the shared fields a and c. accept() and surface() then read
 * c.loop and c.window from those fields, so offer() must run first. Time moves forward only
 * through idle(), which runs the paused main looper, and until(), which also sleeps in real time
 * so that background threads can progress. The Wire shadow feeds USB reads from its static IN
 * queue.
 */
package app.glasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.qode.dradatra.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.hud.PlayerMenuClickListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import projects.ProjectStore;
import shadows.ShadowGlassesNative;

import works.ar.arengine.app.player.PlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class GlassesModeTest {
    /**
     * Used to build the ProjectStore, the intents and the system services (sensors, USB) that the
     * controller also reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by offer(); the activity whose glassesController is under test.
     */
    private PlayerActivity a;
    private GlassesController c;

    /** USB transfers of the test's glasses: reports in from IN, 100 ms of silence gives -1. */
    @Implements(UsbDeviceConnection.class)
    public static class Wire extends ShadowUsbDeviceConnection {
        /**
         * Static so that the test body and whatever shadow instance Robolectric creates for the
         * connection share one queue of pending reports.
         */
        static final LinkedBlockingQueue<byte[]> IN = new LinkedBlockingQueue<>();

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // Writes toward the glasses report the full length as sent, so every outgoing transfer
            // succeeds.
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                return length;
            }
            try {
                // Blocks up to the caller's own timeout; a queued 64-byte array returns 64, and an
                // empty queue after the timeout returns -1.
                byte[] report = IN.poll(timeout, TimeUnit.MILLISECONDS);
                return report == null ? -1 : report.length;
            } catch (InterruptedException e) {
                // An interrupted reader also sees a failed transfer rather than an exception.
                return -1;
            }
        }
    }

    /** Waits for threads, the clock going on with real time as on a phone. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms looper time plus 10 ms real sleep, so roughly 5 s of wall
        // time before giving up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        // Checked once more after the loop so that a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every message that falls due in
        // that span.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Opens a project whose glasses scale is 75 % with a display of this name attached; waits for the offer. */
    private AlertDialog offer(String display) throws Exception {
        // Project id "p" is created under the store directory; later calls open it through the
        // intent extra.
        File dir = new File(new ProjectStore(app).directory, "p");
        dir.mkdirs();
        // A single text HUD element reading "Hello"; the last check of the touchpad test looks for
        // its pixels in the engine's HUD bitmap.
        Files.writeString(new File(dir, "project.json").toPath(), "{\"format\":1,\"id\":\"p\",\"name\":\"P\",\"hud\":"
                + "[{\"id\":\"t\",\"kind\":\"text\",\"text\":\"Hello\",\"color\":\"#FFFFFF\",\"left\":20,\"top\":40,\"width\":350,\"height\":60}]}");
        Files.writeString(new File(dir, "viewer-scale.txt").toPath(), "75");
        // setup() takes the activity through create, start and resume before the controller is
        // read.
        a = Robolectric.buildActivity(PlayerActivity.class, new Intent(app, PlayerActivity.class).putExtra("project", "p")).setup().get();
        c = a.glassesController;
        // The display name picks the offer: "Monitor" gets the screen offer title and "Air" gets
        // the glasses offer title, as the tests assert.
        ShadowDisplayManager.addDisplay("w640dp-h360dp", display);
        // The dialog appears only after the display event is handled, so the test waits for it
        // instead of reading it at once.
        until(() -> c.dialog != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Accepts the offer and gives the window a surface; returns the engine. */
    private ShadowGlassesNative.Engine accept(AlertDialog offer) throws Exception {
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // surface() needs both the render loop (for its handle) and the presentation (for its
        // views).
        until(() -> c.loop != null && c.window != null);
        return surface();
    }

    private ShadowGlassesNative.Engine surface() {
        // Assumes the presentation's content holds the SurfaceView as its first child.
        SurfaceView view = (SurfaceView) ((ViewGroup) c.window.findViewById(android.R.id.content)).getChildAt(0);
        // The fake holder has no surface of its own, so a real Surface on a throwaway texture is
        // handed to the callbacks.
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        // Robolectric never creates surfaces, so surfaceCreated is called by hand on every
        // callback the view registered.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Gives the engine 300 ms to take the surface; only after this does the pacing read 60.
        idle(300);
        // Engines are looked up by the loop's native handle, so each new loop has its own engine.
        return ShadowGlassesNative.engine(c.loop.handle);
    }

    private static void touch(View pad, int action, float x, float y) {
        // downTime 0, with the current uptime as the event time and no meta state.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        pad.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View pad) {
        // A tap is a down and an up at the same point with no move between them.
        touch(pad, MotionEvent.ACTION_DOWN, 50, 50);
        touch(pad, MotionEvent.ACTION_UP, 50, 50);
    }

    @Test
    public void aScreenIsOfferedUsedAndUnpluggedBackToThePhone() throws Exception {
        AlertDialog offer = offer("Monitor");
        assertEquals(a.getString(R.string.glasses_offer_screen_title), shadowOf(offer).getTitle().toString());
        assertEquals(a.getString(R.string.glasses_show_screen), offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertTrue(shadowOf(offer).getMessage().toString().startsWith(a.getString(R.string.glasses_touchpad)));
        // Read before accepting, because unplugging this display id is what ends the mode later.
        int display = c.connection.deviceIndex;
        ShadowGlassesNative.Engine engine = accept(offer);
        // Kept so the test can check that the engine for this handle is released after unplugging.
        long handle = c.loop.handle;

        assertTrue(c.window.isShowing());
        assertEquals(display, c.window.getDisplay().getDisplayId());
        assertSame(c.root, c.glassesView.getParent());
        assertTrue(engine.surface != null && engine.pacing == 60);
        assertEquals(2.0, engine.sceneScale, 1e-9);
        assertTrue(engine.hudBitmaps > 0);
        assertEquals(OfferStage.WINDOW, c.connection.stage);

        // Removing the display must tear everything down: a toast, null views and window, no
        // engine, and the phone HUD visible again.
        ShadowDisplayManager.removeDisplay(display);
        idle(100);
        assertEquals(a.getString(R.string.glasses_screen_disconnected), ShadowToast.getTextOfLatestToast());
        assertNull(c.glassesView);
        assertNull(c.window);
        assertNull(ShadowGlassesNative.engine(handle));
        assertEquals(View.VISIBLE, a.hud.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTouchpadAndThePhoneControlsActOnTheEngine() throws Exception {
        ShadowGlassesNative.Engine engine = accept(offer("Monitor"));
        View pad = c.glassesView;
        tap(pad);
        // The 400 ms wait lets a single tap count as one and not as half of a double tap.
        idle(400);
        assertTrue(engine.placed);
        touch(pad, MotionEvent.ACTION_DOWN, 50, 50);
        // A 100 px drag to the right has to move panX past 0.5.
        touch(pad, MotionEvent.ACTION_MOVE, 150, 50);
        touch(pad, MotionEvent.ACTION_UP, 150, 50);
        assertTrue(engine.panX > 0.5f);
        // a double tap opens the glasses menu, whose first row is "place again"; a tap runs it
        idle(400);
        // The bitmap count before the menu opens, to show that opening it renders a new HUD
        // bitmap.
        int baked = engine.hudBitmaps;
        tap(pad);
        tap(pad);
        idle(200);
        assertEquals(MenuAction.PLACE_AGAIN, ((List) c.pose.payload).get(0));
        assertTrue(engine.hudBitmaps > baked);
        // a double tap on the open menu closes it and runs no row; a second one opens it again
        tap(pad);
        tap(pad);
        idle(400);
        // The double tap on the open menu ran no row, so the earlier placement stands and the pose
        // flag stays false.
        assertTrue(engine.placed && !c.pose.flag);
        tap(pad);
        tap(pad);
        idle(400);
        // A single tap on the reopened menu runs its first row, "place again", which leaves the
        // engine unplaced.
        tap(pad);
        idle(400);
        assertFalse(engine.placed || c.pose.flag);

        ViewGroup controls = c.glassesView.controls;
        // The first phone control places the scene; the second opens a popup whose item 2 restarts
        // the engine once.
        controls.getChildAt(0).performClick();
        assertTrue(engine.placed);
        controls.getChildAt(1).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(2));
        assertEquals(1, engine.restarts);

        // Back returns to the phone; the player's menu shows the screen again
        a.onBackPressed();
        assertNull(c.glassesView);
        assertEquals(OfferStage.IDLE, c.connection.stage);
        // Menu item 7 from the player menu shows the screen again with a new loop, window and
        // engine.
        new PlayerMenuClickListener(a, 0).onMenuItemClick(new RoboMenuItem(7));
        until(() -> c.loop != null && c.window != null);
        ShadowGlassesNative.Engine again = ShadowGlassesNative.engine(c.loop.handle);
        idle(300);
        // The new engine runs with pacing 0 until surface() gives it a surface, and then at 60.
        assertEquals(0, again.pacing, 0);
        surface();
        assertEquals(60, again.pacing, 0);
        // the project's "Hello" is on it
        assertFalse(again.hud.sameAs(Bitmap.createBitmap(again.hud.getWidth(), again.hud.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aWindowTheSystemDismissesIsShownAgainOnceThenGlassesModeEnds() throws Exception {
        accept(offer("Monitor"));
        GlassesPresentation first = c.window;
        // The first dismissal by the system is answered with a new, showing presentation; the
        // second one ends the mode, clearing the view and deviceIndex and showing the disconnect
        // toast.
        first.dismiss();
        idle(10);
        assertTrue(c.window != null && c.window != first && c.window.isShowing());
        c.window.dismiss();
        idle(10);
        assertNull(c.glassesView);
        assertEquals(-1, c.connection.deviceIndex);
        assertEquals(a.getString(R.string.glasses_screen_disconnected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePhoneGyroscopeSteersAScreenUntilTheSwitchIsTurnedOff() throws Exception {
        // The gyroscope is registered before accepting so the controller finds it when it starts
        // the mode.
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(gyroscope);
        ShadowGlassesNative.Engine engine = accept(offer("Monitor"));
        // π rad/s around the y axis arrives in the engine as 180 °/s, with accuracy 3 and
        // timestamp 1000.
        shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(gyroscope, 3, 1000L, new float[]{0, (float) Math.PI, 0}));
        assertEquals(1, engine.imuSamples);
        assertEquals(180f, engine.gyroDegS[1], 1e-3f);
        // Once samples flow, the stage moves to HEAD and the engine switches to mode 1.
        idle(200);
        assertEquals(OfferStage.HEAD, c.connection.stage);
        assertEquals(1, engine.mode);

        // Menu item 5 on the glasses menu turns the switch off: the stage goes back to WINDOW, and
        // later sensor events no longer reach the engine, so the sample count stays 1.
        new PlayerMenuClickListener(c, 1).onMenuItemClick(new RoboMenuItem(5));
        assertEquals(OfferStage.WINDOW, c.connection.stage);
        assertEquals(0, engine.mode);
        shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(gyroscope, 3, 2000L, new float[3]));
        assertEquals(1, engine.imuSamples);
    }

    @Test
    @Config(shadows = Wire.class)
    public void usbGlassesStreamFallBackWhenSilentRetryAndReportARefusal() throws Exception {
        AlertDialog offer = offer("Air");
        assertEquals(a.getString(R.string.glasses_offer_title), shadowOf(offer).getTitle().toString());
        // One interface with an IN endpoint (0x84 sets the direction bit of the address) and an
        // OUT endpoint, both 64-byte interrupt endpoints.
        UsbInterface imu = new UsbInterface(3, 0, "imu", 3, 0, 0);
        imu.setEndpoints(new Parcelable[]{new UsbEndpoint(0x84, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x05, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
        UsbConfiguration config = new UsbConfiguration(1, "c", 0, 0);
        config.setInterfaces(new Parcelable[]{imu});
        UsbDevice glasses = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x3318, 0x0424, 0, 0, 0, "m", "Air", "1",
                new UsbConfiguration[]{config}, "s", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "s";
                    }
                });
        UsbManager usb = app.getSystemService(UsbManager.class);
        // Added with permission granted, so the first link can open without a prompt.
        shadowOf(usb).addOrUpdateUsbDevice(glasses, true);

        ShadowGlassesNative.Engine engine = accept(offer);
        GlassesLink link = (GlassesLink) c.glassesLink;
        // Two empty 64-byte reports give two IMU samples and the switch to HEAD.
        Wire.IN.add(new byte[64]);
        Wire.IN.add(new byte[64]);
        until(() -> engine.imuSamples == 2 && c.connection.stage == OfferStage.HEAD);
        assertEquals(1, engine.mode);

        // a second without reports ends the link: back to the window, and a new link after 2 s,
        // which the glasses now refuse, so none follows
        idle(1000);
        until(() -> link.link == null);
        idle(200);
        assertEquals(OfferStage.WINDOW, c.connection.stage);
        assertEquals(0, engine.mode);
        assertEquals(LinkState.SILENT, link.getState());
        // Revoking permission makes the retry two seconds later fail with REFUSED; after that, no
        // further link appears.
        shadowOf(usb).revokePermission(glasses, app.getPackageName());
        idle(2000);
        until(() -> link.getState() == LinkState.REFUSED);
        idle(3000);
        assertNull(link.link);
    }
}
