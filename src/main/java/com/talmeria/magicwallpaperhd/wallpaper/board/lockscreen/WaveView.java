/*
 * A custom view that draws nothing until the wave is turned on, then fills the area under a
 * sampled sine curve. Each setter stores its ratio and invalidates, so onDraw rebuilds the whole
 * path from the current fields on the next frame. Shifts that differ by exactly 1 draw the same
 * curve, because one sine period spans the view's width.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water filled up to the level ratio of the height, its surface one sine wave across the width,
 * raised by the amplitude ratio of the height and shifted by the shift ratio of the width.
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float waveShiftRatio;
    /**
     * The crest rises and falls 1% of the height around the surface, and the surface starts
     * halfway up.
     */
    private float amplitudeRatio = 0.01f;
    private float waterLevelRatio = 0.5f;
    private boolean showWave;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff00897b);
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showWave) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        path.reset();
        // Starting at the bottom-left corner makes the closed path cover the water body rather
        // than only the curve.
        path.moveTo(0, h);
        // Samples every 4 px; e.g. w = 10 gives x = 0, 4 and 8, and the lineTo(w, h) after the
        // loop drops straight to the bottom-right corner.
        for (int x = 0; x <= w; x += 4) {
            double angle = 2 * Math.PI * (x / (double) w + waveShiftRatio);
            // Example: h = 1000, level 0.5, amplitude 0.01 gives y = 500 ± 10; at x = w/4 with
            // shift 0, sin is 1, so y = 510, which is lower on screen because y grows downward.
            path.lineTo(x, (float) (h * (1 - waterLevelRatio) + h * amplitudeRatio * Math.sin(angle)));
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
