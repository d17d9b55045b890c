/*
 * A Robolectric test that finds the launcher activity through the package manager instead of
 * naming a class. It brings the activity to the resumed state and prints every visible view with
 * its id and text. It then checks the pager's page count, the fragment nested in the first
 * fragment, that the parallax button is shown, and which service was started first.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.wallpaper.board.fragments.WallpapersFragment;
import com.talmeria.magicwallpaperhd.wallpaper.board.services.WallpaperBoardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the manifest's launcher activity, as the README's start command does, and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperBoardActivityTest {

    @Test
    public void launcherShowsTheCollection() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This is null when the manifest has no launcher entry, and the next line then throws,
        // failing the test.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class named in the intent is loaded by reflection and checked to be an Activity. The
        // test therefore follows whichever activity the manifest marks as the launcher.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible, so the view tree and the
        // fragments exist before anything is checked.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        print(activity.getWindow().getDecorView(), "");

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        // The first fragment in the activity's manager must hold a WallpapersFragment as its own
        // first child fragment.
        Fragment collection = ((AppCompatActivity) activity).getSupportFragmentManager().getFragments().get(0);
        assertTrue(collection.getChildFragmentManager().getFragments().get(0) instanceof WallpapersFragment);
        assertTrue(activity.findViewById(R.id.parallax_setting_btn).isShown());
        // getNextStartedService takes the earliest recorded service start, so
        // WallpaperBoardService must be the first service this activity starts.
        assertEquals(WallpaperBoardService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Prints depth first. Each line holds the indent, the class's simple name, "#" and the
     * resource entry name when the id is positive, and the quoted text for a TextView. Children
     * are printed two spaces deeper.
     */
    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Ids that are not positive, such as NO_ID (-1), print no name, because
        // getResourceEntryName needs a real resource id.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
