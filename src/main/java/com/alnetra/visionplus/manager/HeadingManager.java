package com.alnetra.visionplus.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Where the heading comes from: its listeners get each new heading in degrees. The phone's
 * heading (0..360, clockwise from north) comes from its rotation vector sensor.
 */
public final class HeadingManager implements SensorEventListener {
    public interface HeadingListener {
        void onHeadingChanged(float heading);
    }

    private final SensorManager sensorManager;
    private final HeadingListener listener;
    private final float[] rotationMatrix = new float[9];
    private final float[] orientation = new float[3];

    public HeadingManager(Context context, HeadingListener listener) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    /** Starts reporting the phone's heading, if it has a rotation vector sensor. */
    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        listener.onHeadingChanged(((float) Math.toDegrees(orientation[0]) + 360.0f) % 360.0f);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
