/*
 * Checks that AccelerometerOrientation leaves its clamp at once. A raw reading written into
 * orientation[0] far past the limit, followed by a slightly smaller one, must already map below 45
 * degrees. With rotation 0 that axis shows as roll; after the default display is set to
 * ROTATION_90 it shows as pitch, and the other angle stays 0.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerOrientationTest {

    /** Level, then tilted on axis 0 far past the limit, then tilted back a little. */
    private static NormalizedOrientation tiltPastLimitAndBack() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        AccelerometerOrientation provider = new AccelerometerOrientation((SensorManager) app.getSystemService(Context.SENSOR_SERVICE), app);
        provider.getOrientation(false);
        // The value is written straight into the provider's array, so no sensor event is needed;
        // 30 reads at 9.0 keep it pushed past the limit.
        provider.orientation[0] = 9.0f;
        for (int i = 0; i < 30; i++) provider.getOrientation(false);
        Thread.sleep(20); // a reading is taken at most every 10 ms
        provider.orientation[0] = 8.0f;
        return provider.getOrientation(false);
    }

    @Test
    public void tiltingBackFromTheLimitRespondsAtOnce() throws InterruptedException {
        NormalizedOrientation upright = tiltPastLimitAndBack();
        assertTrue(upright.getRoll() < 45.0f);
        assertEquals(0.0f, upright.getPitch(), 0.0f);

        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        NormalizedOrientation rotated = tiltPastLimitAndBack();
        assertTrue(rotated.getPitch() < 45.0f);
        assertEquals(0.0f, rotated.getRoll(), 0.0f);
    }
}
