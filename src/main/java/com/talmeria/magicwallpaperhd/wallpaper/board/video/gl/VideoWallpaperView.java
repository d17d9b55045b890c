/*
 * Draws a video wallpaper with OpenGL ES 2 and feeds the renderer device orientation from the
 * gyroscope or, failing that, the accelerometer. Frames are drawn only on request. A Timer issues
 * those requests and is started only through release(), the ReleaseListener callback wired into
 * the renderer. Visibility, surface and pause changes cancel the timer. The orientation provider
 * is started and stopped alongside the surface and pause/resume.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video.gl;

import android.content.Context;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation.AccelerometerOrientation;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation.GyroscopeOrientation;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation.OrientationProvider;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation.SensorAvailability;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.orientation.SensorSupport;

import java.util.Timer;
import java.util.TimerTask;

public class VideoWallpaperView extends GLSurfaceView implements VideoWallpaperRenderer.ReleaseListener {

    private VideoWallpaperRenderer renderer;
    final int MODE_NONE = 0;
    final int MODE_ACTIVE = 1;

    private OrientationProvider motionEffect = null;

    /**
     * Null whenever no render timer is running; setRenderTimer is the only place that creates or
     * cancels it.
     */
    Timer renderTimer;

    public VideoWallpaperView(Context context) {
        super(context);

        setEGLContextClientVersion(2);
        renderer = new VideoWallpaperRenderer(context);
        // Registered before setRenderer so the renderer can reach release() on this view from its
        // first frame onward.
        renderer.listener = this;
        setRenderer(renderer);
        // Nothing is drawn unless requestRender is called, so without the render timer the picture
        // stays frozen.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        rebuildEffect();
    }

    private void rebuildEffect() {

        // The old provider is stopped and detached from the renderer before a new one is chosen,
        // so two providers never feed it at once.
        if (motionEffect != null) {
            try {
                motionEffect.stop();
                motionEffect = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (renderer != null) {
                renderer.setOrientationProvider(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        SensorSupport ss = new SensorAvailability((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE));

        // Prefer the gyroscope, fall back to the accelerometer
        if (ss.hasGyroscope()) {
            motionEffect = new GyroscopeOrientation((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE), getContext());
        } else if (ss.hasAccelerometer()) {
            motionEffect = new AccelerometerOrientation((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE), getContext());
        } else {
            // With neither sensor available, motionEffect stays null and the renderer keeps no
            // provider, so the lifecycle methods skip their start and stop calls.
            return;
        }

        // Start this effect
        if (motionEffect != null && renderer != null) {
            try {
                // The provider is started before it is attached, so the renderer only ever
                // receives a running provider.
                motionEffect.start();
                renderer.setOrientationProvider(motionEffect);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void setRenderTimer(boolean enabled) {
        // Stop any running timer; start a new ~60 fps one when enabled

        if (renderTimer != null) {
            // Cancelling the old timer first keeps at most one timer posting render requests.
            renderTimer.cancel();
            renderTimer = null;
        }
        if (enabled) {
            renderTimer = new Timer();
            // No initial delay and a 16 ms period give about 62.5 requests per second (1000 / 16).
            renderTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    requestRender();
                }
            }, 0, 16);
        }
    }

    @Override
    public void release() {
        // This is the only place the timer is switched on.
        setRenderTimer(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        super.surfaceCreated(holder);
        if (motionEffect != null) motionEffect.start();
        Log.e("GLVIEW", "onSurfaceCreated");

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Only hiding stops the timer; becoming VISIBLE does not restart it, so drawing resumes
        // only after the next release() callback.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            setRenderTimer(false);
        }
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // The timer stops before the renderer is released, so no render requests follow the
        // release.
        setRenderTimer(false);
        if (motionEffect != null) motionEffect.stop();
        if (renderer != null) {
            renderer.release();
        }
        super.surfaceDestroyed(holder);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // A size change stops continuous drawing until release() turns the timer back on.
        setRenderTimer(false);
        super.surfaceChanged(holder, format, w, h);
        Log.e("GLVIEW", "surfaceChanged w: " + w + " h " + h);
    }

    public void onPause() {
        setRenderTimer(false);
        if (motionEffect != null) motionEffect.stop();
        super.onPause();
    }

    public void onResume() {
        // The GL thread resumes first, and then sensor updates restart.
        super.onResume();
        if (motionEffect != null) motionEffect.start();
    }

    public void setVideoSource(String mainPath, String secondPath, String thirdPath) {
        renderer.setImagePaths(mainPath, secondPath, thirdPath);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This re-sets the size that super.onMeasure already computed, so the measured size is
        // unchanged.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching gets the same timer and sensor shutdown as onPause, but the renderer is not
        // released here.
        setRenderTimer(false);
        if (motionEffect != null) motionEffect.stop();
        super.onDetachedFromWindow();
    }
}
