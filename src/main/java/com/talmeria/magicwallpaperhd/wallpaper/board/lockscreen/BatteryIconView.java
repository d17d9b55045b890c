/*
 * Draws a small battery gauge: a level bar inside an outlined body with a cap on top, plus a
 * lightning bitmap while charging. setProgress and setCharging post their work to the view's
 * UI-thread queue. setProgress picks the bar color and rebuilds every rectangle from the view's
 * current size, and onDraw only paints those precomputed rectangles. Nothing is drawn until a
 * positive percentage has been set.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talmeria.magicwallpaperhd.R;

public class BatteryIconView extends View {
    private Paint borderPaint;
    private Paint capPaint;
    private Paint levelPaint;
    private RectF levelRect;
    private RectF capRect;
    private RectF outlineRect;
    /**
     * Starts at -1 so onDraw skips drawing while levelRect, outlineRect and the clip rects are
     * still null; setProgress stores percent / 100 here, and a 0 percent level draws nothing
     * either.
     */
    private float progress = -1;
    private Paint blackFilterPaint;
    private Paint whiteFilterPaint;
    private Rect topClip;
    private Rect bottomClip;
    private boolean charging;
    private Bitmap thunderBitmap;

    public BatteryIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The one-dp stroke width matches the offset setProgress uses to inset the outline and to
        // size the cap.
        borderPaint.setStrokeWidth(DeviceUtils.dpToPx(1.0F));
        borderPaint.setColor(0xffffffff);
        capPaint = new Paint();
        capPaint.setAntiAlias(true);
        capPaint.setColor(0xffffffff);
        levelPaint = new Paint();
        levelPaint.setAntiAlias(true);
        levelPaint.setColor(0xffcccccc);
        levelPaint.setStyle(Paint.Style.FILL);
        thunderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.thunder);
        blackFilterPaint = new Paint();
        // SRC_IN keeps the bitmap's alpha but replaces its color, so the same thunder bitmap can
        // be painted solid black here or solid white with the next paint.
        blackFilterPaint.setColorFilter(new PorterDuffColorFilter(0xff000000, PorterDuff.Mode.SRC_IN));
        whiteFilterPaint = new Paint();
        whiteFilterPaint.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress > 0) {
            canvas.drawRect(levelRect, levelPaint);
            canvas.drawRect(outlineRect, borderPaint);
            canvas.drawRect(capRect, capPaint);
            if (charging) {
                // Using one rect as both source and destination paints that slice of the bitmap
                // unscaled at the same place in the view, so the two calls together rebuild the
                // bitmap in two colors.
                canvas.drawBitmap(thunderBitmap, topClip, topClip, whiteFilterPaint);
                canvas.drawBitmap(thunderBitmap, bottomClip, bottomClip, blackFilterPaint);
            }
        }
    }

    public void setCharging(final boolean charging) {
        post(new Runnable() {
            @Override
            public void run() {
                BatteryIconView.this.charging = charging;
                invalidate();
            }
        });
    }

    /**
     * @param percent a value between 0 and 100
     */
    public void setProgress(final int percent) {
        post(new Runnable() {
            @Override
            public void run() {
                BatteryIconView.this.progress = percent / 100f;
                // Below 15 percent and below 30 percent each get their own bar color; 30 and above
                // uses a light color.
                if (percent < 15) {
                    levelPaint.setColor(0xffff5353);
                } else if (percent < 30) {
                    levelPaint.setColor(0xffffa853);
                } else {
                    levelPaint.setColor(0xfffcfcfc);
                }

                float offset = DeviceUtils.dpToPx(1.0F);
                int w = getWidth();
                int h = getHeight();

                outlineRect = new RectF(offset / 2, offset, w - (offset / 2), h - (offset / 2));
                capRect = new RectF(w * 0.25f, 0, w * 0.75f, offset);
                // Worked example with h = 40, offset = 2 and percent 50: the bar spans y 20 to 38,
                // half of the 36 pixels between the one-offset margins; at 100 percent its top
                // reaches y 2.
                levelRect = new RectF(0, h - offset - (h - offset * 2) * BatteryIconView.this.progress,
                        w, h - offset);

                // The thunder icon is drawn white above the level line and black below it
                int top = h - (int) ((h - offset) * progress);
                // With the same numbers the split row is 40 - (int)(38 * 0.5) = 21, so the white
                // part covers rows 0 to 20 and the black part rows 21 to 39.
                topClip = new Rect(0, 0, w, top);
                bottomClip = new Rect(0, top, w, h);

                invalidate();
            }
        });
    }

}
