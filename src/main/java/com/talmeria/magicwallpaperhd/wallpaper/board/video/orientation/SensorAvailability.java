/*
 * Probes the SensorManager once, at construction, for six sensor types and records whether each
 * has at least one sensor. Only the gyroscope and accelerometer answers are exposed through
 * SensorSupport. Sensors that appear or disappear later are not reflected.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class SensorAvailability implements SensorSupport
{
    private boolean hasGyroscope = false;
    private boolean hasAccelerometer = false;
    private boolean hasRotationVector = false;
    private boolean hasGravity = false;
    private boolean hasMagnetometer = false;
    private boolean hasGameRotationVector = false;

    /**
     * A type counts as present when getSensorList returns a non-empty list; the other four flags
     * have no getters.
     */
    public SensorAvailability( SensorManager sensorManager )
    {
        if ( sensorManager.getSensorList( Sensor.TYPE_GYROSCOPE ).size() > 0 )
            hasGyroscope = true;
        if ( sensorManager.getSensorList( Sensor.TYPE_ACCELEROMETER ).size() > 0 )
            hasAccelerometer = true;
        if ( sensorManager.getSensorList( Sensor.TYPE_ROTATION_VECTOR ).size() > 0 )
            hasRotationVector = true;
        if ( sensorManager.getSensorList( Sensor.TYPE_GRAVITY ).size() > 0 )
            hasGravity = true;
        if ( sensorManager.getSensorList( Sensor.TYPE_MAGNETIC_FIELD ).size() > 0 )
            hasMagnetometer = true;
        if ( sensorManager.getSensorList( Sensor.TYPE_GAME_ROTATION_VECTOR ).size() > 0 )
            hasGameRotationVector = true;
    }

    @Override
    public boolean hasGyroscope() {
        return hasGyroscope;
    }

    @Override
    public boolean hasAccelerometer() {
        return hasAccelerometer;
    }
}
