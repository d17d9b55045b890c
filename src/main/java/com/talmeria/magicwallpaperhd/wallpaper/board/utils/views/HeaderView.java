/*
 * Image view whose height follows its width through an integer aspect ratio, taken from XML
 * attributes or set in code.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.talmeria.magicwallpaperhd.R;

public class HeaderView extends AppCompatImageView {

    private int aspectWidth, aspectHeight;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderView);
        try {
            // The default is 16:9.
            aspectWidth = a.getInteger(R.styleable.HeaderView_aspectWidth, 16);
            aspectHeight = a.getInteger(R.styleable.HeaderView_aspectHeight, 9);
        } finally {
            a.recycle();
        }
    }

    /**
     * aspectWidth must not be 0.
     */
    public void setAspectRatio(int aspectWidth, int aspectHeight) {
        this.aspectWidth = aspectWidth;
        this.aspectHeight = aspectHeight;
        // Example: a width of 1080 at 16:9 gives 1080 / 16 * 9 = 607.5, which intValue truncates
        // to 607.
        double h = (getMeasuredWidth() / (double) this.aspectWidth) * this.aspectHeight;
        setMeasuredDimension(getMeasuredWidth(), Double.valueOf(h).intValue());
        requestLayout();
    }

    // Height follows the width through the aspect ratio
    @Override
    protected void onMeasure(int wms, int hms) {
        super.onMeasure(wms, hms);
        // The width is the spec size, not the width super measured, so a spec of size 0 gives a
        // height of 0.
        int width = MeasureSpec.getSize(wms);
        double h = (width / (double) aspectWidth) * aspectHeight;
        setMeasuredDimension(width, Double.valueOf(h).intValue());
    }
}
