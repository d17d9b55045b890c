/*
 * Base for sensor listeners that turn raw readings into bounded tilt angles. Subclasses add their
 * sensors to the sensors list and, from callbacks, write rotationMatrix (GYRO) or the orientation
 * array (ACCELEROMETER); start() registers those sensors. A caller then polls getOrientation,
 * which under lock maps device axes to the display rotation and measures angles against a
 * reference. It clamps them to ±45 in the shared NormalizedOrientation and drags the reference
 * along whenever a limit is hit. The axis mapping stays cached until refreshAxisMapping.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public abstract class OrientationProvider implements SensorEventListener {
    private final SensorMode mode;
    private final Context context;
    private final SensorManager sensorManager;
    final MatrixIndices matrixHelper;
    final Quaternion rotationHelper;
    private boolean stopped;
    /**
     * Guards getOrientation and refreshAxisMapping; GyroscopeOrientation also holds it while
     * rebuilding rotationMatrix.
     */
    final Object lock = new Object();
    final List<Sensor> sensors = new ArrayList<>();

    public float[] rotationMatrix = new float[16];
    final float[] quaternion = new float[4];

    /**
     * Radians in the order azimuth, pitch, roll in GYRO mode; in ACCELEROMETER mode the subclass
     * overwrites it with raw acceleration components.
     */
    float[] orientation = new float[3];
    /**
     * Last GYRO result; each call adds it to the new matrix angles, so orientation carries a
     * running sum across calls.
     */
    float[] previousOrientation = new float[3];
    private float degToRad = 0.017453292f;

    float maxRange = 0.0f;
    long lastUpdateTime = System.currentTimeMillis();

    NormalizedOrientation normalizedOrientation = new NormalizedOrientation();

    /**
     * Baselines captured on the first poll after start() or stop(); referenceOrientation is
     * subtracted from every reading and moves when a limit is hit.
     */
    private float[] initialOrientation = null;
    private float[] referenceOrientation = null;

    private final float[] remappedMatrix = new float[16];
    private long lastChangeTime = 0L;
    /**
     * pendingValues holds the last accepted accelerometer reading per axis, and smoothedValues
     * holds the low-pass output that chases it.
     */
    private final float[] pendingValues = { 0.0f, 0.0f, 0.0f };
    private final float[] smoothedValues = { 0.0f, 0.0f, 0.0f };

    private int[] _axisMap = null;

    /**
     * Noise gate in reading units, minimum milliseconds between accepted changes, per-call
     * smoothing weight, and a roll in degrees for two GYRO axis pairs.
     */
    private float noiseThreshold = 0.15f;
    private long minUpdateInterval = 10L;
    private float smoothingFactor = 0.2f;
    private float rollOffset = -180.0f;


    /**
     * Starts stopped; nothing is registered until start(), and subclasses add to sensors before
     * then.
     */
    OrientationProvider( SensorManager sensorManager, Context context, SensorMode m )
    {
        this.mode = m;
        this.context = context;
        this.sensorManager = sensorManager;
        this.matrixHelper = new MatrixIndices();
        this.rotationHelper = new Quaternion();
        stopped = true;
    }


    /**
     * Picks the pair passed to SensorManager.remapCoordinateSystem from the display rotation: 0
     * gives (-X, -Y), 90 gives (-Y, X), 180 gives (X, Y), and 270 takes the default (Y, -X). The
     * ACCELEROMETER path uses the same pair to choose which reading feeds pitch and roll, and with
     * which sign.
     */
    private int[] computeAxisMapping()
    {
        WindowManager windowManager = (WindowManager)context.getSystemService( Context.WINDOW_SERVICE );
        Display display = windowManager.getDefaultDisplay();
        int axisMap[] = { SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y };
        switch( display.getRotation() )
        {
            case Surface.ROTATION_0:
            {
                break;
            }
            case Surface.ROTATION_90:
            {
                axisMap[0] = SensorManager.AXIS_MINUS_Y;
                axisMap[1] = SensorManager.AXIS_X;
                break;
            }
            case Surface.ROTATION_180:
            {
                axisMap[0] = SensorManager.AXIS_X;
                axisMap[1] = SensorManager.AXIS_Y;
                break;
            }
            default:
            {
                axisMap[0] = SensorManager.AXIS_Y;
                axisMap[1] = SensorManager.AXIS_MINUS_X;
                break;
            }
        }
        return axisMap;
    }

    /**
     * Returns the one shared NormalizedOrientation, updated in place. reset clears only
     * initialOrientation; referenceOrientation keeps its value until start() or stop().
     */
    public NormalizedOrientation getOrientation( boolean reset )
    {
        synchronized( lock )
        {
            if( normalizedOrientation == null )
                normalizedOrientation = new NormalizedOrientation();
            if( reset )
                initialOrientation = null;
            try{
                if( _axisMap == null )
                    _axisMap = computeAxisMapping();

                switch( mode )
                {
                    case GYRO:
                    {
                        MatrixMath.setIdentity( remappedMatrix, 0 );
                        // Rotates the sensor frame to the display orientation chosen by _axisMap,
                        // writing into remappedMatrix.
                        SensorManager.remapCoordinateSystem( rotationMatrix, _axisMap[0], _axisMap[1], remappedMatrix );
                        if( (_axisMap[0] == SensorManager.AXIS_X && _axisMap[1] == SensorManager.AXIS_MINUS_Y) ||
                                (_axisMap[0] == SensorManager.AXIS_MINUS_X && _axisMap[1] == SensorManager.AXIS_Y) )
                            MatrixMath.setRotation( remappedMatrix, 0, rollOffset, 1.0f, 0.0f, 0.0f );
                        SensorManager.getOrientation( remappedMatrix, orientation );

                        orientation[0] = orientation[0] + previousOrientation[0];
                        orientation[1] = orientation[1] + previousOrientation[1];
                        orientation[2] = orientation[2] + previousOrientation[2];


                        // The test uses the sum, so a reading such as (0.2, -0.2, 0) also yields
                        // an all-zero baseline rather than a copy.
                        if( initialOrientation == null )
                        {
                            if( orientation[0] + orientation[1] + orientation[2] != 0.0f )
                                initialOrientation = orientation.clone();
                            else
                                initialOrientation = new float[]{ 0.0f, 0.0f, 0.0f };
                        }
                        if( referenceOrientation == null )
                        {
                            if( orientation[0] + orientation[1] + orientation[2] != 0.0f )
                                referenceOrientation = orientation.clone();
                            else
                                referenceOrientation = new float[]{ 0.0f, 0.0f, 0.0f };
                        }

                        // Differences are in radians; setAngles converts and clamps them, so 1.0
                        // rad of pitch beyond the reference is stored as 45.
                        normalizedOrientation.setAngles(
                                orientation[0] - referenceOrientation[0],
                                orientation[1] - referenceOrientation[1],
                                orientation[2] - referenceOrientation[2]
                        );
                        // update reference when the clamped angle reaches its limit
                        if( Math.abs( normalizedOrientation.getAzimuth() ) == 45.0f )
                            referenceOrientation[0] = orientation[0] - (degToRad * normalizedOrientation.getAzimuth());

                        // Example: pitch 1.0 rad past the reference clamps to 45, so the reference
                        // becomes orientation[1] - 0.785. The same tilt then reads exactly 45
                        // again, while tilting back responds at once. The == test works because
                        // the clamp returns exactly 45.0f.
                        if( Math.abs( normalizedOrientation.getPitch() ) == 45.0f )
                            referenceOrientation[1] = orientation[1] - (degToRad * normalizedOrientation.getPitch());

                        if( Math.abs( normalizedOrientation.getRoll() ) == 45.0f )
                            referenceOrientation[2] = orientation[2] - (degToRad * normalizedOrientation.getRoll());

                        previousOrientation = orientation.clone();
                        return normalizedOrientation;
                    }
                    case ACCELEROMETER:
                    {
                        if( initialOrientation == null )
                        {
                            if( orientation[0] + orientation[1] + orientation[2] != 0.0f )
                                initialOrientation = orientation.clone();
                            else
                                initialOrientation = new float[]{ 0.0f, 0.0f, 0.0f };
                        }
                        if( referenceOrientation == null )
                        {
                            if( orientation[0] + orientation[1] + orientation[2] != 0.0f )
                                referenceOrientation = orientation.clone();
                            else
                                referenceOrientation = new float[]{ 0.0f, 0.0f, 0.0f };
                        }
                        // A component is accepted only if it moved more than noiseThreshold from
                        // its last accepted value and more than minUpdateInterval ms have passed
                        // since any accepted change. lastChangeTime is shared by all three axes,
                        // so once one axis is accepted the others usually wait for a later call.
                        for( int i = 0; i < 3; i++ ) {
                            if (Math.abs( orientation[i] - pendingValues[i] ) > noiseThreshold) {
                                lastUpdateTime = System.currentTimeMillis();
                                if( lastUpdateTime - lastChangeTime > minUpdateInterval ) {
                                    lastChangeTime = lastUpdateTime;
                                    pendingValues[i] = orientation[i];
                                }
                            }
                        }
                        // Each call moves smoothedValues 20% of the way to pendingValues: starting
                        // at 0 with a target of 1.0, it reads 0.2, 0.36, then 0.488. The speed
                        // therefore depends on how often getOrientation is polled.
                        for( int i = 0; i < 3; i++ )
                            smoothedValues[i] = smoothedValues[i] + (smoothingFactor * (pendingValues[i] - smoothedValues[i]));

                        // Azimuth is passed as 0 in every branch; pitch and roll come from the two
                        // raw axes, with signs chosen by the display rotation, and are divided by
                        // 6 before clamping.
                        if( _axisMap[0] == SensorManager.AXIS_MINUS_X && _axisMap[1] == SensorManager.AXIS_MINUS_Y )
                            normalizedOrientation.setScaledAngles(
                                    0,
                                    smoothedValues[1] - referenceOrientation[1],
                                    smoothedValues[0] - referenceOrientation[0] );
                        else if( _axisMap[0] == SensorManager.AXIS_MINUS_Y && _axisMap[1] == SensorManager.AXIS_X )
                            normalizedOrientation.setScaledAngles(
                                    0,
                                    smoothedValues[0] - referenceOrientation[0],
                                    -(smoothedValues[1] - referenceOrientation[1]) );
                        else if( _axisMap[0] == SensorManager.AXIS_X && _axisMap[1] == SensorManager.AXIS_Y )
                            normalizedOrientation.setScaledAngles(
                                    0,
                                    -(smoothedValues[1] - referenceOrientation[1]),
                                    -(smoothedValues[0] - referenceOrientation[0]) );
                        else if( _axisMap[0] == SensorManager.AXIS_Y && _axisMap[1] == SensorManager.AXIS_MINUS_X )
                            normalizedOrientation.setScaledAngles(
                                    0,
                                    -(smoothedValues[0] - referenceOrientation[0]),
                                    smoothedValues[1] - referenceOrientation[1] );

                        // update reference when the clamped angle reaches its limit
                        if( Math.abs( normalizedOrientation.getAzimuth() ) == 45.0f )
                            referenceOrientation[0] = smoothedValues[0] - (degToRad * 6.0f * normalizedOrientation.getAzimuth());
                        // With scaled angles the 45 limit corresponds to 270° of input, so the
                        // shift is 6 × 45 × π/180 ≈ 4.712. It goes to the axis that feeds the angle
                        // above: pitch reads axis 1 when the first mapped axis is ±X, else axis 0,
                        // and roll the other; a minus axis keeps the sign, a plus axis flips it.
                        int pitchAxis = ( _axisMap[0] & 3 ) == SensorManager.AXIS_X ? 1 : 0;
                        // For ROTATION_90, (-Y, X): pitchAxis is 0, pitchSign is 1 and rollSign is
                        // -1. A roll of 45 therefore sets referenceOrientation[1] to
                        // smoothedValues[1] + 4.712, matching the negated roll reading above.
                        float pitchSign = ( _axisMap[0] & 0x80 ) != 0 ? 1.0f : -1.0f;
                        float rollSign = ( _axisMap[1] & 0x80 ) != 0 ? 1.0f : -1.0f;
                        if( Math.abs( normalizedOrientation.getPitch() ) == 45.0f )
                            referenceOrientation[pitchAxis] = smoothedValues[pitchAxis] - pitchSign * (degToRad * 6.0f * normalizedOrientation.getPitch());
                        if( Math.abs( normalizedOrientation.getRoll() ) == 45.0f )
                            referenceOrientation[1 - pitchAxis] = smoothedValues[1 - pitchAxis] - rollSign * (degToRad * 6.0f * normalizedOrientation.getRoll());
                        return normalizedOrientation;
                    }
                    // GAME and UNSUPPORTED leave the stored angles untouched.
                    case UNSUPPORTED:
                        return normalizedOrientation;
                    default:
                        return normalizedOrientation;
                }
            } catch( Exception e ) {
                // Any exception leaves the angles from the last successful call and returns them.
                return normalizedOrientation;
            }
        }
    }

    /**
     * Clears both baselines so the next poll recaptures them, then registers each sensor at the
     * SENSOR_DELAY_GAME rate.
     */
    public void start()
    {
        initialOrientation = null;
        referenceOrientation = null;
        stopped = false;
        for( Sensor s : sensors )
            sensorManager.registerListener( this, s, SensorManager.SENSOR_DELAY_GAME );
        Log.e("OrientationProvider", "START");
    }

    /**
     * Unregisters each sensor and clears the baselines; the cached axis mapping, running sums and
     * smoothed values are kept.
     */
    public void stop()
    {
        for( Sensor s : sensors )
            sensorManager.unregisterListener( this, s );
        initialOrientation = null;
        referenceOrientation = null;
        stopped = true;
        Log.e("OrientationProvider", "STOP");
    }

    /**
     * getOrientation computes the mapping only once, so this must be called after the display
     * rotates for later readings to use the new axes.
     */
    public void refreshAxisMapping() {
        synchronized( lock ) {
            _axisMap = computeAxisMapping();
        }
    }

    @Override
    public void onAccuracyChanged( Sensor sensor, int accuracy )
    {
        // Empty
    }

    /**
     * GAME has no case in getOrientation and takes the default branch.
     */
    enum SensorMode {
        GYRO,
        ACCELEROMETER,
        GAME,
        UNSUPPORTED
    }
}
