/*
 * A process-wide store that init creates from the application context; getInstance returns null
 * until then. Coin changes read the current balance and write the new total with apply. Unlocked
 * wallpapers are kept as a set of URL strings in the same file.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The user's coins, the wallpapers unlocked with them and the premium flag, kept in
 * SharedPreferences. Coins start at 0.
 */
public class CoinStore {
    private static CoinStore instance;
    private final SharedPreferences prefs;

    private CoinStore(Context context) {
        prefs = context.getSharedPreferences("coin_store", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new CoinStore(context.getApplicationContext());
    }

    public static CoinStore getInstance() {
        return instance;
    }

    public int getCoins() {
        return prefs.getInt("coins", 0);
    }

    public void addCoins(int count) {
        // Adds count to the stored balance; with nothing stored this starts from 0, e.g.
        // addCoins(5) stores 5.
        prefs.edit().putInt("coins", getCoins() + count).apply();
    }

    public void useCoins(int count) {
        // Subtracts with no floor, so spending 3 from a balance of 2 stores -1.
        prefs.edit().putInt("coins", getCoins() - count).apply();
    }

    public void addUnlockedWallpaper(String url) {
        // Copies the stored set before adding, because the set that getStringSet returns must not
        // be modified. The default is an empty set, and adding a URL that is already there leaves
        // the set unchanged.
        Set<String> urls = new HashSet<>(prefs.getStringSet("unlocked", new HashSet<String>()));
        urls.add(url);
        prefs.edit().putStringSet("unlocked", urls).apply();
    }

    public void setPremium(boolean premium) {
        prefs.edit().putBoolean("premium", premium).apply();
    }
}
