package com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Turns each gyroscope sample into a delta-rotation quaternion, then into rotationMatrix for the
 * GYRO branch.
 */
public class GyroscopeOrientation extends OrientationProvider {

    double integratedAngle = 0.0;
    private long lastTimestamp;

    private final Quaternion gyroFilterA;
    private final Quaternion gyroFilterB;

    public GyroscopeOrientation( SensorManager sensorManager, Context context )
    {
        super( sensorManager, context, SensorMode.GYRO );
        gyroFilterA = new Quaternion();
        gyroFilterB = new Quaternion();
        this.sensors.add( sensorManager.getDefaultSensor( Sensor.TYPE_GYROSCOPE ) );
    }


    @Override
    public void onSensorChanged( SensorEvent event )
    {
        // The first event only records its timestamp, so quaternion keeps its old value, which is
        // all zeros at first.
        if( lastTimestamp != 0 )
        {
            // Timestamps are in nanoseconds, so 20,000,000 ns gives dT = 0.02 s.
            final float dT = ( event.timestamp - lastTimestamp ) * (1.0f / 1000000000.0f);
            // Axis of the rotation sample, not normalized yet.
            float axisX = event.values[0];
            float axisY = event.values[1];
            float axisZ = event.values[2];

            // Calculate the angular speed of the sample
            float omegaMagnitude = (float)Math.sqrt( axisX * axisX + axisY * axisY + axisZ * axisZ );

            // Normalize the rotation vector if it's big enough to get the axis
            if( omegaMagnitude > 0.1f )
            {
                axisX /= omegaMagnitude;
                axisY /= omegaMagnitude;
                axisZ /= omegaMagnitude;
            }

            // Integrate around this axis with the angular speed by the time step
            // in order to get a delta rotation from this sample over the time step
            // We will convert this axis-angle representation of the delta rotation
            // into a quaternion before turning it into the rotation matrix.
            float thetaOverTwo = omegaMagnitude * dT / 2.0f;
            float sinThetaOverTwo = (float)Math.sin( thetaOverTwo );
            float cosThetaOverTwo = (float)Math.cos( thetaOverTwo );
            // The order is x, y, z, w, as getRotationMatrixFromVector reads it. Example: 1 rad/s
            // over 0.02 s gives theta/2 = 0.01, so w ≈ 0.99995.
            quaternion[0] = sinThetaOverTwo * axisX;
            quaternion[1] = sinThetaOverTwo * axisY;
            quaternion[2] = sinThetaOverTwo * axisZ;
            quaternion[3] = cosThetaOverTwo;
        }
        lastTimestamp = event.timestamp;

        rotationMatrix = new float[16];

        synchronized( lock )
        {
            // A 16-element target makes getRotationMatrixFromVector write a full 4x4 matrix.
            SensorManager.getRotationMatrixFromVector( rotationMatrix, quaternion );
        }
    }
}
