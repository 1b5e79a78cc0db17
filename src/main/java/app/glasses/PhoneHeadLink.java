/*
 * Feeds the engine head motion from the phone. start turns on the native head tracker with an
 * identity basis and registers for sensor events. The accelerometer only stores its latest
 * reading, and each gyroscope event pushes both readings to the engine and marks the link
 * STREAMING.
 */
package app.glasses;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import app.engine.EngineLoop;

import works.ar.arengine.app.player.PlayerActivity;
import works.ar.arengine.internal.GlassesNative;

/** Head motion from the phone's own accelerometer and gyroscope, pushed to the engine. */
public final class PhoneHeadLink implements HeadLink, SensorEventListener {
    // The phone's sensor axes are the head's axes: the identity as a 3x4 basis.
    static final double[] PHONE_BASIS34 = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0};

    public final SensorManager sensors;
    public final Sensor accelerometer;
    public final Sensor gyroscope;
    public final float[] accelGs = new float[3];
    public final float[] gyroDegS = new float[3];
    /**
     * Holds one element: the wall clock minus elapsed realtime, in ns, taken once per start.
     */
    public final long[] wallToElapsedNs = new long[1];
    public EngineLoop loop;
    public LinkState state = LinkState.OFF;

    public PhoneHeadLink(PlayerActivity activity) {
        sensors = activity.getSystemService(SensorManager.class);
        accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroscope = sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    @Override
    public void start(EngineLoop loop) {
        this.loop = loop;
        // Without a gyroscope nothing is registered and the link reports REFUSED; a missing
        // accelerometer only leaves accelGs at its last values, zeros at first.
        if (gyroscope == null) {
            state = LinkState.REFUSED;
            return;
        }
        state = LinkState.CONNECTING;
        wallToElapsedNs[0] = System.currentTimeMillis() * 1_000_000L - SystemClock.elapsedRealtimeNanos();
        loop.run(h -> GlassesNative.setHeadTracker(h, true, PHONE_BASIS34, 0.0));
        if (accelerometer != null) {
            sensors.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        sensors.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            for (int i = 0; i < 3; i++) {
                // Converted to g: 9.80665 m/s² becomes 1.0.
                accelGs[i] = event.values[i] / SensorManager.GRAVITY_EARTH;
            }
            return;
        }
        for (int i = 0; i < 3; i++) {
            // Gyro rates arrive in rad/s; π rad/s becomes 180.
            gyroDegS[i] = (float) Math.toDegrees(event.values[i]);
        }
        // Skipped once the engine is closed, since EngineLoop.run checks the handle.
        loop.run(h -> GlassesNative.pushImu(h, accelGs, gyroDegS, wallToElapsedNs, event.timestamp));
        state = LinkState.STREAMING;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void stop() {
        sensors.unregisterListener(this);
        state = LinkState.OFF;
    }

    @Override
    public LinkState getState() {
        return state;
    }
}
