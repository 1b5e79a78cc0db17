/*
 * Runs the tracking stack end to end on Robolectric. The native session, view, IMU and hand ring
 * are shadow objects whose state is looked up through NativeHandles, and the CameraFrames shadow
 * turns surface posts into blank YUV images. A test adds camera "0" with CameraFrames.addCamera
 * before building an ArSession, starts it, and pushes frames with postFrame. The camera thread's
 * looper runs the frame work, and the hand landmarker answers on its own thread. Then comes the
 * check of what reached the native state, the recording file and the handles freed by close.
 * Failures surface as EngineException messages, which message() collects.
 */
package tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.view.Surface;

import app.hud.PlayerSessionLogger;

import capture.CameraSource;

import dradatra.tracking.ArSession;
import dradatra.tracking.DeviceRequest;
import dradatra.tracking.EngineException;
import dradatra.tracking.ProbeResult;
import dradatra.tracking.RefreshMode;
import dradatra.tracking.ScanMode;
import dradatra.tracking.SessionConfig;
import dradatra.tracking.Snapshot;
import dradatra.tracking.TrackingState;
import dradatra.tracking.TrackingView;

import frames.FrameSample;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import shadows.NativeHandles;
import shadows.ShadowGlViewNative;
import shadows.ShadowSessionNative;

import works.ar.arengine.ArEngine;
import works.ar.arengine.internal.HandSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraFrames.class)
public class ArSessionTest {
    /**
     * Robolectric's application supplies the camera, sensor and display services the session
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Locking and posting an empty canvas makes the reader produce one image; idling the camera
     * thread's looper then runs the session's image handling on that thread.
     */
    private static void postFrame(CameraSource camera) {
        Surface surface = camera.reader.getSurface();
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        shadowOf(camera.thread.getLooper()).idle();
    }

    /**
     * Returns the text of an EngineException raised by r; any other exception escapes as is, and a
     * call that throws nothing fails the test.
     */
    private static String message(Runnable r) {
        try {
            r.run();
        } catch (EngineException e) {
            return e.getMessage();
        }
        throw new AssertionError("no EngineException");
    }

    @Test
    public void cameraFeedsSessionViewAndHandsRecordsAClipAndClosesClean() throws Exception {
        // The calibration values are fx 1000, fy 1010, cx 640 and cy 480 in 1280x960 array pixels.
        CameraFrames.addCamera(app, new float[]{1000f, 1010f, 640f, 480f, 0f});
        ArSession session = new ArSession(app, new SessionConfig(true, ScanMode.FAST, RefreshMode.AUTO));
        TrackingView view = new TrackingView(app);
        view.setSession(session);
        session.start();
        CameraSource camera = session.cameraSource;
        // The looper is idled once after start so that the camera setup queued on the camera
        // thread finishes before the first frame.
        shadowOf(camera.thread.getLooper()).idle();
        postFrame(camera);

        ShadowSessionNative.State s = NativeHandles.get(session.nativeSession, ShadowSessionNative.State.class);
        // The session streams 640x480, half the 1280-pixel array width, so fx scales from 1000 to
        // 500 and fy from 1010 to 505.
        assertEquals(500.0, s.fx, 1e-9);
        assertEquals(1, s.frameCount);
        // One luma byte per pixel gives 640*480 bytes for the frame.
        assertEquals(640 * 480, s.luma.length);
        ShadowGlViewNative.State v = NativeHandles.get(view.nativeView, ShadowGlViewNative.State.class);
        assertEquals(session.nativeSession, v.session);
        assertEquals(640, v.cameraWidth);
        assertEquals(505.0, v.fy, 1e-9);
        // A sample stamped with the last capture time gets a Snapshot that reports TRACKING.
        FrameSample sample = new FrameSample(s.lastCaptureNs, null);
        session.attachWorld(sample, session.liveExperience);
        assertEquals(TrackingState.TRACKING, ((Snapshot) sample.payload).mode);

        // The landmarker answers on its own thread: no hands, pushed to the session.
        HandSource hands = session.handSource;
        // Polls for up to 500 tries of 10 ms, about 5 s, because the hand result arrives
        // asynchronously.
        for (int i = 0; i < 500 && s.handsTimestampNs == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, hands.resultCount.get());
        assertEquals("GPU", hands.delegateName);
        // The hand result carries the same timestamp as the frame it came from.
        assertEquals(s.lastTimestampNs, s.handsTimestampNs);
        assertEquals(0, s.handCount);

        // The recording starts, one frame is posted, and the recording stops, so the clip holds a
        // header and one frame.
        File clip = new File(app.getFilesDir(), "clip.arclip");
        session.startRecording(clip);
        postFrame(camera);
        session.stopRecording();
        try (BufferedReader in = new BufferedReader(new FileReader(clip))) {
            String header = in.readLine();
            // The first line is a JSON header naming the stream size and camera id, and the second
            // line names the source.
            assertTrue(header, header.contains("\"track\":\"640x480\"") && header.contains("\"camera\":\"0\""));
            assertTrue(in.readLine().startsWith("{\"source\":\"DradaTra 1.0\""));
        }
        // A file longer than one 640x480 luma plane shows that the frame's pixels were written as
        // well as the header lines.
        assertTrue(clip.length() > 640 * 480);

        // The handles are saved before close because close releases them; each must then resolve
        // to nothing.
        long sessionHandle = session.nativeSession;
        long imuHandle = session.imuSource.handle;
        long ring = hands.ringHandle;
        // The view is detached before close, and the view's native state then shows a session of
        // 0.
        view.setSession(null);
        session.close();
        assertNull(NativeHandles.get(sessionHandle, Object.class));
        assertNull(NativeHandles.get(imuHandle, Object.class));
        assertNull(NativeHandles.get(ring, Object.class));
        assertEquals(0, v.session);
        // close also ends the camera and hand threads and drops the reader.
        assertFalse(camera.thread.isAlive());
        assertFalse(hands.thread.isAlive());
        assertNull(camera.reader);
    }

    @Test
    public void sessionRefusals() {
        SessionConfig config = new SessionConfig(false, ScanMode.EXACT, RefreshMode.MANUAL);
        // With no camera added, building the session fails at once.
        assertEquals("no usable camera on this phone", message(() -> new ArSession(app, config)));
        CameraFrames.addCamera(app, null);
        // A camera without LENS_INTRINSIC_CALIBRATION is refused before the native session is
        // made.
        assertEquals("camera 0 reports no intrinsics", message(() -> new ArSession(app, config)));
        // Camera "0" is removed so it can be added again with zero focal lengths.
        shadowOf(app.getSystemService(CameraManager.class)).removeCamera("0");
        CameraFrames.addCamera(app, new float[]{0f, 0f, 640f, 480f, 0f});
        // Zero focal lengths pass the Java checks but fail when the native session is made, and
        // the message includes the stream size.
        assertTrue(message(() -> new ArSession(app, config)).startsWith("the session could not be made: bad intrinsics 640x480"));
    }

    @Test
    public void startWithoutMotionSensorsAndRefusedRecordings() {
        CameraFrames.addCamera(app, new float[]{1000f, 1000f, 640f, 480f, 0f});
        // No motion sensors are added in this test, so start cannot register them.
        ArSession session = new ArSession(app, new SessionConfig(false, ScanMode.FAST, RefreshMode.MANUAL));
        // The logger turns the session's error into a "DradaTra" log line with the "player:
        // session: " prefix.
        session.errorListener = new PlayerSessionLogger(null);
        session.start();
        assertTrue(ShadowLog.getLogsForTag("DradaTra").stream().anyMatch(l -> l.msg.equals("player: session: motion sensors could not be started")));

        File missing = new File(app.getFilesDir(), "no/such/dir/clip.arclip");
        // A path whose folders do not exist fails, and the message starts with the path.
        assertTrue(message(() -> session.startRecording(missing)).startsWith("recording to " + missing + " failed: "));
        File clip = new File(app.getFilesDir(), "clip.arclip");
        session.startRecording(clip);
        // A second start while one recording is running is refused with "already recording".
        assertEquals("recording to " + clip + " failed: already recording", message(() -> session.startRecording(clip)));
        session.close();
        try {
            // After close, startRecording throws IllegalStateException instead of EngineException.
            session.startRecording(clip);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("the session is closed", expected.getMessage());
        }
    }

    @Test
    public void motionSensorsSetTheImuRateAndFeedTheSession() {
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // Sensor min delay is in microseconds: 1,000,000 / 2500 gives the 400 Hz IMU rate set when
        // the session is made.
        shadowOf(gyro).setMinDelay(2500);
        sensors.addSensor(gyro);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        CameraFrames.addCamera(app, new float[]{1000f, 1000f, 640f, 480f, 0f});
        ArSession session = new ArSession(app, new SessionConfig(false, ScanMode.FAST, RefreshMode.MANUAL));
        ShadowSessionNative.State s = NativeHandles.get(session.nativeSession, ShadowSessionNative.State.class);
        assertEquals(400.0, s.imuRate, 1e-9);
        session.start();
        // One gyroscope event reaches the session as one IMU sample.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[]{0f, 0f, 1f}).build());
        assertEquals(1, s.imuSamples);
        session.close();
        // close unregisters every sensor listener.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void probeGivesTheChoosersRig() {
        // The added display's name "Air" is what the probe matches as known glasses.
        int glasses = ShadowDisplayManager.addDisplay("w1920dp-h1080dp", "Air");
        ProbeResult known = ArEngine.probeDevice(app, new DeviceRequest(glasses, 0));
        assertEquals("Air", known.productName);
        assertEquals("plug-in", known.connectionType);
        assertEquals("Air", known.displayMode);
        assertEquals("xreal-air-hid", known.imuLink);
        assertEquals(46.0, known.panelWidth, 0.0);
        assertEquals(2, known.imuType);
        assertEquals("unsupported", known.verdict);
        // The details text lists the scores, here [1.0, 0.0].
        assertTrue(known.details.contains("scores: [1.0, 0.0]"));

        // Without glasses, the probe relies on the back camera, and the verdict drops to
        // "limited".
        CameraFrames.addCamera(app, new float[]{1000f, 1000f, 640f, 480f, 0f});
        ProbeResult none = ArEngine.probeDevice(app, new DeviceRequest(false, -1, false, false, true, false));
        assertEquals("", none.productName);
        assertEquals("none", none.imuLink);
        assertEquals("limited", none.verdict);
        // With no known product, the panel width is 45 rather than the 46 of the matched glasses.
        assertEquals(45.0, none.panelWidth, 0.0);
        assertEquals("no known glasses, clear lenses: back camera, no motion sensors", none.summary);
    }
}
