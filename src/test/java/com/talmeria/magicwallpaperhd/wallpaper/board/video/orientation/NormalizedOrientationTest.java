/*
 * Checks that x comes from the third angle and y from the second, in degrees clamped to ±45.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NormalizedOrientationTest {

    @Test
    public void xIsRollAndYIsPitchInClampedDegrees() {
        NormalizedOrientation orientation = new NormalizedOrientation();
        // 0.5 rad × 57.2958 = 28.65°, while −1 rad is −57.3° and clamps to −45.
        orientation.setAngles(0.0f, 0.5f, -1.0f);
        assertEquals(-45.0f, orientation.getX(), 0.01f);
        assertEquals(28.65f, orientation.getY(), 0.01f);

        orientation.setScaledAngles(0.0f, 1.0f, 6.0f);
        assertEquals(45.0f, orientation.getX(), 0.01f);
        assertEquals(9.55f, orientation.getY(), 0.01f);
    }
}
