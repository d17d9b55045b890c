/*
 * Accelerometer-backed orientation source. It registers the default accelerometer. On each event
 * it copies the raw acceleration components into the inherited orientation array, which
 * OrientationProvider.getOrientation reads in ACCELEROMETER mode once start() has registered the
 * listener.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class AccelerometerOrientation extends OrientationProvider {

    final float[] matrixBuffer = new float[16];
    private final float[] valuesBufferA = new float[3];
    private final float[] valuesBufferB = new float[3];

    public AccelerometerOrientation( SensorManager sensorManager, Context context )
    {
        super( sensorManager, context, SensorMode.ACCELEROMETER );
        this.sensors.add( sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ) );
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        this.maxRange = event.sensor.getMaximumRange();

        if( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) {
            // Only orientation.length (three) values are copied, in the sensor's units rather than
            // as angles.
            System.arraycopy( event.values, 0, orientation, 0, orientation.length );
        }
    }
}
