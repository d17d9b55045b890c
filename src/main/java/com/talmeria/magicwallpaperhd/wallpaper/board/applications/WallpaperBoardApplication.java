/*
 * Prepares process-wide objects in Application.onCreate, which runs before any activity, service
 * or receiver of the process, so they all find them ready.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.applications;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen.BatteryMonitor;
import com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen.LockPolicy;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.CoinStore;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.Settings2;

/*
 * Sets up the image loader and the app's singletons before any screen opens
 */
public class WallpaperBoardApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Default loader configuration; the loader has to be initialised before the app's first
        // image request.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
        Settings2.init(this);
        CoinStore.init(this);
        LockPolicy.init(this);
        // Registered after LockPolicy.init, because the receiver's handlers call
        // LockPolicy.getInstance().
        BatteryMonitor.getInstance().register(this);
    }
}
