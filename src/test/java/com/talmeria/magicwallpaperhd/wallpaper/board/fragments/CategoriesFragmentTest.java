/*
 * Robolectric tests of the category list and of one category's list. Each fragment is hosted by
 * replacing the content frame of a fresh WallpaperBoardActivity. Rows are added with
 * WallpapersFragmentTest's insert helper before anything is shown. The main looper is idled after
 * each step, so loading and fragment transactions finish before the checks. The first test goes
 * from the list to a category and back; the second opens a category that has no rows.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.fragments;

import static android.os.Looper.getMainLooper;
import static com.talmeria.magicwallpaperhd.wallpaper.board.fragments.WallpapersFragmentTest.insert;
import static com.talmeria.magicwallpaperhd.wallpaper.board.fragments.WallpapersFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.wallpaper.board.activities.WallpaperBoardActivity;
import com.talmeria.magicwallpaperhd.wallpaper.board.databases.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoriesFragmentTest {
    private FragmentManager fm;

    @Before
    public void setUp() {
        // Closing the database makes getInstance build a new helper for this test instead of
        // reusing a cached one.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).closeDatabase();
    }

    /**
     * Builds a new activity on every call and keeps its fragment manager in fm for later lookups.
     * commitNow applies the replace at once, and idling the looper runs the posted work. The
     * result is whatever fragment then sits in the content frame.
     */
    private Fragment show(Fragment fragment) {
        fm = Robolectric.buildActivity(WallpaperBoardActivity.class).setup().get().getSupportFragmentManager();
        fm.beginTransaction().replace(android.R.id.content, fragment).commitNow();
        shadowOf(getMainLooper()).idle();
        return fm.findFragmentById(android.R.id.content);
    }

    @Test
    public void listsCategoriesWithCountsAndOpensOne() {
        // Both rows are in Water, so together with the bundled wallpaper there are two categories:
        // Default first, then Water with a count of 2.
        insert("Sea", "Ann", "Water", "http://127.0.0.1/sea.jpg");
        insert("Lake", "Bo", "Water", "http://127.0.0.1/lake.jpg");
        CategoriesFragment categories = (CategoriesFragment) show(new CategoriesFragment());

        assertEquals(View.GONE, categories.mProgress.getVisibility());
        assertEquals(2, categories.mRecyclerView.getAdapter().getItemCount());
        assertEquals("Default", text(categories.mRecyclerView.getChildAt(0), android.R.id.text1));
        View water = categories.mRecyclerView.getChildAt(1);
        assertEquals("Water", text(water, android.R.id.text1));
        assertEquals("2 wallpapers", text(water, android.R.id.text2));

        // Tapping the Water row replaces the content with that category's screen, and idling the
        // looper runs the transaction.
        water.performClick();
        shadowOf(getMainLooper()).idle();
        CategoryWallpapersFragment opened = (CategoryWallpapersFragment) fm.findFragmentById(android.R.id.content);
        assertEquals("Water", opened.mCategory.getText().toString());
        assertEquals("2 wallpapers", opened.mCount.getText().toString());
        assertEquals(View.GONE, opened.mSearchResult.getVisibility());
        // Row 1 reads Lake, so this list shows Sea first and Lake second.
        assertEquals("Lake", text(opened.mRecyclerView.getChildAt(1), android.R.id.text1));

        // Clicks every ImageButton child of the toolbar, which presses its navigation button
        // without knowing its id. The test expects this to bring the category list back.
        for (int i = 0; i < opened.mToolbar.getChildCount(); i++) {
            if (opened.mToolbar.getChildAt(i) instanceof ImageButton) opened.mToolbar.getChildAt(i).performClick();
        }
        shadowOf(getMainLooper()).idle();
        assertTrue(fm.findFragmentById(android.R.id.content) instanceof CategoriesFragment);
    }

    @Test
    public void emptyCategoryShowsSearchResult() {
        // "None" has no rows, so the screen shows the empty message in place of a list, a count of
        // "0 wallpapers" and an empty adapter.
        CategoryWallpapersFragment empty = (CategoryWallpapersFragment) show(CategoryWallpapersFragment.newInstance("None"));

        assertEquals(View.VISIBLE, empty.mSearchResult.getVisibility());
        assertEquals(empty.getString(R.string.category_wallpapers_empty), empty.mSearchResult.getText().toString());
        assertEquals("0 wallpapers", empty.mCount.getText().toString());
        assertEquals(0, empty.mRecyclerView.getAdapter().getItemCount());
    }
}
