/*
 * Live wallpaper service that draws each engine with a VideoWallpaperRenderer through an OpenGL ES
 * 2 view bound to the wallpaper surface. The service is registered on the default EventBus from
 * onCreate to onDestroy. It keeps every engine it creates in a list, so that effect-strength and
 * theme events reach each renderer on the main thread. Each engine builds its renderer and a
 * paused GL view in onCreate. When visible it resumes the view and attaches a gyroscope or
 * accelerometer orientation provider, retrying every second through a main-looper handler. When
 * hidden it cancels the frame timer, pauses the view and stops the sensor. The renderer's release
 * callback starts a timer that asks for a frame about every 16 ms.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import android.content.Context;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.talmeria.magicwallpaperhd.wallpaper.board.video.events.EffectStrengthEvent;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.events.ThemeChangeEvent;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.gl.VideoWallpaperRenderer;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation.AccelerometerOrientation;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation.GyroscopeOrientation;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation.OrientationProvider;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation.SensorAvailability;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation.SensorSupport;

public final class MyWallpaperService extends WallpaperService {

    /**
     * Engines are added in onCreateEngine and removed in each engine's onDestroy, so destroyed
     * engines no longer receive events.
     */
    private final List<WallpaperEngine> engines = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with the unregister in onDestroy; the two @Subscribe methods below receive events
        // only while the service is registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public Engine onCreateEngine() {
        // Every live engine is kept, so events reach a preview and the running wallpaper alike.
        WallpaperEngine engine = new WallpaperEngine();
        engines.add(engine);
        return engine;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEffectStrengthChange(EffectStrengthEvent event) {
        // The renderer is null before the engine is created.
        for (WallpaperEngine engine : engines) {
            if (engine.renderer != null) engine.renderer.updateScale();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeChange(ThemeChangeEvent event) {
        for (WallpaperEngine engine : engines) {
            if (engine.renderer != null) engine.renderer.requestReload();
        }
    }

    private final class WallpaperEngine extends Engine
            implements VideoWallpaperRenderer.ReleaseListener {

        /**
         * Created on the main looper in onCreate; it runs the one-second sensor retries.
         */
        Handler handler;
        private RendererSurfaceView glView;
        private VideoWallpaperRenderer renderer;
        private OrientationProvider sensorController;
        /**
         * Null whenever no frame timer is running.
         */
        Timer timer;
        /**
         * Only scheduleRender reads these: 0 starts the frame timer, and 1 only cancels it.
         */
        final int renderModeDirty = 0;
        final int renderModeContinuous = 1;

        // Requests a frame about every 16 ms unless the continuous mode is passed
        private void scheduleRender(final int mode) {
            // A running timer is always cancelled first, so an engine never has two timers
            // requesting frames.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (mode == renderModeContinuous) return;
            try {
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the timer's own thread, and glView is checked because
                        // onDestroy sets it to null.
                        if (glView != null) glView.requestRender();
                    }
                }, 0, 16);
            } catch (Exception exc) {
                exc.printStackTrace();
                EventLogger.logBug("timer_err");
            }
        }

        private void attachSensors() {
            // The old provider is stopped and detached from the renderer before a new one is made,
            // so two providers never feed the renderer.
            if (sensorController != null) {
                try {
                    sensorController.stop();
                    sensorController = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                if (renderer != null) renderer.setOrientationProvider(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Prefer the gyroscope, fall back to the accelerometer
            SensorSupport sensorHelper = new SensorAvailability((SensorManager) getSystemService(Context.SENSOR_SERVICE));
            if (sensorHelper.hasGyroscope()) {
                sensorController = new GyroscopeOrientation((SensorManager) getSystemService(Context.SENSOR_SERVICE), getApplicationContext());
            } else if (sensorHelper.hasAccelerometer()) {
                sensorController = new AccelerometerOrientation((SensorManager) getSystemService(Context.SENSOR_SERVICE), getApplicationContext());
            } else return;
            if (sensorController != null && renderer != null) {
                try {
                    sensorController.start();
                    renderer.setOrientationProvider(sensorController);
                } catch (Exception e) {
                    // If the renderer is missing or starting the sensor fails, updateRunnable
                    // tries the whole attach again one second later.
                    handler.postDelayed(updateRunnable, 1000);
                    e.printStackTrace();
                }
            } else {
                handler.postDelayed(updateRunnable, 1000);
            }
        }

        /**
         * Retries end once the engine is hidden; while the renderer is still null it only
         * reschedules itself.
         */
        final Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isVisible()) return;
                    if (renderer == null) handler.postDelayed(updateRunnable, 1000);
                    else attachSensors();
                } catch (Exception e) {
                    handler.postDelayed(updateRunnable, 1000);
                    EventLogger.logBug("MyWallpaperService71");
                }
            }
        };

        @Override
        public void release() {
            // Called back by the renderer through ReleaseListener; it restarts the 16 ms frame
            // timer.
            scheduleRender(renderModeDirty);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            handler = new Handler(Looper.getMainLooper());
            renderer = new VideoWallpaperRenderer(MyWallpaperService.this);
            renderer.listener = this;
            // The three image paths are read once, when the engine is created.
            Settings2 settings = Settings2.getInstance();
            renderer.setImagePaths(settings.getMainPath(), settings.getSecondPath(), settings.getThirdPath());
            glView = new RendererSurfaceView(MyWallpaperService.this);
            glView.setEGLContextClientVersion(2);
            // Keeping the EGL context across pauses lets visibility changes resume without
            // reloading the GL state.
            glView.setPreserveEGLContextOnPause(true);
            glView.setRenderer(renderer);
            // Frames come only from requestRender calls.
            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            // The view starts paused; onVisibilityChanged(true) resumes it.
            glView.onPause();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The engine leaves the list before its renderer is set to null, so the event handlers
            // stop reaching it.
            engines.remove(this);
            setTouchEventsEnabled(false);
            renderer.listener = null;
            glView.detachFromWindow();
            glView = null;
            renderer = null;
            try {
                // Pending sensor retries are dropped so updateRunnable does not run after
                // teardown.
                handler.removeCallbacks(updateRunnable);
            } catch (Exception e) {
                EventLogger.logBug("MyWallpaperService164");
            }
            if (sensorController != null) {
                try {
                    sensorController.stop();
                    sensorController = null;
                } catch (Exception e) {
                    EventLogger.logBug("MyWallpaperService171");
                }
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // The view resumes before the sensors attach; any retry still pending is removed
                // first, so only one chain of retries runs.
                glView.onResume();
                try {
                    handler.removeCallbacks(updateRunnable);
                } catch (Exception e) {
                    EventLogger.logBug("MyWallpaperService188");
                }
                attachSensors();
            } else {
                // Hiding cancels the frame timer without starting a new one.
                scheduleRender(renderModeContinuous);
                if (glView != null) glView.onPause();
                try {
                    // If no sensor was attached this call throws; the exception is caught and
                    // logged, and the renderer is left unchanged.
                    sensorController.stop();
                    renderer.setOrientationProvider(null);
                    sensorController = null;
                } catch (Exception e) {
                    EventLogger.logBug("MyWallpaperService202");
                }
            }
        }

        // GL view that draws onto the wallpaper's surface
        private final class RendererSurfaceView extends GLSurfaceView {

            public RendererSurfaceView(Context context) {
                super(context);
            }

            public void detachFromWindow() {
                // Exposes the protected detach step so the engine's onDestroy can end the GL
                // view's render thread.
                super.onDetachedFromWindow();
            }

            @Override
            public SurfaceHolder getHolder() {
                // Returns the engine's SurfaceHolder so GL draws into the wallpaper surface, not a
                // window surface.
                return getSurfaceHolder();
            }
        }
    }
}
