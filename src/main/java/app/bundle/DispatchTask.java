/*
 * Evaluates a no-argument callback chosen by the kind given at construction, using the bound
 * source. It can report an import's cancellation flag, or run a loader and publish its value. It
 * can build a glasses status report from a device probe, USB presence and stored calibration. It
 * can also call a plain function, or run background work and pass the result to a post callback.
 */
package app.bundle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.LinkedHashMap;

import dradatra.tracking.DeviceRequest;
import dradatra.tracking.ProbeResult;
import glasses.Calibration;
import glasses.LoadResult;
import glasses.LoadTask;
import glasses.LoadedState;
import glasses.LoadedValue;
import glasses.NoResult;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import report.BackgroundCall;
import report.GlassesStatus;
import app.hud.LineupState;
import app.usb.UsbLinks;
import runnables.DeferredCall;

import works.ar.arengine.ArEngine;
import works.ar.arengine.app.importer.ImportActivity;

/** No-argument callback that dispatches by a small integer kind. */
public final class DispatchTask implements Function0 {
    public final Object source;
    public final int kind;

    /**
     * Fixes kind to 2, so invoke builds the status report from this context.
     */
    public DispatchTask(GlassesStatus status, Context context) {
        this.kind = 2;
        this.source = context;
    }

    public DispatchTask(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override public final Object invoke() {
        switch (kind) {
            case 0:
                return Boolean.valueOf(((ImportActivity) source).cancelled.get());
            case 1: {
                LoadTask render_job = (LoadTask) source;
                LoadResult result;
                try {
                    // The single loader result serves both as the published LoadedValue and as
                    // this job's LoadResult. A throw from the loader or from either cast goes to
                    // errorSink and leaves NoResult as the job's result.
                    Object qualityTiersResult = render_job.loader.invoke();
                    LoadedValue value = (LoadedValue) qualityTiersResult;
                    LoadedState state = LoadedState.INSTANCE;
                    boolean enabled = render_job.enabled;
                    // enabled and value are written together under the singleton's monitor, so
                    // readers that lock the same object never see one updated without the other.
                    synchronized (state) {
                        state.enabled = enabled;
                        state.value = value;
                    }
                    result = (LoadResult) qualityTiersResult;
                } catch (Throwable th) {
                    render_job.errorSink.invoke(th);
                    result = NoResult.INSTANCE;
                }
                render_job.result = result;
                return Unit.INSTANCE;
            }
            case 2: {
                Context context = (Context) source;
                Intrinsics.checkNotNull(context);
                String fallbackModel = "";
                ProbeResult deviceProbe;
                try {
                    // clearLenses defaults to false when the preference was never written.
                    boolean clearLenses = context.getApplicationContext().getSharedPreferences("dradatra_glasses", Context.MODE_PRIVATE)
                            .getBoolean("clearLenses", false);
                    deviceProbe = ArEngine.probeDevice(
                            context,
                            new DeviceRequest(false, -1, false, false, clearLenses, false));
                } catch (RuntimeException e) {
                    Log.e("DradaTra", "probe: failed: " + e);
                    deviceProbe = new ProbeResult("{}", "{}", "");
                }
                boolean usbPresent;
                try {
                    // USB counts as present only when find returns a link; an error while looking
                    // counts as absent.
                    usbPresent = UsbLinks.find(context, null) != null;
                } catch (RuntimeException e) {
                    Log.w("DradaTra", "report: the USB devices could not be looked at: " + e);
                    usbPresent = false;
                }
                SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("dradatra_glasses", Context.MODE_PRIVATE);
                LineupState store = new LineupState(new LineupState(sharedPreferences, 8), 9);
                String model = Build.MODEL;
                // Calibration is looked up per device model, using fallbackModel when Build.MODEL
                // is null.
                Calibration calibration = store.load(model != null ? model : fallbackModel);
                LinkedHashMap calibrationMap;
                if (calibration != null) {
                    // The seven calibration values are copied into an insertion-ordered map, so
                    // the report lists them from offsetX to fovVDeg; with no stored calibration
                    // the map stays null.
                    Pair[] pairs = new Pair[]{new Pair("offsetX", calibration.offsetX), new Pair("offsetY", calibration.offsetY), new Pair("offsetZ", calibration.offsetZ), new Pair("yawDeg", calibration.yawDeg), new Pair("pitchDeg", calibration.pitchDeg), new Pair("rollDeg", calibration.rollDeg), new Pair("fovVDeg", calibration.fovVDeg)};
                    calibrationMap = new LinkedHashMap<>(MapsKt.mapCapacity(7));
                    MapsKt.toMap(pairs, calibrationMap);
                } else {
                    calibrationMap = null;
                }
                return GlassesStatus.buildReport(deviceProbe, usbPresent, null, calibrationMap);
            }
            case 3:
                ((Function0) source).invoke();
                return Unit.INSTANCE;
            default: {
                BackgroundCall render_task = (BackgroundCall) source;
                // work runs on the calling thread; its value is wrapped together with this call
                // and handed to post.
                Object value = render_task.work.invoke();
                render_task.post.invoke(new DeferredCall(
                    render_task,
                    value,
                    4));
                return Unit.INSTANCE;
            }
        }
    }
}
