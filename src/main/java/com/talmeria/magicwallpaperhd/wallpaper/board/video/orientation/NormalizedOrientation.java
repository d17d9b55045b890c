/*
 * Holds the three angles a provider reports, converted from radians to degrees and clamped to ±45.
 * setScaledAngles divides by 6 before clamping, so it takes six times the tilt to reach the limit.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation;

public class NormalizedOrientation {

    private float azimuth = 0.0f;
    private float pitch = 0.0f;
    private float roll = 0.0f;

    /**
     * 1 rad is 57.3°, which clamps to 45; -0.2 rad gives -11.46.
     */
    private float clampDegrees( float val ) {
        if( val == 0.0f )
            return val;
        return Math.max( -45.0f, Math.min( 45.0f, (float)Math.toDegrees( val) ) );
    }

    /**
     * 1 rad gives 57.3 / 6 ≈ 9.55; the ±45 limit is reached only at ±270° (about 4.712 rad).
     */
    private float clampScaledDegrees( float val ) {
        if( val == 0.0f )
            return val;
        return Math.max( -45.0f, Math.min( 45.0f, (float)Math.toDegrees( val) / 6.0f ) );
    }


    public float getAzimuth() {
        return azimuth;
    }

    /**
     * Each call replaces all three stored angles.
     */
    public void setAngles( float azimuth, float pitch, float roll ) {
        this.azimuth = clampDegrees( azimuth );
        this.pitch = clampDegrees( pitch );
        this.roll = clampDegrees( roll );
    }

    public float getPitch() {
        return pitch;
    }

    public void setScaledAngles( float azimuth, float pitch, float roll ) {
        this.azimuth = clampScaledDegrees( azimuth );
        this.pitch = clampScaledDegrees( pitch );
        this.roll = clampScaledDegrees( roll );
    }

    public float getRoll() {
        return roll;
    }

    /** Sideways tilt: the roll. */
    public float getX() {
        return roll;
    }

    /** Forward tilt: the pitch. */
    public float getY() {
        return pitch;
    }

    @Override
    public String toString() {
        return "NormalizedTranslations{" +
                "azimuth=" + azimuth +
                ", pitch=" + pitch +
                ", roll=" + roll +
                '}';
    }
}
