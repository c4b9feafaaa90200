package com.nb.ak47;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from its creation and calls the listener once for each shake:
 * several strong jolts, each within a short time of the one before.
 */
public class ShakeListener implements SensorEventListener {

    // A jolt is a total acceleration of twice gravity or more; a phone at rest reads gravity alone.
    private static final float JOLT_FORCE = 2 * SensorManager.GRAVITY_EARTH;
    // Jolts further apart than this (in ms) start a new shake.
    private static final long JOLT_GAP = 500;
    private static final int JOLTS_PER_SHAKE = 3;

    private OnShakeListener mShakeListener;
    private int mJolts;
    private long mLastJolt;

    public interface OnShakeListener {
        public void onShake();
    }

    public ShakeListener(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mShakeListener = listener;
    }

    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        if (Math.sqrt(x * x + y * y + z * z) < JOLT_FORCE) return;

        long now = event.timestamp / 1000000;
        if (now - mLastJolt > JOLT_GAP) mJolts = 0;
        mLastJolt = now;
        // Only the jolt that completes the count calls back, so one long shake reloads once.
        if (++mJolts == JOLTS_PER_SHAKE && mShakeListener != null) {
            mShakeListener.onShake();
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
