/*
 * Turns accelerometer and magnetometer readings into MRAID heading, tilt and shake events, each
 * sent as JavaScript through the controller's bridge. startListening registers this listener with
 * the first sensor of each type, and stopListening unregisters it only when all three public
 * listener counters are zero. This class never raises those counters; reset zeroes them and then
 * calls stopListening. A heading event is sent once a fresh reading from both sensors has arrived.
 * Tilt and shake are sampled from accelerometer events spaced more than 100 ms apart.
 */
package com.smartadserver.android.library.controller.mraid.a;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.smartadserver.android.library.controller.mraid.MraidController;

import java.util.List;

public final class OrientationSensorListener implements SensorEventListener {
    /**
     * stopListening reads these three counters, and reset zeroes them; nothing in this class
     * increments them.
     */
    public int headingListeners = 0;
    public int tiltListeners = 0;
    public int shakeListeners = 0;
    public SensorManager sensorManager;
    /**
     * This delay is read only when registering in startListening, so changing it later has no
     * effect until startListening runs again.
     */
    public int sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
    MraidController controller;
    private float[] accelerometerValues;
    private float[] previousAccelerometerValues;
    private float[] magneticValues;
    private float[] orientationAngles;
    private long lastSampleTime;
    /**
     * These flags mark a new reading since the last heading event; both must be set, so a heading
     * is sent at most once per pair of fresh readings.
     */
    private boolean hasAccelerometerValues;
    private boolean hasMagneticValues;
    /**
     * This counts strong movements; it is cleared when more than 500 ms pass since the last one.
     */
    private int shakeCount;
    private long lastMotionTime;
    private long lastShakeEventTime;

    public OrientationSensorListener(Context context, MraidController mraidController) {
        this.accelerometerValues = new float[3];
        this.previousAccelerometerValues = new float[3];
        this.orientationAngles = new float[3];

        this.controller = mraidController;
        this.accelerometerValues[0] = 0.0f;
        this.accelerometerValues[1] = 0.0f;
        this.accelerometerValues[2] = 0.0f;
        this.previousAccelerometerValues[0] = 0.0f;
        this.previousAccelerometerValues[1] = 0.0f;
        this.previousAccelerometerValues[2] = 0.0f;
        this.orientationAngles[0] = -1.0f;
        this.orientationAngles[1] = -1.0f;
        this.orientationAngles[2] = -1.0f;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public final void startListening() {
        // Type 1 is the accelerometer and type 2 the magnetometer; heading needs events from both.
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

        if (sensors.size() > 0) {
            // A device without a magnetometer never sets hasMagneticValues, so it sends no heading
            // events.
            sensorManager.registerListener(this, sensors.get(0), sensorDelay);
        }
        sensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
        if (sensors.size() > 0) {
            sensorManager.registerListener(this, sensors.get(0), sensorDelay);
        }
    }

    public final void stopListening() {
        if (shakeListeners == 0 && tiltListeners == 0 && headingListeners == 0) {
            // unregisterListener(this) drops the registrations for both sensors at once.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        String script;
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                previousAccelerometerValues = accelerometerValues;
                accelerometerValues = sensorEvent.values.clone();
                hasAccelerometerValues = true;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticValues = sensorEvent.values.clone();
                hasMagneticValues = true;
                break;
        }
        // magneticValues starts null and stays null until the first magnetometer event arrives.
        if (magneticValues != null && accelerometerValues != null && hasAccelerometerValues && hasMagneticValues) {
            hasAccelerometerValues = false;
            hasMagneticValues = false;
            float[] rotationMatrix = new float[9];
            // The second array receives the inclination matrix, which is discarded.
            SensorManager.getRotationMatrix(rotationMatrix, new float[9], accelerometerValues, magneticValues);
            orientationAngles = new float[3];
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
            // azimuth in degrees
            double azimuth = orientationAngles[0] * 57.29577951308232;
            script =
                    "mraid.fireHeadingChangeEvent(" + (((int) azimuth)) + ");";
            controller.bridge.executeJavascript(script);
        }
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long elapsed = 0;
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastMotionTime > 500) {
                shakeCount = 0;
            }
            // The rate check divides by elapsed, which is over 100 here, so it never divides by zero.
            if (currentTimeMillis - lastSampleTime > 100) {
                elapsed = currentTimeMillis - lastSampleTime;
                // a shake is two strong movements in a row, at most one event per second
                if (((Math.abs(((((accelerometerValues[0]) + accelerometerValues[1]) + accelerometerValues[2]) - previousAccelerometerValues[0]) - previousAccelerometerValues[1]) - previousAccelerometerValues[2])) / ((float) elapsed) * 10000.0f > 500.0f) {
                    shakeCount++;
                    if (shakeCount >= 2) {
                        // Within 1000 ms of the last shake event the count keeps growing without
                        // firing, so the next strong movement after that window fires at once.
                        if (currentTimeMillis - lastShakeEventTime > 1000) {
                            lastShakeEventTime = currentTimeMillis;
                            shakeCount = 0;
                            controller.bridge.executeJavascript("mraid.fireShakeEvent()");
                        }
                    }
                    // This is updated only on a strong movement, so a pause of 500 ms between
                    // strong movements restarts the count.
                    lastMotionTime = currentTimeMillis;
                }
                // This is updated on every sample whether or not the movement was strong, which
                // limits tilt events to one per 100 ms or more.
                lastSampleTime = currentTimeMillis;
                MraidController mraidController = controller;
                mraidController.tiltX = accelerometerValues[0];
                mraidController.tiltY = accelerometerValues[1];
                mraidController.tiltZ = accelerometerValues[2];
                script =
                        "{ x : \"" + (mraidController.tiltX) + "\", y : \"" + (mraidController.tiltY) + "\", z : \"" + (mraidController.tiltZ) + "\"}";
                script = "mraid.fireTiltChangeEvent(" + script + ")";
                mraidController.bridge.executeJavascript(script);
            }
        }
    }

    public final void reset() {
        headingListeners = 0;
        tiltListeners = 0;
        shakeListeners = 0;
        // Any exception from stopListening is swallowed, so reset itself never throws.
        try {
            stopListening();
        } catch (Exception e) {
        }
    }
}
