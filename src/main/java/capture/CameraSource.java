/*
 * Feeds camera frames into the AR session. start spins up a camera HandlerThread, reads the
 * intrinsics and the highest AE frame rate, and opens the camera. Every later callback, from
 * onOpened through the capture-session callbacks to onImageAvailable, runs on that thread.
 * onOpened builds an ImageReader at the intrinsics size and starts a repeating preview request
 * into it, and each image then goes to the native session and, through offer, into the hand source
 * as an RGBA frame. stop quits the thread and closes the session, the device and the reader.
 */
package capture;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;

import dradatra.tracking.ArSession;
import dradatra.tracking.FrameFormat;
import dradatra.tracking.SourceListener;
import dradatra.tracking.TrackingView;

import hands.HandFrame;

import support.EngineUtils;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import works.ar.arengine.internal.HandSource;
import works.ar.arengine.internal.SessionNative;

/**
 * Streams the session's camera (Camera2, YUV_420_888 at the tracking size) on its own thread into
 * the native session, and offers each frame to the session's hand source.
 */
public final class CameraSource extends CameraDevice.StateCallback implements ImageReader.OnImageAvailableListener {
    public final Context context;
    public final SourceListener listener;
    public HandlerThread thread;
    public Handler handler;
    public CameraIntrinsics intrinsics;
    public int fps;
    public volatile CameraDevice device;
    public volatile CameraCaptureSession captureSession;
    public volatile ImageReader reader;

    public CameraSource(Context context, SourceListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public final void start() {
        // The listener's session must already carry its cameraInfo, because the camera id comes
        // from there.
        ArSession session = this.listener.session;
        String id = session.cameraInfo.id;
        this.thread = new HandlerThread("DradaTraCamera");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
        CameraManager manager = this.context.getSystemService(CameraManager.class);
        try {
            CameraCharacteristics chars = manager.getCameraCharacteristics(id);
            this.intrinsics = EngineUtils.readIntrinsics(chars);
            // fps ends as the largest upper bound among the AE ranges: for [15,30] and [7,60] it
            // is 60. With no ranges it stays 0.
            Range<Integer>[] ranges = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            if (ranges != null) {
                for (Range<Integer> range : ranges) {
                    this.fps = Math.max(this.fps, range.getUpper());
                }
            }
            // intrinsics is set before openCamera, so onOpened can rely on it.
            manager.openCamera(id, this, this.handler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            this.listener.onError("camera " + id + " could not be opened: " + e.getMessage());
        }
    }

    @Override
    public final void onOpened(CameraDevice camera) {
        this.device = camera;
        CameraIntrinsics k = this.intrinsics;
        // At most three images are held. acquireLatestImage below skips older queued images, and
        // each image must be closed or the reader stops delivering.
        ImageReader imageReader = ImageReader.newInstance(k.width, k.height, ImageFormat.YUV_420_888, 3);
        imageReader.setOnImageAvailableListener(this, this.handler);
        this.reader = imageReader;
        try {
            camera.createCaptureSession(Collections.singletonList(imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    CameraSource.this.captureSession = captureSession;
                    try {
                        CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        request.addTarget(imageReader.getSurface());
                        // No capture callback is given, so frames are picked up only through the
                        // reader listener.
                        captureSession.setRepeatingRequest(request.build(), null, CameraSource.this.handler);
                        SourceListener.logCameraInfo("streaming camera " + camera.getId() + " at " + k.width + "x" + k.height);
                    } catch (CameraAccessException | IllegalStateException e) {
                        CameraSource.this.listener.onError("camera " + camera.getId() + " could not stream: " + e.getMessage());
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                    CameraSource.this.listener.onError("camera " + camera.getId() + " could not be configured");
                }
            }, this.handler);
        } catch (CameraAccessException | IllegalStateException e) {
            this.listener.onError("camera " + camera.getId() + " could not stream: " + e.getMessage());
        }
    }

    @Override
    public final void onDisconnected(CameraDevice camera) {
        // Both failure paths close the device and report through the listener. The fields stay set
        // until stop.
        camera.close();
        this.listener.onError("camera " + camera.getId() + " was disconnected");
    }

    @Override
    public final void onError(CameraDevice camera, int error) {
        camera.close();
        this.listener.onError("camera " + camera.getId() + " failed with error " + error);
    }

    /**
     * The first frame gives the session its format and intrinsics and the views their camera. Each
     * frame then goes to the native session under its read lock, and to the hand source.
     */
    @Override
    public final void onImageAvailable(ImageReader imageReader) {
        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            ArSession session = this.listener.session;
            int w = image.getWidth();
            int h = image.getHeight();
            long ts = image.getTimestamp();
            // Only the first frame sets the session's format: tracking and display size are both
            // the image size, and fps is the value found in start. Every listener of the session
            // is cast to TrackingView, so only views may be registered there.
            if (session.frameFormat == null) {
                session.intrinsics = this.intrinsics;
                session.frameFormat = new FrameFormat(w, h, w, h, this.fps);
                for (Object view : session.listeners) {
                    ((TrackingView) view).setFrame(session.frameFormat, this.intrinsics);
                }
            }
            Image.Plane[] planes = image.getPlanes();
            Image.Plane y = planes[0];
            Image.Plane u = planes[1];
            Image.Plane v = planes[2];
            // The zero test and the native call run under one read lock of the session's
            // nativeLock, so a holder of the write lock cannot change nativeSession between them.
            ReentrantReadWriteLock.ReadLock readLock = session.nativeLock.readLock();
            readLock.lock();
            try {
                if (session.nativeSession != 0L) {
                    // Y, U and V are passed as the reader's own buffers with their row and pixel
                    // strides, and the image timestamp is passed twice.
                    SessionNative.nativeOnCameraFrame(session.nativeSession, y.getBuffer(), y.getRowStride(), y.getPixelStride(), u.getBuffer(), u.getRowStride(), u.getPixelStride(), v.getBuffer(), v.getRowStride(), v.getPixelStride(), w, h, null, 0, 0, null, 0, 0, null, 0, 0, w / 2, h / 2, ts, 0L, 0L, ts, 0);
                }
            } finally {
                readLock.unlock();
            }
            // handSource is checked on every frame, so frames reach the hand source only while it
            // is set.
            HandSource hands = session.handSource;
            if (hands != null) {
                offer(hands, planes, w, h, ts);
            }
        } finally {
            // Closing in finally returns the buffer to the reader even when a native or conversion
            // call throws.
            image.close();
        }
    }

    /** Converts the frame to RGBA in a spare HandFrame and makes it the pending one. */
    public final void offer(HandSource hands, Image.Plane[] planes, int w, int h, long ts) {
        // offeredCount counts every call and convertedCount only successful conversions, so their
        // gap is the frames turned away by rgbaFactor or convert.
        hands.offeredCount.incrementAndGet();
        int[] size = hands.scratchInts;
        // On true, size[1] and size[2] hold the RGBA width and height used below.
        if (!HandSource.rgbaFactor(w, h, size)) {
            return;
        }
        HandFrame frame;
        synchronized (hands.frameQueue) {
            frame = (HandFrame) hands.frameQueue.removeFirstOrNull();
        }
        // A recycled frame is reused only if its buffer is exactly this size: 320x240 needs 307200
        // bytes. Otherwise a new direct buffer is made and the taken frame is left behind.
        int bytes = size[1] * size[2] * 4;
        if (frame == null || frame.pixels.capacity() != bytes) {
            frame = new HandFrame();
            frame.pixels = ByteBuffer.allocateDirect(bytes);
        }
        Image.Plane y = planes[0];
        Image.Plane u = planes[1];
        Image.Plane v = planes[2];
        if (!HandSource.convert(y.getBuffer(), y.getRowStride(), u.getBuffer(), v.getBuffer(), u.getRowStride(), u.getPixelStride(), v.getRowStride(), v.getPixelStride(), w, h, frame.pixels, 0)) {
            return;
        }
        hands.convertedCount.incrementAndGet();
        frame.width = size[1];
        frame.height = size[2];
        frame.landmarkWidth = size[1];
        frame.landmarkHeight = size[2];
        frame.sourceWidth = w;
        frame.sourceHeight = h;
        frame.rotationDegrees = hands.rotation;
        frame.timestampNanos = ts;
        HandFrame replaced;
        // Under the lock of frameSlots.g the new frame replaces frameSlots.h. A frame still found
        // there is counted as dropped and recycled.
        synchronized (hands.frameSlots.g) {
            replaced = (HandFrame) hands.frameSlots.h;
            hands.frameSlots.h = frame;
        }
        if (replaced != null) {
            hands.droppedCount.incrementAndGet();
            hands.recycleFrame(replaced);
        }
        // One submitNext is posted on the hand source's own handler for every converted frame.
        hands.handler.post(hands::submitNext);
    }

    /** Ends the stream: quits the camera thread, then closes the session, the camera and the reader. */
    public final void stop() {
        HandlerThread cameraThread = this.thread;
        // Calling stop before start does nothing.
        if (cameraThread == null) {
            return;
        }
        // quitSafely lets messages already due still run. The join then waits up to 2 s for the
        // thread to end, so normally no camera callback is still running while the objects below
        // are closed.
        cameraThread.quitSafely();
        try {
            cameraThread.join(2000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        CameraCaptureSession cs = this.captureSession;
        if (cs != null) {
            cs.close();
        }
        CameraDevice camera = this.device;
        if (camera != null) {
            camera.close();
        }
        ImageReader imageReader = this.reader;
        if (imageReader != null) {
            imageReader.close();
        }
        // Clearing the fields keeps a later stop from closing these objects again.
        this.captureSession = null;
        this.device = null;
        this.reader = null;
    }
}
