/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees. It registers
 * for both sensors in the constructor, keeps the latest reading of each, and reports a heading on
 * every event once both exist. unbind stops the sensor updates.
 */
package com.ws.maplibrary.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 指南针: 由加速度计和磁力计算出设备朝向 (0..360 度, 0 为正北), unbind 后停止.
 */
public class CompassUtils implements SensorEventListener {

    private SensorManager sensorManager;
    private CompassLister compassLister;

    private float[] gravity;
    private float[] geomagnetic;
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    public CompassUtils(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Registration starts in the constructor, so sensor events arrive until unbind is called.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    public void setCompassLister(CompassLister compassLister) {
        this.compassLister = compassLister;
    }

    public void unbind() {
        sensorManager.unregisterListener(this);
        // Dropping the listener also makes any event still in flight return early.
        compassLister = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The values are copied because the system may reuse the event's array.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        // A heading needs one reading of each sensor.
        if (gravity == null || geomagnetic == null || compassLister == null) {
            return;
        }
        // getRotationMatrix returns false when the readings are unusable, such as in free fall,
        // and then no heading is reported.
        if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            SensorManager.getOrientation(rotation, orientation);
            // Azimuth comes in radians between -π and π.
            float degree = (float) Math.toDegrees(orientation[0]);
            // Maps the range onto 0..360, e.g. -90° becomes 270°.
            compassLister.onOrientationChange((degree + 360) % 360);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface CompassLister {
        void onOrientationChange(float degree);
    }
}
