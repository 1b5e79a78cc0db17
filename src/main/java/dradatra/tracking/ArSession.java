/*
 * Wraps one native tracking session and the camera, hand and motion-sensor sources that feed it.
 * The constructor picks a camera, reads its intrinsics, derives an IMU rate and creates the native
 * session; start and stop then build and tear down the sources, and close stops any recording,
 * stops the session, releases views and destroys the native handle. Every native call takes the
 * read side of nativeLock and checks that nativeSession is non-zero; only close takes the write
 * side, to zero and destroy the handle. stateLock serializes start, stop, close and the recording
 * calls, and start and startRecording throw once close has run.
 */
package dradatra.tracking;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.Log;
import android.view.Display;

import app.hud.PlayerSessionLogger;

import capture.CameraInfo;
import capture.CameraIntrinsics;
import capture.CameraSource;
import hands.HandSourceTask;
import capture.PoseDefaults;
import capture.WorldParser;

import kotlin.collections.MapsKt;

import frames.FrameSample;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import support.EngineUtils;
import support.RotationUtils;

import kotlin.text.StringsKt;

import works.ar.arengine.ArEngine;
import works.ar.arengine.internal.GlViewNative;
import works.ar.arengine.internal.HandSource;
import works.ar.arengine.internal.ImuSource;
import works.ar.arengine.internal.SessionNative;

public final class ArSession implements AutoCloseable {
    public static final float[] IDENTITY_MATRIX = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};

    /**
     * Receives non-fatal problems as text: a failed IMU start, a recording that ends with an
     * error, and source errors passed on by SourceListener; while null they are only logged or
     * dropped.
     */
    public volatile PlayerSessionLogger errorListener;
    public HandSource handSource;
    public CameraSource cameraSource;
    /**
     * While null, addView skips setFrame and startRecording writes empty sizes and an fps of 0.
     */
    public volatile FrameFormat frameFormat;
    public volatile CameraIntrinsics intrinsics;
    /**
     * Written only under stateLock; it makes repeated start or stop calls do nothing.
     */
    public volatile boolean running;
    /**
     * Once true, start and startRecording throw and addView ignores new views.
     */
    public volatile boolean closed;
    /**
     * Rotation in degrees, used with the camera's sensor orientation to give the hand source its
     * image rotation.
     */
    public volatile int displayRotation;
    /**
     * File of the active recording; set only after the native side accepts the recording, and
     * cleared by stopRecording.
     */
    public File worldUrl;
    public final SessionConfig config;
    public final Context appContext;
    public final Object stateLock;
    /**
     * Read-locked around each use of nativeSession and write-locked only in close, so no native
     * call can run on a handle while it is being destroyed.
     */
    public final ReentrantReadWriteLock nativeLock;
    public final ImuSource imuSource;
    /**
     * Registered TrackingViews; copy-on-write, so stop and close iterate a snapshot even if a view
     * is added meanwhile.
     */
    public final CopyOnWriteArrayList listeners;
    public volatile java.util.Map trackedItems;
    public final ByteBuffer liveAnchors;
    public final CameraInfo cameraInfo;
    /**
     * Native session handle; 0 means there is none or it has been destroyed.
     */
    public volatile long nativeSession;
    public final CopyOnWriteArrayList observers;
    public final ByteBuffer liveExperience;
    /**
     * Kind 0 routes camera errors to errorListener unprefixed.
     */
    public final SourceListener cameraListener;
    /**
     * Kind 1 routes hand data to the native session and prefixes hand errors.
     */
    public final SourceListener handListener;

    public ArSession(Context context, SessionConfig config) {
        try {
            this.config = config;
            this.appContext = context.getApplicationContext();
            this.stateLock = new Object();
            this.nativeLock = new ReentrantReadWriteLock();
            this.imuSource = new ImuSource(this.appContext);
            this.listeners = new CopyOnWriteArrayList<>();
            new LinkedHashMap<>();
            this.trackedItems = MapsKt.emptyMap();
            Pose pose = PoseDefaults.IDENTITY;
            this.liveAnchors = ByteBuffer.allocateDirect(3072).order(ByteOrder.nativeOrder());
            CameraInfo camera = EngineUtils.findCamera(this.appContext);
            // The IMU source is opened before the camera checks, so each failure path closes it
            // before throwing.
            if (camera == null) {
                this.imuSource.close();
                throw new EngineException("no usable camera on this phone", 0);
            }
            this.cameraInfo = camera;
            CameraIntrinsics cameraIntrinsics = EngineUtils.readIntrinsics(this.cameraInfo, this.appContext);
            if (cameraIntrinsics == null) {
                String message = "camera " + this.cameraInfo.id + " reports no intrinsics";
                this.imuSource.close();
                throw new EngineException(message);
            }
            String[] strArr = new String[1];
            // The period is read as microseconds: a period of 5000 gives 1E06 / 5000 = 200 Hz,
            // while 0 or less gives 0, which falls back below.
            int imuPeriod = this.imuSource.readSensorInfo().minDelay;
            double rate;
            if (imuPeriod > 0) {
                rate = 1E06 / imuPeriod;
            } else {
                rate = 0.0;
            }
            Double validRate = rate;
            if (!(rate > 0.0)) {
                validRate = null;
            }
            // 480 Hz is assumed when the IMU reports no usable rate
            double imuRate = validRate != null ? validRate.doubleValue() : 480.0;
            double fx = cameraIntrinsics.fx;
            double fy = cameraIntrinsics.fy;
            double cx = cameraIntrinsics.cx;
            double cy = cameraIntrinsics.cy;
            int w = cameraIntrinsics.width;
            int h = cameraIntrinsics.height;
            int sensorOrientation = this.cameraInfo.sensorOrientation;
            boolean frontFacing = !this.cameraInfo.backFacing;
            boolean handsEnabled = this.config.handsEnabled;
            boolean exactScan = this.config.scanMode == ScanMode.EXACT;
            // strArr is an out slot for the native error text, which the failure message below
            // reports; the last flag is 1 only for RefreshMode.AUTO.
            this.nativeSession = SessionNative.nativeCreate(fx, fy, cx, cy, w, h, sensorOrientation, frontFacing, imuRate, handsEnabled, exactScan, 0, this.config.refreshMode == RefreshMode.AUTO ? 1 : 0, strArr);
            if (this.nativeSession == 0L) {
                this.imuSource.close();
                throw new EngineException("the session could not be made: " + strArr[0]);
            }
            // Binds the IMU source to the new handle so its samples reach this session; close sets
            // it back to 0 before destroying the handle.
            this.imuSource.setSession(this.nativeSession);
            String cameraId = this.cameraInfo.id;
            String fxText = EngineUtils.formatNumber(cameraIntrinsics.fx);
            String cxText = EngineUtils.formatNumber(cameraIntrinsics.cx);
            String cyText = EngineUtils.formatNumber(cameraIntrinsics.cy);
            int trackWidth = cameraIntrinsics.width;
            int trackHeight = cameraIntrinsics.height;
            String imuText = EngineUtils.formatNumber(imuRate);
            Log.i("DradaTra", "session: camera " + cameraId + ", track intrinsics fx " + fxText + " cx " + cxText + " cy " + cyText + " (" + trackWidth + "x" + trackHeight + "), IMU " + imuText + " Hz, hands " + this.config.handsEnabled + " " + this.config.scanMode + ", world " + this.config.refreshMode);
            this.observers = new CopyOnWriteArrayList<>();
            this.liveExperience = ByteBuffer.allocateDirect(24832).order(ByteOrder.nativeOrder());
            this.cameraListener = new SourceListener(this, 0);
            this.handListener = new SourceListener(this, 1);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Registers a view at most once, binds its native view to this session, and hands it the
     * current frame format if one is known. Locks are taken session first, then view; views added
     * after close are ignored.
     */
    public final void addView(TrackingView view) {
        if (!this.closed) {
            if (!this.listeners.contains(view)) {
                this.listeners.add(view);
            }
            ReentrantReadWriteLock.ReadLock readLock = this.nativeLock.readLock();
            readLock.lock();
            try {
                if (this.nativeSession != 0L) {
                    long session = this.nativeSession;
                    ReentrantReadWriteLock.ReadLock viewReadLock = view.nativeLock.readLock();
                    viewReadLock.lock();
                    try {
                        if (view.nativeView != 0L) {
                            GlViewNative.nativeSetSession(view.nativeView, session);
                        }
                    } finally {
                        viewReadLock.unlock();
                    }
                }
            } finally {
                readLock.unlock();
            }
            FrameFormat format = this.frameFormat;
            if (format != null) {
                view.setFrame(format, this.intrinsics);
            }
        }
    }

    /**
     * Only in AUTO refresh mode: the native side fills block with the world state at the frame's
     * timestamp, and the parsed snapshot becomes the frame's payload. If nothing is found or
     * parsing returns null, the payload stays as it was.
     */
    public final void attachWorld(FrameSample frame, ByteBuffer block) {
        if (this.config.refreshMode == RefreshMode.AUTO) {
            ReentrantReadWriteLock.ReadLock readLock = this.nativeLock.readLock();
            readLock.lock();
            int found;
            try {
                if (this.nativeSession != 0L && SessionNative.nativeWorldAt(this.nativeSession, frame.timestamp, block)) {
                    found = 1;
                } else {
                    found = 0;
                }
            } finally {
                readLock.unlock();
            }
            // Parsing runs after the read lock is released, so the native lock is held only for
            // the native call.
            if (found != 0) {
                Snapshot snapshot = WorldParser.parse(block);
                if (snapshot != null) {
                    frame.payload = snapshot;
                }
            }
        }
    }

    /**
     * Keep this formula in step with start. Example: a back camera with orientation 90 and
     * rotation 270 gives (90 − 270) % 360 = −180, then (−180 + 360) % 360 = 180; a front camera
     * gives (90 + 270) % 360 = 0.
     */
    public final void setDisplayRotation(int rotation) {
        this.displayRotation = rotation;
        HandSource source = this.handSource;
        if (source != null) {
            CameraInfo camera = this.cameraInfo;
            int orientation = camera.sensorOrientation;
            // Adding 360 before the second modulo keeps the result in 0..359, since Java's % keeps
            // the sign of a negative left operand.
            source.rotation = ((camera.backFacing ? orientation - rotation : orientation + rotation) % 360 + 360) % 360;
        }
    }

    @Override
    public final void close() {
        // Runs once: the first call tears down in order, recording first, then sources, then
        // views, then IMU, then the native handle; later calls do nothing.
        synchronized (this.stateLock) {
            if (!this.closed) {
                stopRecording();
                stop();
                this.closed = true;
                Iterator iterator = this.observers.iterator();
                if (!iterator.hasNext()) {
                    this.observers.clear();
                    Iterator viewIterator = this.listeners.iterator();
                    while (viewIterator.hasNext()) {
                        ((TrackingView) viewIterator.next()).release();
                    }
                    this.listeners.clear();
                    // The IMU is detached from the handle before the handle is destroyed, so it
                    // stops passing the old handle on.
                    this.imuSource.setSession(0L);
                    this.imuSource.close();
                    ReentrantReadWriteLock lock = this.nativeLock;
                    ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
                    int writeHoldCount = lock.getWriteHoldCount();
                    int i = 0;
                    // When this thread already holds the write lock it is reentrant, so there is
                    // nothing to give up; otherwise its own read holds would block the write lock
                    // forever, since read locks cannot be upgraded.
                    int readHoldCount = writeHoldCount == 0 ? lock.getReadHoldCount() : 0;
                    // read holds of this thread are released so the write lock can be taken
                    for (int i2 = 0; i2 < readHoldCount; i2++) {
                        readLock.unlock();
                    }
                    ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
                    // Waits until every other thread has left its read-locked native call.
                    writeLock.lock();
                    try {
                        long session = this.nativeSession;
                        // Zeroed before nativeDestroy, so any reader that gets in afterwards sees
                        // 0 and skips its native call.
                        this.nativeSession = 0L;
                        if (session != 0L) {
                            SessionNative.nativeDestroy(session);
                        }
                    } finally {
                        // The read holds are taken back before the write lock is released, which
                        // ReentrantReadWriteLock allows as a downgrade, so callers find the same
                        // hold count they had.
                        for (; i < readHoldCount; i++) {
                            readLock.lock();
                        }
                        writeLock.unlock();
                    }
                    return;
                }
                // entries of this list can never be of the expected type, so any entry fails here
                if (iterator.next() == null) {
                    throw null;
                }
                throw new ClassCastException();
            }
        }
    }

    /**
     * Clears running first, then stops the camera, closes the hand source, stops the IMU, stops
     * the native session and clears each view's frames. The source fields are nulled so that the
     * next start builds fresh sources.
     */
    public final void stop() {
        synchronized (this.stateLock) {
            if (this.running) {
                this.running = false;
                CameraSource source = this.cameraSource;
                if (source != null) {
                    source.stop();
                }
                this.cameraSource = null;
                HandSource hands = this.handSource;
                if (hands != null) {
                    hands.close();
                }
                this.handSource = null;
                long imuHandle = this.imuSource.handle;
                if (imuHandle != 0L) {
                    ImuSource.stop(imuHandle);
                }
                ReentrantReadWriteLock.ReadLock readLock = this.nativeLock.readLock();
                readLock.lock();
                try {
                    if (this.nativeSession != 0L) {
                        SessionNative.nativeStop(this.nativeSession);
                    }
                } finally {
                    readLock.unlock();
                }
                Iterator iterator = this.listeners.iterator();
                while (iterator.hasNext()) {
                    TrackingView view = (TrackingView) iterator.next();
                    ReentrantReadWriteLock.ReadLock viewLock = view.nativeLock.readLock();
                    viewLock.lock();
                    try {
                        if (view.nativeView != 0L) {
                            GlViewNative.nativeClearFrames(view.nativeView);
                        }
                    } finally {
                        viewLock.unlock();
                    }
                }
            }
        }
    }

    public final void start() {
        synchronized (this.stateLock) {
            if (this.closed) {
                throw new IllegalStateException("the session is closed");
            }
            if (!this.running) {
                this.running = true;
                // The native session is started before any source, so it is running when the first
                // IMU, hand or camera data arrives.
                SessionNative.nativeStart(this.nativeSession);
                long imuHandle = this.imuSource.handle;
                // A missing handle or a failed IMU start is reported through errorListener but
                // does not stop start; the session keeps running without motion data.
                if (imuHandle == 0L || !ImuSource.start(imuHandle)) {
                    PlayerSessionLogger playerSessionLogger = this.errorListener;
                    if (playerSessionLogger != null) {
                        playerSessionLogger.onSessionMessage("motion sensors could not be started");
                    }
                }
                DisplayManager displayManager = this.appContext.getSystemService(DisplayManager.class);
                Display display;
                if (displayManager != null) {
                    // Display id 0 is Display.DEFAULT_DISPLAY; without a DisplayManager or
                    // display, rotation 0 is used.
                    display = displayManager.getDisplay(0);
                } else {
                    display = null;
                }
                int viewFlags = TrackingView.DEFAULT_FLAGS;
                this.displayRotation = RotationUtils.toDegrees(display != null ? display.getRotation() : 0);
                if (this.config.handsEnabled) {
                    HandSource source = new HandSource(this.appContext, this.handListener);
                    CameraInfo camera = this.cameraInfo;
                    int orientation = camera.sensorOrientation;
                    boolean backFacing = camera.backFacing;
                    int rotation = this.displayRotation;
                    // The rotation is set before the start task is posted, so the source has the
                    // right orientation from its first image.
                    source.rotation = ((backFacing ? orientation - rotation : orientation + rotation) % 360 + 360) % 360;
                    source.handler.post(new HandSourceTask(source, 0));
                    this.handSource = source;
                }
                // The camera starts last and is kept only after start returns.
                CameraSource source = new CameraSource(this.appContext, this.cameraListener);
                source.start();
                this.cameraSource = source;
            }
        }
    }

    /**
     * Starts a native recording to file with two JSON metadata strings, under stateLock. A
     * non-null native result is an error and throws EngineException; worldUrl is set only on
     * success, so stopRecording acts only on recordings that really began.
     */
    public final void startRecording(File file) {
        try {
            synchronized (this.stateLock) {
                if (this.closed) {
                    throw new IllegalStateException("the session is closed");
                }
                FrameFormat format = this.frameFormat;
                Locale locale = Locale.ROOT;
                String display = "";
                String track = format != null ? format.trackWidth + "x" + format.trackHeight : display;
                if (format != null) {
                    display = format.displayWidth + "x" + format.displayHeight;
                }
                int fps = format != null ? format.fps : 0;
                String cameraId = this.cameraInfo.id;
                // Example: a 640x480 track, a 1920x1080 display and 30 fps on camera "0" give
                // {"track":"640x480","display":"1920x1080","fps":30,"camera":"0","encoding":"raw
                // grey"}.
                String trackInfo = String.format(locale, "{\"track\":\"%s\",\"display\":\"%s\",\"fps\":%d,\"camera\":\"%s\",\"encoding\":\"%s\"}", Arrays.copyOf(new Object[]{track, display, Integer.valueOf(fps), cameraId, "raw grey"}, 5));
                ArEngine engine = ArEngine.INSTANCE;
                String manufacturer = Build.MANUFACTURER;
                // Double quotes are removed from the manufacturer and model so they cannot end the
                // JSON string values early.
                String cleanManufacturer = StringsKt.replace(manufacturer, "\"", "", false);
                String model = Build.MODEL;
                String sourceInfo = String.format(locale, "{\"source\":\"DradaTra %s\",\"phone\":\"%s %s\",\"sdk\":%d}", Arrays.copyOf(new Object[]{engine.getVersion(), cleanManufacturer, StringsKt.replace(model, "\"", "", false), Integer.valueOf(Build.VERSION.SDK_INT)}, 4));
                ReentrantReadWriteLock.ReadLock readLock = this.nativeLock.readLock();
                readLock.lock();
                String nativeStartRecording;
                try {
                    long session = this.nativeSession;
                    String absolutePath = file.getAbsolutePath();
                    nativeStartRecording = SessionNative.nativeStartRecording(session, absolutePath, trackInfo, sourceInfo, 0);
                } finally {
                    readLock.unlock();
                }
                if (nativeStartRecording != null) {
                    throw new EngineException("recording to " + file + " failed: " + nativeStartRecording);
                }
                this.worldUrl = file;
                Log.i("DradaTra", "session: recording to " + file);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public final void stopRecording() {
        synchronized (this.stateLock) {
            File file = this.worldUrl;
            if (file != null) {
                String error = null;
                // Cleared before the native call, so a second call does nothing even if stopping
                // fails.
                this.worldUrl = null;
                ReentrantReadWriteLock.ReadLock readLock = this.nativeLock.readLock();
                readLock.lock();
                try {
                    if (this.nativeSession != 0L) {
                        error = SessionNative.nativeStopRecording(this.nativeSession);
                    }
                } finally {
                    readLock.unlock();
                }
                // A stop error is reported, not thrown, so close can still go on with its
                // teardown.
                if (error != null) {
                    PlayerSessionLogger playerSessionLogger = this.errorListener;
                    if (playerSessionLogger != null) {
                        playerSessionLogger.onSessionMessage("recording to " + file + ": " + error);
                    }
                }
                // File.length gives 0 for a file that does not exist.
                long length = file.length();
                Log.i("DradaTra", "session: recording to " + file + " ended (" + length + " bytes)");
            }
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so the original throwable
        // propagates unchanged; the RuntimeException return type lets callers write throw
        // rethrow(th).
        throw (T) thrown;
    }
}
