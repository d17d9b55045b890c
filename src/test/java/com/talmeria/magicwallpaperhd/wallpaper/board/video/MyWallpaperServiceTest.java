/*
 * Creates MyWallpaperService and one engine as the system would, then reads the engine's private
 * renderer by reflection. Tests check that wallpaper paths from Settings2, the parallax strength
 * seek bar in ParallaxSettingActivity, and ThemeChangeEvent posts on the default EventBus all
 * reach that renderer. After each test, the engine and then the service are destroyed.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.service.wallpaper.WallpaperService;
import android.widget.SeekBar;

import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.events.ThemeChangeEvent;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.gl.VideoWallpaperRenderer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The live wallpaper service as Android creates it; GL calls are no-ops here. */
@RunWith(RobolectricTestRunner.class)
public class MyWallpaperServiceTest {

    private ServiceController<MyWallpaperService> controller;
    private WallpaperService.Engine engine;
    private VideoWallpaperRenderer renderer;

    @Before
    public void createEngine() {
        // Paths are set before the engine exists, so the renderer reads them when it is created.
        Settings2.getInstance().setWallpaperPaths("/data/curr_wp1", "", "");
        controller = Robolectric.buildService(MyWallpaperService.class).create();
        engine = controller.get().onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        // The renderer is a private engine field, read by name.
        renderer = getField(engine, "renderer");
    }

    @After
    public void destroy() {
        engine.onDestroy();
        controller.destroy();
    }

    @Test
    public void engineRendererHoldsAppliedPaths() {
        assertEquals("/data/curr_wp1", getField(renderer, "wallpaperPath"));
        assertEquals("", getField(renderer, "secondaryPath"));
    }

    @Test
    public void movingStrengthReachesRenderer() {
        SeekBar strength = Robolectric.buildActivity(ParallaxSettingActivity.class).setup().get()
                .findViewById(R.id.parallax_strength);
        // The seek bar starts at 100.
        assertEquals(100, strength.getProgress());
        strength.setProgress(50);
        assertEquals(50, Settings2.getInstance().getParallaxStrength());
        // Settings2 keeps 50, and the renderer holds 50 × 0.0001 = 0.005.
        assertEquals(0.005F, (float) getField(renderer, "parallaxStrength"), 1e-6F);
    }

    @Test
    public void themeChangeTakesNewPathsAndReloadsOnNextFrame() {
        // With null GL objects, creating the surface loads the theme from the current paths; with
        // one path, there is no second image.
        renderer.onSurfaceCreated(null, null);
        assertFalse(((ThemeConfig) getField(renderer, "themeConfig")).hasSecond);

        // A preview engine that comes and goes leaves events to the engine still running.
        WallpaperService.Engine preview = controller.get().onCreateEngine();
        preview.onCreate(preview.getSurfaceHolder());
        preview.onDestroy();
        Settings2.getInstance().setWallpaperPaths("/data/curr_wp1", "/data/curr_wp2", "");
        // Checked right after post with no looper run, so delivery must happen on the posting
        // thread.
        EventBus.getDefault().post(new ThemeChangeEvent());
        assertEquals("/data/curr_wp2", getField(renderer, "secondaryPath"));
        // The new secondary path only changes themeConfig once the next frame is drawn.
        renderer.onDrawFrame(null);
        assertTrue(((ThemeConfig) getField(renderer, "themeConfig")).hasSecond);
    }
}
