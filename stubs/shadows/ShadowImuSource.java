// Stand-in for the native library "dradatra": the IMU source of ImuSource, on the app's
// SensorManager. Its samples are counted into the session it is bound to.
package shadows;

import android.app.ActivityThread;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import works.ar.arengine.internal.ImuSource;

@Implements(value = ImuSource.class, isInAndroidSdk = false)
public class ShadowImuSource {
    /** One IMU source: the app package, whether it listens, and the session its samples go to. */
    public static final class State implements SensorEventListener {
        public String packageName;
        public volatile boolean started;
        public volatile long session;

        @Override
        public void onSensorChanged(SensorEvent event) {
            ShadowSessionNative.State s = NativeHandles.get(this.session, ShadowSessionNative.State.class);
            if (s != null) {
                synchronized (s) {
                    s.imuSamples++;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Robolectric runs this empty body in place of ImuSource's own static initialiser, so none of
     * that class's static setup happens under test.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    private static SensorManager sensors() {
        return ActivityThread.currentApplication().getSystemService(SensorManager.class);
    }

    @Implementation
    protected static long nativeCreate(String packageName) {
        State s = new State();
        s.packageName = packageName;
        return NativeHandles.add(s);
    }

    /** Listens to the accelerometer and the gyroscope; false unless both exist. */
    @Implementation
    protected static boolean nativeStart(long handle) {
        State s = NativeHandles.get(handle, State.class);
        SensorManager manager = sensors();
        Sensor accel = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyro = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (s == null || accel == null || gyro == null) {
            return false;
        }
        if (!s.started) {
            manager.registerListener(s, accel, SensorManager.SENSOR_DELAY_FASTEST);
            manager.registerListener(s, gyro, SensorManager.SENSOR_DELAY_FASTEST);
            s.started = true;
        }
        return true;
    }

    @Implementation
    protected static void nativeStop(long handle) {
        State s = NativeHandles.get(handle, State.class);
        if (s != null && s.started) {
            sensors().unregisterListener(s);
            s.started = false;
        }
    }

    /** acc|gyro|minDelay us|maxDelay us|FIFO size|resolution|vendor|name of the gyroscope, else the accelerometer. */
    @Implementation
    protected static String nativeSensorInfo(long sessionHandle, int deviceRotation) {
        SensorManager manager = sensors();
        Sensor accel = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyro = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        Sensor s = gyro != null ? gyro : accel;
        if (s == null) {
            return "0|0|0|0|0|0||";
        }
        return (accel != null ? 1 : 0) + "|" + (gyro != null ? 1 : 0) + "|" + s.getMinDelay() + "|" + s.getMaxDelay() + "|" + s.getFifoMaxEventCount() + "|" + s.getResolution()
                + "|" + String.valueOf(s.getVendor()).replace('|', '/') + "|" + String.valueOf(s.getName()).replace('|', '/');
    }

    @Implementation
    protected static void nativeSetSession(long handle, long sessionHandle) {
        State s = NativeHandles.get(handle, State.class);
        if (s != null) {
            s.session = sessionHandle;
        }
    }

    @Implementation
    protected static void nativeDestroy(long handle) {
        nativeStop(handle);
        NativeHandles.remove(handle);
    }
}
