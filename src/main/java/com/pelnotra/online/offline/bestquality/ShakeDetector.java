/*
 * Turns sensor events into calls on the registered listener. Proximity events go straight to
 * onHover. Accelerometer events are turned into a g-force and counted as shakes: a shake within
 * 500 ms of the last counted one is dropped, and a gap of more than 3 s restarts the count, so
 * onShake receives the number of shakes in the current burst.
 */
package com.pelnotra.online.offline.bestquality;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns accelerometer shakes into onShake and proximity readings into onHover.
 */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
    private static final long SHAKE_SLOP_TIME_MS = 500;
    private static final long SHAKE_COUNT_RESET_TIME_MS = 3000;

    private OnShakeListener mListener;
    private long mShakeTimestamp;
    private int mShakeCount;

    public interface OnShakeListener {
        void onShake(int count);

        void onHover(SensorEvent event);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mListener == null) {
            return;
        }
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_PROXIMITY) {
            mListener.onHover(event);
        } else if (type == Sensor.TYPE_ACCELEROMETER) {
            // Dividing by standard gravity makes a device at rest read about 1 g, so the 2.7
            // threshold needs motion well beyond gravity.
            float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
            float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
            float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
            double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
            if (gForce > SHAKE_THRESHOLD_GRAVITY) {
                // Event timestamps are in nanoseconds; dividing by a million gives milliseconds to
                // compare with the constants.
                long now = event.timestamp / 1000000L;
                // Example: counted shakes at 1000 ms and 1600 ms report 1 and 2, one at 1300 ms is
                // dropped, and one at 5000 ms (more than 3000 ms after 1600) reports 1 again.
                if (mShakeCount > 0 && mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                    return;
                }
                if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                    mShakeCount = 0;
                }
                mShakeTimestamp = now;
                mShakeCount++;
                mListener.onShake(mShakeCount);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
