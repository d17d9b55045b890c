/*
 * Owns the app's one SQLite table of wallpapers: onCreate creates it and loads each object of the
 * asset data file, and the read methods turn rows into WallpaperItem objects through one private
 * query. Callers share one helper through getInstance; closeDatabase closes it and drops the
 * shared reference, so the next getInstance builds a new helper and reopens the file. The unlocked
 * column is the only one written after creation.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.talmeria.magicwallpaperhd.wallpaper.board.items.WallpaperItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/*
 * The wallpapers table, filled from the shipped data file when the database is created
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "wallpaper_board_database";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_WALLPAPERS = "wallpapers";
    private static final String DATA_FILE = "wallpapers.json";
    /**
     * The order fixes the cursor indices 0 to 9 that query reads, so a new column must be added
     * here and there together.
     */
    private static final String[] COLUMNS = {"id", "name", "author", "category", "url",
            "second_url", "third_url", "paid", "product_id", "unlocked"};

    private static DatabaseHelper mDatabaseHelper;
    private final Context mContext;

    public static DatabaseHelper getInstance(Context context) {
        if (mDatabaseHelper == null) {
            // The application context outlives any activity, so the shared helper does not keep a
            // closed screen alive.
            mDatabaseHelper = new DatabaseHelper(context.getApplicationContext());
        }
        return mDatabaseHelper;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Runs once, when the database file does not exist yet: the data file is read only here.
     * Its objects use the column names as keys, with 0 or 1 for paid and unlocked.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the primary key: a data object that repeats a url makes db.insert fail for that
        // row, returning -1 instead of throwing, so the row is left out.
        db.execSQL("CREATE TABLE " + TABLE_WALLPAPERS + " (id TEXT, name TEXT, author TEXT, category TEXT, "
                + "url TEXT PRIMARY KEY, second_url TEXT, third_url TEXT, paid INTEGER DEFAULT 0, "
                + "product_id TEXT DEFAULT '', unlocked INTEGER DEFAULT 0)");
        try {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one string; an empty file makes next() throw NoSuchElementException, which
            // the catch below does not take.
            JSONArray wallpapers = new JSONArray(new Scanner(mContext.getAssets().open(DATA_FILE), "UTF-8")
                    .useDelimiter("\\A").next());
            for (int i = 0; i < wallpapers.length(); i++) {
                JSONObject wallpaper = wallpapers.getJSONObject(i);
                ContentValues values = new ContentValues();
                Iterator<String> keys = wallpaper.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each value goes in as text; the INTEGER affinity of paid and unlocked stores
                    // "0" or "1" as numbers, which query reads back with getInt.
                    values.put(key, wallpaper.getString(key));
                }
                db.insert(TABLE_WALLPAPERS, null, values);
            }
        } catch (IOException | JSONException e) {
            // Rethrown unchecked so that the open fails; SQLiteOpenHelper runs onCreate in a
            // transaction and leaves the version unset, so the next open runs onCreate again.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Closes the connection; the next getInstance opens a new helper.
     */
    public void closeDatabase() {
        close();
        mDatabaseHelper = null;
    }

    /**
     * All wallpapers when category is null, else those of that category.
     */
    public List<WallpaperItem> getWallpapers(String category) {
        if (category == null)
            return query(null, null);
        return query("category = ?", new String[]{category});
    }

    /**
     * The wallpaper whose main URL is url, or null when there is none.
     */
    public WallpaperItem getWallpaper(String url) {
        List<WallpaperItem> wallpapers = query("url = ?", new String[]{url});
        // The url key leaves at most one matching row.
        return wallpapers.isEmpty() ? null : wallpapers.get(0);
    }

    public void setWallpaperUnlocked(String url, boolean unlocked) {
        ContentValues values = new ContentValues();
        values.put("unlocked", unlocked ? 1 : 0);
        // A url with no row updates nothing and raises no error; the caller's WallpaperItem keeps
        // its old flag until setUnlocked is called on it.
        getWritableDatabase().update(TABLE_WALLPAPERS, values, "url = ?", new String[]{url});
    }

    /**
     * Each category with the number of its wallpapers, by name.
     */
    public List<Pair<String, Integer>> getCategories() {
        List<Pair<String, Integer>> categories = new ArrayList<>();
        // Rows without a category form one group with a null name, which sorts first in SQLite's
        // ascending order.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT category, COUNT(*) FROM " + TABLE_WALLPAPERS
                + " GROUP BY category ORDER BY category", null);
        while (cursor.moveToNext()) {
            categories.add(new Pair<>(cursor.getString(0), cursor.getInt(1)));
        }
        cursor.close();
        return categories;
    }

    private List<WallpaperItem> query(String selection, String[] selectionArgs) {
        List<WallpaperItem> wallpapers = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_WALLPAPERS, COLUMNS, selection, selectionArgs,
                null, null, null);
        while (cursor.moveToNext()) {
            // paid and unlocked are true only for exactly 1; any other stored value reads as
            // false.
            wallpapers.add(new WallpaperItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getInt(7) == 1, cursor.getString(8), cursor.getInt(9) == 1));
        }
        cursor.close();
        return wallpapers;
    }
}
