/*
 * Wraps a native IMU source created from the app's package name, exposes start and stop on a raw
 * handle, and parses the native sensor report into a SensorInfo. The static initializer loads the
 * native library before any native call runs. setSession and close check the handle, so both do
 * nothing after close, while readSensorInfo passes the handle unchecked.
 */
package works.ar.arengine.internal;

import android.content.Context;

import sensor.SensorInfo;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

/** Owns a native IMU source; {@link #handle} is 0 once closed. */
public final class ImuSource implements AutoCloseable {

    private static final native long nativeCreate(String packageName);
    private static final native boolean nativeStart(long handle);
    private static final native void nativeStop(long handle);
    private static final native String nativeSensorInfo(long sessionHandle, int deviceRotation);
    private static final native void nativeDestroy(long handle);
    private static final native void nativeSetSession(long handle, long sessionHandle);

    public long handle;

    public ImuSource(Context context) {
        this.handle = nativeCreate(context.getPackageName());
    }

    public static final boolean start(long handle) {
        return nativeStart(handle);
    }

    public static final void stop(long handle) {
        nativeStop(handle);
    }

    /** Parses the native '|'-separated sensor report; unparsable numbers read as 0. */
    public final SensorInfo readSensorInfo() {
        // Splits on '|' with no limit: for 1|0|33|5|2|200.5|a|b the result is orientation true,
        // sensor false, 33, 5, 2, 200.5f, a and b, and any fields past the eighth are ignored.
        List<String> sensorInfoString = StringsKt.split(nativeSensorInfo(handle, 0), new char[]{'|'}, false, 0);
        // Any report with fewer than eight fields yields the all-false, zero and empty default
        // instead of a partial parse.
        if (sensorInfoString.size() < 8) {
            return new SensorInfo(false, false, 0, 0, 0, 0.0f, "", "");
        }

        boolean imuOrientationReporting = Intrinsics.areEqual(sensorInfoString.get(0), "1");
        boolean imuSensorReporting = Intrinsics.areEqual(sensorInfoString.get(1), "1");
        Integer sdkValue = StringsKt.toIntOrNull(sensorInfoString.get(2), 10);
        int sdkInt = sdkValue != null ? sdkValue.intValue() : 0;
        Integer deviceModelValue = StringsKt.toIntOrNull(sensorInfoString.get(3), 10);
        int deviceModelInt = deviceModelValue != null ? deviceModelValue.intValue() : 0;
        Integer styleValue = StringsKt.toIntOrNull(sensorInfoString.get(4), 10);
        int styleInt = styleValue != null ? styleValue.intValue() : 0;
        String rateText = sensorInfoString.get(5);
        Float rateValue = null;
        // The rate is parsed only after toFloatOrNull accepts it, and a NumberFormatException
        // still falls back to 0.
        try {
            if (StringsKt.toFloatOrNull(rateText) != null) {
                rateValue = Float.parseFloat(rateText);
            }
        } catch (NumberFormatException e) {
        }
        float rate = rateValue != null ? rateValue.floatValue() : 0.0f;

        String deviceModel = sensorInfoString.get(6);
        String deviceInfo = sensorInfoString.get(7);

        return new SensorInfo(
            imuOrientationReporting,
            imuSensorReporting,
            sdkInt,
            deviceModelInt,
            styleInt,
            rate,
            deviceModel,
            deviceInfo
        );
    }

    public final void setSession(long sessionHandle) {
        if (handle != 0) {
            nativeSetSession(handle, sessionHandle);
        }
    }

    @Override
    public final void close() {
        // Stops before destroying, then zeroes the handle, so a second close does nothing.
        if (handle != 0) {
            nativeStop(handle);
            nativeDestroy(handle);
            handle = 0;
        }
    }

    static {
        System.loadLibrary("dradatra");
    }
}
