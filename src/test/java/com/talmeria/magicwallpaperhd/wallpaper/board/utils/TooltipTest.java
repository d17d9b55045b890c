/*
 * Builds a Tooltip on the activity's content view with a title, a subtitle and a visible checkbox,
 * then shows it. The test then inspects the popup's first list row: its two texts, the checkbox
 * visibility, that ticking the box shows in isChecked, and that the row's button dismisses the
 * popup.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talmeria.magicwallpaperhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TooltipTest {

    @Test
    public void showsRowKeepsCheckboxAndButtonHides() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Tooltip tooltip = Tooltip.newBuilder(activity).setAnchor(activity.findViewById(android.R.id.content))
                .setTitle(R.string.app_name).setSubtitle(R.string.network_failed).setCheckboxVisible(true).build();
        tooltip.show();
        // Robolectric records the latest popup window shown in the application, so the test can
        // reach it without a reference from Tooltip.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        // With a null convertView, the adapter builds a new first row. The clicks below must
        // therefore reach the tooltip through that row's own listeners.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.app_name), ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals(activity.getString(R.string.network_failed), ((TextView) row.findViewById(R.id.desc)).getText().toString());
        CheckBox checkBox = row.findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, checkBox.getVisibility());

        // performClick toggles the checkbox from unchecked to checked.
        checkBox.performClick();
        assertTrue(tooltip.isChecked());
        row.findViewById(R.id.button).performClick();
        assertFalse(popup.isShowing());
    }
}
