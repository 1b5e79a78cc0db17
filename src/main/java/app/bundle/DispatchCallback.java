/*
 * Implements a one-argument callback whose behavior depends on the kind given at construction,
 * with the bound target and the argument each cast to the type that case expects. The cases match
 * a project against a reference, render a collection element, store a glasses link result and
 * notify a listener, or post a task to a handler. The rest drain one native frame, hand a
 * per-frame handle to a sink under a read lock, or call a no-argument function.
 */
package app.bundle;

import android.os.Handler;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import project.Project;
import report.GlassesStatus;
import usb.LinkResult;
import app.engine.EngineLoop;
import app.usb.OneNetLink;

import works.ar.arengine.internal.glasses.GlassesLinkNative;

/**
 * Single-argument callback that dispatches by a small integer kind.
 */
public final class DispatchCallback implements Function1 {
    /**
     * Selects the case in invoke; values above 5 fall to the default, which needs the target to be
     * a Function0.
     */
    public final int kind;
    public final Object target;

    public DispatchCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0: {
                Project reference = (Project) target;
                Project candidate = (Project) value;
                Intrinsics.checkNotNullParameter(candidate, "it");
                String candidateKey = candidate.key;
                String referenceKey = reference.key;
                // A non-empty reference key decides alone, and equal keys match. When both keys
                // are empty, name and created must both match. For example, reference key "p1"
                // against candidate "p2" gives false, and a keyed candidate never matches an
                // unkeyed reference.
                if (referenceKey.length() > 0 && Intrinsics.areEqual(candidateKey, referenceKey)) {
                    return true;
                }
                if (referenceKey.length() == 0 && candidateKey.length() == 0 && Intrinsics.areEqual(candidate.name, reference.name)) {
                    return Intrinsics.areEqual(candidate.created, reference.created);
                }
                return false;
            }
            case 1:
                // Compares by identity, so a collection that contains itself prints a marker
                // instead of recursing into its own toString.
                return value == (AbstractCollection) target ? "(this Collection)" : String.valueOf(value);
            case 2: {
                GlassesStatus status = (GlassesStatus) target;
                LinkResult calibration = (LinkResult) value;
                Intrinsics.checkNotNullParameter(calibration, "result");
                // pending is cleared and result stored before the listener runs, so the listener
                // already sees the status as completed.
                status.pending = null;
                status.result = calibration;
                Function1 listener = status.callback;
                if (listener != null) {
                    listener.invoke(calibration);
                }
                return Unit.INSTANCE;
            }
            case 3: {
                Handler handler = (Handler) target;
                Function0 ui_task = (Function0) value;
                Intrinsics.checkNotNullParameter(ui_task, "task");
                // The task is wrapped as a Runnable that runs later on the handler's thread;
                // invoke returns at once.
                handler.post(new TargetRunnable(ui_task, 8));
                return Unit.INSTANCE;
            }
            case 4: {
                OneNetLink link = (OneNetLink) target;
                long pts_us = (Long) value;
                GlassesLinkNative.nativeDrainOne(link.handle, pts_us);
                return Unit.INSTANCE;
            }
            case 5: {
                Slots source = (Slots) target;
                Function1 per_frame_sink = (Function1) value;
                Intrinsics.checkNotNullParameter(per_frame_sink, "body");
                // When isCurrent() is false the sink gets 0 instead of the stored value.
                if (source.isCurrent()) {
                    EngineLoop state = (EngineLoop) source.i;
                    // The read lock is held for the whole sink call, so a writer taking the write
                    // lock cannot change the handle while the sink uses it.
                    ReentrantReadWriteLock.ReadLock lock = ((ReentrantReadWriteLock) state.lock).readLock();
                    lock.lock();
                    try {
                        per_frame_sink.invoke(state.handle);
                    } finally {
                        lock.unlock();
                    }
                } else {
                    per_frame_sink.invoke(0L);
                }
                return Unit.INSTANCE;
            }
            default: {
                Function0 callback = (Function0) target;
                Intrinsics.checkNotNullParameter(value, "it");
                // The argument is only null-checked; the result is whatever the bound function
                // returns.
                return callback.invoke();
            }
        }
    }
}
