/*
 * Measures HeaderView at an exact width of 1600 px with an unrestricted height and checks the
 * height it derives from its aspect attributes.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.utils.views;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.View.MeasureSpec;

import androidx.appcompat.app.AppCompatActivity;

import com.talmeria.magicwallpaperhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderViewTest {

    private static int heightAt1600(AttributeSet attrs) {
        HeaderView view = new HeaderView(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), attrs);
        // The width is fixed by EXACTLY, while UNSPECIFIED leaves the height for the view to
        // choose.
        view.measure(MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    @Test
    public void heightFollowsWidthAtAspectRatio() {
        // With no attributes, 1600 × 9 / 16 = 900, a 16:9 default; with aspectWidth 4 and
        // aspectHeight 3, 1600 × 3 / 4 = 1200.
        assertEquals(900, heightAt1600(Robolectric.buildAttributeSet().build()));
        assertEquals(1200, heightAt1600(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aspectWidth, "4").addAttribute(R.attr.aspectHeight, "3").build()));
    }
}
