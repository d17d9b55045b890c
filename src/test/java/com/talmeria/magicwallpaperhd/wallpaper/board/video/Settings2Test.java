/*
 * Follows Settings2's rate-dialog flag: it is due only once a live wallpaper is set, cleared by
 * setRateDialogShown(false), and due again the next time a live wallpaper is set.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Settings2Test {

    /** "Never" is covered through PPreviewActivityTest; here: shown clears it, unanswered comes back. */
    @Test
    public void rateDialogClearedWhenShownAndDueAgainUntilAnswered() {
        Settings2 settings = Settings2.getInstance();
        assertFalse(settings.shouldShowRateDialog());
        settings.setLiveWallpaperSet(true);
        assertTrue(settings.shouldShowRateDialog());
        // Passing false records a dialog that was shown but not answered, which does not stop
        // later prompts.
        settings.setRateDialogShown(false);
        assertFalse(settings.shouldShowRateDialog());
        settings.setLiveWallpaperSet(true);
        assertTrue(settings.shouldShowRateDialog());
    }
}
