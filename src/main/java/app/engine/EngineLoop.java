/*
 * Serialises access to one native glasses engine. Calls run under a shared read lock and may
 * overlap. close waits for them under the exclusive write lock, then stops pacing, destroys the
 * handle and sets it to 0.
 */
package app.engine;

import android.view.Surface;

import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.LongConsumer;

import works.ar.arengine.internal.GlassesNative;

/**
 * Owns one glasses engine handle. Every call holds the read lock and is skipped once the handle
 * is 0; close takes the write lock, so no call runs on a destroyed handle.
 */
public final class EngineLoop {
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public long handle;

    public EngineLoop(long handle) {
        this.handle = handle;
    }

    /** Runs body with the live handle under the read lock; nothing once closed. */
    public void run(LongConsumer body) {
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();
        // Readers never change handle, so many can run at once; only close writes it.
        try {
            if (handle != 0) {
                body.accept(handle);
            }
        } finally {
            readLock.unlock();
        }
    }

    public void setSurface(Surface surface) {
        run(h -> {
            GlassesNative.setSurface(h, surface);
            // Losing the surface also stops frame pacing; pacing starts again only through
            // startPacing in setRefreshRate.
            if (surface == null) {
                GlassesNative.stopPacing(h);
            }
        });
    }

    public void setPan(float x, float y) {
        run(h -> GlassesNative.pointer(h, x, y));
    }

    public void setStereo(boolean sideBySide, double spacing, double offset) {
        run(h -> GlassesNative.setLayout(h, sideBySide, spacing, offset));
    }

    /** 1 = HEAD (the scene follows the head link), 0 = WINDOW. */
    public void setAudioRoute(int mode) {
        // This native call takes the mode first and the handle second, unlike the other calls
        // here.
        run(h -> GlassesNative.setMode(mode, h));
    }

    public void setRefreshRate(float hz) {
        run(h -> GlassesNative.startPacing(h, hz));
    }

    /** "Restart". */
    public void center() {
        run(GlassesNative::restart);
    }

    /** "Place again". */
    public void recenter() {
        run(GlassesNative::replace);
    }

    /** "Recentre". */
    public void reset() {
        run(GlassesNative::recentre);
    }

    /** "Select". */
    public void trigger() {
        run(h -> GlassesNative.select(h, true));
    }

    public void close() {
        ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            // A second close finds 0 and does nothing; pacing is stopped before the handle is
            // destroyed.
            if (handle != 0) {
                GlassesNative.stopPacing(handle);
                GlassesNative.destroy(handle);
                handle = 0;
            }
        } finally {
            writeLock.unlock();
        }
    }
}
