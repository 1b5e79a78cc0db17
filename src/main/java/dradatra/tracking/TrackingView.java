/*
 * Owns the native GL view handle, created in the constructor, and the renderer that draws with it.
 * Surface callbacks resize, attach and detach the native view, while setSession and release change
 * which native session it draws, passing 0 to unbind. Every native call goes through withNative.
 * onDetachedFromWindow destroys the handle, and after that all such calls do nothing.
 */
package dradatra.tracking;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.view.Display;
import android.view.SurfaceHolder;

import capture.CameraIntrinsics;

import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.LongConsumer;

import support.RotationUtils;

import works.ar.arengine.internal.GlViewNative;

/**
 * The player's camera view: one native GL view, bound to at most one ArSession. Native calls test
 * nativeView for zero under nativeLock's read lock; the handle is zeroed and destroyed under the
 * write lock when the view leaves its window.
 */
public final class TrackingView extends SurfaceHost {
    public static final int DEFAULT_FLAGS = 0;

    public final ReentrantReadWriteLock nativeLock = new ReentrantReadWriteLock();
    public volatile long nativeView;
    public volatile ArSession session;

    public TrackingView(Context context) {
        super(context);
        this.nativeView = GlViewNative.nativeCreate();
        this.renderer = new SurfaceRenderer(this);
    }

    public final long getNativeHandle() {
        return this.nativeView;
    }

    /** Leaves the old session, if any, and joins the new one; null only leaves. */
    public final void setSession(ArSession s) {
        ArSession old = this.session;
        if (old != null) {
            old.listeners.remove(this);
            // The old session is unbound with handle 0 before the new session's addView runs.
            bindSession(0L);
        }
        this.session = s;
        if (s != null) {
            s.addView(this);
        }
    }

    /** Called by a closing session: the view keeps its native handle and can join a new session. */
    public final void release() {
        // Unlike setSession, this does not remove the view from the session's listeners.
        bindSession(0L);
        this.session = null;
    }

    public final void setFrame(FrameFormat format, CameraIntrinsics intrinsics) {
        ArSession s = this.session;
        // With no session, the back lens is reported.
        boolean front = s != null && !s.cameraInfo.backFacing;
        withNative(handle -> GlViewNative.nativeSetCamera(handle, front ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK, front, format.trackWidth, format.trackHeight, intrinsics.fx, intrinsics.fy, intrinsics.cx, intrinsics.cy));
    }

    /** Runs call with the native handle under the read lock, unless the handle is gone. */
    final void withNative(LongConsumer call) {
        ReentrantReadWriteLock.ReadLock readLock = this.nativeLock.readLock();
        readLock.lock();
        try {
            // The read lock is held across both the test and the call, so the write lock in
            // onDetachedFromWindow waits for calls already running and nativeDestroy never
            // overlaps one.
            if (this.nativeView != 0L) {
                call.accept(this.nativeView);
            }
        } finally {
            readLock.unlock();
        }
    }

    private void bindSession(long sessionHandle) {
        withNative(handle -> GlViewNative.nativeSetSession(handle, sessionHandle));
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Display display = getDisplay();
        // A view that is not on a display uses rotation 0.
        int rotation = RotationUtils.toDegrees(display != null ? display.getRotation() : 0);
        withNative(handle -> GlViewNative.nativeResize(handle, width, height, rotation));
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing surface first stops the render loop from posting another frame before the
        // detach.
        this.renderer.surface = null;
        withNative(GlViewNative::nativeDetach);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ReentrantReadWriteLock.WriteLock writeLock = this.nativeLock.writeLock();
        writeLock.lock();
        try {
            long handle = this.nativeView;
            // Zeroing the handle under the write lock makes every later withNative skip its call.
            this.nativeView = 0L;
            if (handle != 0L) {
                GlViewNative.nativeDestroy(handle);
            }
        } finally {
            writeLock.unlock();
        }
    }
}
