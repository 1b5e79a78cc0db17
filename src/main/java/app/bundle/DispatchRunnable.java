/*
 * Runs one of several deferred actions chosen by the kind given at construction, with owner and
 * payload cast to the types that case needs. It can finish an import by opening the player or
 * reporting the failure, or attach a back-invoker observer to an activity lifecycle. It can
 * deliver a font, a bitmap or a link result to a callback, or show a camera error. The remaining
 * cases drive a serial executor, release a batch, tear down a hand source and release a latch, or
 * hand a new surface to a renderer.
 */
package app.bundle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Surface;

import androidx.activity.BackInvokerObserver;
import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;

import com.qode.dradatra.R;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import dradatra.tracking.SurfaceHost;
import dradatra.tracking.SurfaceRenderer;
import batch.BatchQueue;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import result.ImportResult;
import usb.LinkResult;

import works.ar.arengine.app.importer.ImportActivity;
import works.ar.arengine.app.player.PlayerActivity;
import works.ar.arengine.internal.HandSource;

/** Runnable that dispatches by a small integer kind. */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the case in run; any value above 8 takes the default, which needs a SurfaceHost
     * owner and a Surface payload.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;

    public DispatchRunnable(Object owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                ImportActivity activity = (ImportActivity) owner;
                ImportResult importResult = (ImportResult) payload;
                // Results that arrive after the activity has started finishing or was destroyed
                // are dropped, so no activity is launched and no failure is shown from a closed
                // screen.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (importResult instanceof ImportOk) {
                        String projectId = ((ImportOk) importResult).project.id;
                        // The player receives the project id as the "project" extra; the importer
                        // then finishes, so going back does not return to it.
                        Intent intent = new Intent(activity, PlayerActivity.class).putExtra("project", projectId);
                        Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
                        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        activity.finish();
                    } else {
                        // ImportResult is treated here as having exactly two subtypes; any other
                        // subtype throws NoWhenBranchMatchedException.
                        if (!(importResult instanceof ImportFailed)) {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                        ImportFailed failed = (ImportFailed) importResult;
                        ImportError error = failed.error;
                        // A cancelled import closes silently; every other error is shown together
                        // with its detail text.
                        if (error != ImportError.CANCELLED) {
                            activity.showFailure(error, null, failed.detail);
                        } else {
                            activity.finish();
                        }
                    }
                }
                return;
            }
            case 1: {
                ComponentActivity activity = (AppCompatActivity) owner;
                OnBackPressedDispatcher dispatcher = (OnBackPressedDispatcher) payload;
                // The observer is added to this activity's own lifecycle registry, so it receives
                // that activity's lifecycle events.
                activity.mLifecycleRegistry.addObserver(new BackInvokerObserver(dispatcher, activity));
                return;
            }
            case 2:
                ((ResourcesCompat.FontCallback) owner).onFontRetrieved((Typeface) payload);
                return;
            case 3: {
                PlayerActivity activity = (PlayerActivity) owner;
                String detail = (String) payload;
                String string = activity.getString(R.string.error_camera_failed);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                PlayerActivity.showMessage(activity, R.string.error_title, string, detail, false, true, 24);
                return;
            }
            case 4: {
                AppCompatDelegate.SerialExecutor executor = (AppCompatDelegate.SerialExecutor) owner;
                Runnable runnable = (Runnable) payload;
                try {
                    // scheduleNext runs in finally, so the executor moves on to its next queued
                    // task even when this one throws; the exception still propagates.
                    runnable.run();
                } finally {
                    executor.scheduleNext();
                }
                return;
            }
            case 5:
                ((Function1) owner).invoke((Bitmap) payload);
                return;
            case 6: {
                BatchQueue queue = (BatchQueue) owner;
                List list = (List) payload;
                // The entries are released first and only then removed from the pending
                // collection.
                BatchQueue.release(list);
                queue.pending.removeAll(list);
                return;
            }
            case 7: {
                HandSource source = (HandSource) owner;
                CountDownLatch latch = (CountDownLatch) payload;
                // The latch is released only after tearDown returns, so a waiting thread resumes
                // after tearDown has finished; if tearDown throws, the latch is never counted
                // down.
                source.tearDown();
                latch.countDown();
                return;
            }
            case 8:
                ((Function1) owner).invoke((LinkResult) payload);
                return;
            default: {
                SurfaceHost host = (SurfaceHost) owner;
                Surface surface = (Surface) payload;
                SurfaceRenderer renderer = host.renderer;
                if (renderer != null) {
                    // A null surface throws here; when there is no renderer, the surface is
                    // ignored.
                    Intrinsics.checkNotNull(surface);
                    renderer.surface = surface;
                    // The new surface is stored, then rebound, and one frame is rendered, in that
                    // order so the frame draws into the new surface.
                    renderer.rebind();
                    renderer.render();
                }
                return;
            }
        }
    }
}
