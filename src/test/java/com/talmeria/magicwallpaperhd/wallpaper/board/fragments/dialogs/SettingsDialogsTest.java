/*
 * Robolectric tests for the settings screen of ParallaxSettingActivity. Each test clicks a
 * settings row, has the fragment manager commit the dialog fragment at once, and then looks the
 * fragment up by its tag to inspect its widgets. One test checks that the refresh interval is
 * stored in AppSettings in milliseconds and comes back when the dialog is reopened. Another checks
 * that the first language entry switches both the default locale and the application configuration
 * to English. The last checks that the licenses page loads from assets.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.wallpaper.board.preferences.AppSettings;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.ParallaxSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {
    private ParallaxSettingActivity activity;

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(int button, String tag) {
        // The activity is built once per test and then reused, so a second open call clicks the
        // same activity and finds the new fragment under the same tag.
        if (activity == null) activity = Robolectric.buildActivity(ParallaxSettingActivity.class).setup().get();
        activity.findViewById(button).performClick();
        // The click only queues the fragment transaction, and findFragmentByTag returns null until
        // it is committed.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void refreshDurationStoresIntervalAndReopensOnIt() {
        // 30 × 60 × 1000 = 1,800,000 ms, which the dialog must show as 30 with the minute unit
        // checked.
        AppSettings.get(RuntimeEnvironment.getApplication()).setUpdateInterval(30 * 60 * 1000L);
        RefreshDurationFragment fragment = open(R.id.setting_refresh_duration, "refresh_duration");
        assertEquals(30, fragment.mNumberPicker.getValue());
        assertTrue(fragment.mMinute.isChecked());

        fragment.mNumberPicker.setValue(5);
        fragment.mHour.setChecked(true);
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the positive button posted to the main looper before the stored interval
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 5 with the hour unit checked gives 5 × 3,600,000 = 18,000,000 ms.
        assertEquals(5 * 60 * 60 * 1000L, AppSettings.get(activity).getUpdateInterval());

        RefreshDurationFragment reopened = open(R.id.setting_refresh_duration, "refresh_duration");
        assertEquals(5, reopened.mNumberPicker.getValue());
        assertTrue(reopened.mHour.isChecked());
    }

    @Test
    public void pickingLanguageAppliesIt() {
        // Starting from French makes the switch to "en" observable.
        RuntimeEnvironment.setQualifiers("fr");
        LanguagesFragment fragment = open(R.id.setting_languages, "languages");
        // There is no row view and the id is 0; the test expects position 0 to be English.
        fragment.mListView.performItemClick(null, 0, 0);

        assertEquals("en", Locale.getDefault().getLanguage());
        assertEquals("en", activity.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void licensesPageLoads() throws Exception {
        LicensesFragment fragment = open(R.id.setting_licenses, "licenses");
        assertEquals("file:///android_asset/licenses.html", shadowOf(fragment.mWebView).getLastLoadedUrl());
        // The "\A" delimiter makes Scanner return the whole asset as one token.
        String page = new Scanner(activity.getAssets().open("licenses.html"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("OkHttp"));
    }
}
