/*
 * Tracks altitude from the phone's pressure sensor and from GPS fixes, and pushes it to the flight
 * controller as the target altitude. attach must run first, to store the controller and find the
 * pressure sensor; startListening then registers for pressure events. Each pressure event or
 * accepted fix calls pushAltitude, which sends getAltitude measured from the zero points that
 * saveReferences captured.
 */
package com.alnetra.visionplus.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.alnetra.visionplus.VisionPlusActivity;
import com.alnetra.visionplus.flightcontroller.LitchiFlightController;

public class AltitudeManager implements SensorEventListener
{
    private SensorManager sensorManager;
    private Sensor pressureSensor;
    private LitchiFlightController flightController;

    private float baroAltitude;
    private float baroReference;
    private double gpsAltitude;
    private double gpsReference;
    private double verticalAccuracy;

    public float getAltitude()
    {
        // With a pressure sensor the barometric value is sent even when a GPS fix triggered the
        // push; GPS is used only when there is no sensor.
        if (hasSensors())
        {
            // phone sensors work
            return getRelativeBaroAltitude();
        }
        else
        {
            // fallback to GPS
            return getGpsRelativeAltitude();
        }
    }

    public float getRawBaroAltitude()
    {
        return baroAltitude;
    }

    public float getRelativeBaroAltitude()
    {
        // Equals the raw altitude until saveReferences runs; e.g. a reference of 100.0 and a
        // reading of 112.5 give 12.5.
        return baroAltitude - baroReference;
    }

    public float getBaroReference()
    {
        return baroReference;
    }

    public double getGpsAltitude()
    {
        return gpsAltitude;
    }

    public float getGpsRelativeAltitude()
    {
        return (float) (gpsAltitude - gpsReference);
    }

    public double getGpsReference()
    {
        return gpsReference;
    }

    public double getVerticalAccuracy()
    {
        return verticalAccuracy;
    }

    public AltitudeManager() {
        sensorManager = null;
        pressureSensor = null;

        baroAltitude = 0f;
        baroReference = 0f;

        gpsAltitude = 0.0d;
        gpsReference = 0.0d;

        verticalAccuracy = 0.0d;
    }

    public boolean hasSensors()
    {
        return sensorManager != null && pressureSensor != null;
    }

    public void attach(Context context, LitchiFlightController flightController)
    {
        this.flightController = flightController;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager != null)
        {
            pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        }
    }

    public void reset()
    {
    }

    public void stopListening()
    {
        if (hasSensors())
        {
            sensorManager.unregisterListener(this);
        }
    }

    public void startListening()
    {
        if (hasSensors())
        {
            sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    public boolean updateFromLocation(Location loc)
    {
        if (loc == null || !loc.hasAltitude())
        {
            return false;
        }

        // Vertical accuracy is read only from API 26; older devices get 0, which passes the check
        // below.
        if (Build.VERSION.SDK_INT >= 26)
        {
            verticalAccuracy = loc.getVerticalAccuracyMeters();
        }
        else
        {
            verticalAccuracy = 0.0d;
        }

        // Keeps the fix only when accuracy is within 0..settings.followLocAcc: with a limit of 5,
        // an accuracy of 3 is stored and pushed, while 8 returns false and leaves gpsAltitude
        // unchanged.
        if (verticalAccuracy >= 0.0 && verticalAccuracy <= VisionPlusActivity.settings.followLocAcc)
        {
            gpsAltitude = loc.getAltitude();

            pushAltitude();

            return true;
        }

        return false;
    }

    public void saveReferences()
    {
        baroReference = baroAltitude;
        gpsReference = gpsAltitude;
    }

    // SensorEventListener

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        Log.d("AltitudeManager", "Sensor " + sensor.toString() + " accuracy changed: " + accuracy);
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // altitude
        baroAltitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, event.values[0]);

        pushAltitude();
    }

    public void pushAltitude()
    {
        // flightController is set only in attach, so a push before attach has no controller to
        // reach.
        flightController.setTargetAltitude(getAltitude());
    }
}
