/*
 * Entry activity: it puts the collection fragment in the window's content view and starts the
 * board service each time it is created.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talmeria.magicwallpaperhd.wallpaper.board.fragments.CollectionFragment;
import com.talmeria.magicwallpaperhd.wallpaper.board.services.WallpaperBoardService;

/*
 * Launcher: shows the collection and starts the service that closes the database with the task
 */
public class WallpaperBoardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and replacing it again would build a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CollectionFragment())
                    .commit();
        }
        // Runs on every onCreate, recreation included; a start request to a running service only
        // delivers another start command.
        startService(new Intent(this, WallpaperBoardService.class));
    }
}
