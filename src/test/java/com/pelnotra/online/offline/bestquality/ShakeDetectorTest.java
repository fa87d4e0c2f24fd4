/*
 * Feeds synthetic sensor events to ShakeDetector and records what reaches its OnShakeListener.
 * Accelerometer readings produce shake counts, and proximity events are passed on whole through
 * onHover.
 */
package com.pelnotra.online.offline.bestquality;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
    private final ArrayList<Integer> shakes = new ArrayList<>();
    private final ArrayList<SensorEvent> hovers = new ArrayList<>();
    private final ShakeDetector detector = new ShakeDetector();

    /**
     * Only the x axis carries the value. The timestamp is converted from milliseconds to the
     * nanoseconds SensorEvent uses.
     */
    private SensorEvent event(int type, float value, long millis) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type))
                .setValues(new float[]{value, 0f, 0f}).setTimestamp(millis * 1000000L).build();
    }

    private void listen() {
        detector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake(int count) {
                shakes.add(count);
            }

            @Override
            public void onHover(SensorEvent event) {
                hovers.add(event);
            }
        });
    }

    @Test
    public void strongShakesAreCountedWithinTheWindowAndWeakOnesIgnored() {
        listen();
        // A reading near Earth's gravity on its own is too weak to count.
        detector.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 9.8f, 1000));
        detector.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 40f, 2000));
        detector.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 40f, 2200));
        detector.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 40f, 2800));
        // Four strong readings give three reports. The count rises to 2 within the burst from 2000
        // to 2800 ms, and after the gap to 9000 ms it starts again at 1.
        detector.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 40f, 9000));
        assertEquals("[1, 2, 1]", shakes.toString());
        assertEquals(0, hovers.size());
    }

    @Test
    public void proximityEventsGoToOnHover() {
        listen();
        SensorEvent covered = event(Sensor.TYPE_PROXIMITY, 0f, 1000);
        detector.onSensorChanged(covered);
        assertEquals(1, hovers.size());
        // The very same event object is forwarded.
        assertSame(covered, hovers.get(0));
        assertEquals(0, shakes.size());
    }

    @Test
    public void nullListenerIgnoresEvents() {
        listen();
        // Once the listener is cleared, events of both kinds pass through with no callback and no
        // error.
        detector.setOnShakeListener(null);
        detector.onSensorChanged(event(Sensor.TYPE_PROXIMITY, 0f, 1000));
        detector.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 40f, 2000));
        assertEquals(0, shakes.size() + hovers.size());
    }
}
