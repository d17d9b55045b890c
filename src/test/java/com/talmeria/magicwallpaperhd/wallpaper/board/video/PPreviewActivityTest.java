/*
 * Drives PPreviewActivity under Robolectric, started with a "url" extra that in most tests equals
 * the url column of a row inserted just before. setUp starts an HttpServer on a free local port.
 * Paths beginning /layer answer 200 with their own path as the body and all other paths answer
 * 404, so a downloaded file's bytes show which URL it came from. cached() puts the same kind of
 * bytes straight into ImageLoader's disk cache. await() alternates real sleeps with main-looper
 * time until a condition holds, and the WallpaperManager shadow reports whatever live wallpaper
 * the static active field names.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;
import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.wallpaper.board.databases.DatabaseHelper;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.events.ThemeChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** PPreviewActivity as a list tap opens it; the layers come from a server on 127.0.0.1 or the disk cache. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PPreviewActivityTest.ShadowLiveWallpaper.class)
public class PPreviewActivityTest {
    /**
     * Used without an inserted row; applying it while our wallpaper runs is expected to store null
     * paths.
     */
    private static final String DEFAULT_URL = "assets://flower.jpg";
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    /**
     * Counts ThemeChangeEvent posts seen while registered; JUnit makes a new instance per test, so
     * the count starts at 0 each time.
     */
    private int themeChanges;

    /** Robolectric's own WallpaperManager shadow cannot load on SDK 35 (it names an SDK 36 class). */
    @Implements(WallpaperManager.class)
    public static class ShadowLiveWallpaper {
        /**
         * Static because Robolectric creates the shadow itself; setUp resets it so one test's
         * wallpaper does not carry into the next.
         */
        static WallpaperInfo active;

        /**
         * null means no live wallpaper is running; a WallpaperInfo for MyWallpaperService means
         * ours is.
         */
        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return active;
        }
    }

    @Before
    public void setUp() throws IOException {
        ShadowLiveWallpaper.active = null;
        // The DatabaseHelper singleton outlives one test, so its database is closed before this
        // test's inserts.
        DatabaseHelper.getInstance(app).closeDatabase();
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body echoes the path: /layer2 gives the 7 bytes of "/layer2", which the cache
            // checks later compare against.
            byte[] body = exchange.getRequestURI().getPath().getBytes();
            boolean found = exchange.getRequestURI().getPath().startsWith("/layer");
            // Length -1 sends no body; it is used for the 404 that makes /missing fail.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The bus requires at least one @Subscribe method, here onThemeChange; tearDown
        // unregisters so later tests' events do not reach this instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop(0);
    }

    @Subscribe
    public void onThemeChange(ThemeChangeEvent event) {
        themeChanges++;
    }

    /**
     * Null second or third URLs are stored as SQL NULL; the tests pass the same main URL to start.
     */
    private void insert(String id, int paid, String productId, String main, String second, String third) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("url", main);
        values.put("second_url", second);
        values.put("third_url", third);
        values.put("paid", paid);
        values.put("product_id", productId);
        DatabaseHelper.getInstance(app).getWritableDatabase().insert("wallpapers", null, values);
    }

    /** A layer already downloaded: the disk cache holds the URL's bytes. */
    private static String cached(String url) throws IOException {
        ImageLoader.getInstance().getDiskCache().save(url, new ByteArrayInputStream(url.getBytes()), null);
        return url;
    }

    private PPreviewActivity start(String url) {
        return Robolectric.buildActivity(PPreviewActivity.class,
                new Intent(app, PPreviewActivity.class).putExtra("url", url)).setup().get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Sleeping gives background threads real time, then idleFor runs main-looper work due
            // within 100 ms of virtual time; a condition that is already true returns at once.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void downloadsLayersWithProgressThenShowsPreviewOfCachedFiles() throws Exception {
        insert("d1", 0, "", base + "/layer1", base + "/layer2", base + "/layer3");
        PPreviewActivity activity = start(base + "/layer1");
        ViewGroup container = activity.findViewById(R.id.preview_gl_view_container);
        ProgressBar progress = activity.findViewById(R.id.preview_progress);
        // An array because the lambda may only capture effectively final locals; it keeps the
        // highest progress of any poll, not just the last one.
        int[] shown = {0};
        await(() -> {
            shown[0] = Math.max(shown[0], progress.getProgress());
            return container.getChildCount() > 0;
        });

        assertEquals(100, shown[0]);
        // Reflection reads the renderer of the preview view, which is the container's first child.
        Object renderer = getField(container.getChildAt(0), "renderer");
        for (String[] layer : new String[][]{{"wallpaperPath", "/layer1"}, {"secondaryPath", "/layer2"}, {"tertiaryPath", "/layer3"}}) {
            File file = ImageLoader.getInstance().getDiskCache().get(base + layer[1]);
            assertEquals(file.getAbsolutePath(), getField(renderer, layer[0]));
            // Its bytes equal the path, which shows the file holds what the local server sent.
            assertArrayEquals(layer[1].getBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void previewListensToMotionSensorOnlyWhileResumedAndAttached() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The shadow SensorManager lists no accelerometer until one is added, and the motion
        // effect needs one to register.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        String main = cached("http://cache/s1");
        insert("s1", 0, "", main, "", "");
        ViewGroup container = start(main).findViewById(R.id.preview_gl_view_container);
        await(() -> container.getChildCount() > 0);
        GLSurfaceView view = (GLSurfaceView) container.getChildAt(0);
        // Read by reflection; the same object is checked through pause, resume and removal from
        // the container.
        SensorEventListener provider = getField(view, "motionEffect");

        assertTrue(shadowOf(sensors).hasListener(provider));
        view.onPause();
        assertFalse(shadowOf(sensors).hasListener(provider));
        view.onResume();
        assertTrue(shadowOf(sensors).hasListener(provider));
        // Removal detaches the view without a pause, so detaching alone has to unregister the
        // listener.
        container.removeView(view);
        assertFalse(shadowOf(sensors).hasListener(provider));
    }

    @Test
    public void noNetworkShowsToastAndNoNetworkView() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        insert("n1", 0, "", base + "/layer9", null, null);
        PPreviewActivity activity = start(base + "/layer9");

        assertEquals(app.getString(R.string.network_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_no_network).getVisibility());
    }

    @Test
    public void failedDownloadShowsDialogWhoseCloseEndsActivity() throws Exception {
        // /missing lacks the /layer prefix, so the server answers 404 and the download fails.
        insert("f1", 0, "", base + "/missing", null, null);
        PPreviewActivity activity = start(base + "/missing");
        await(() -> ShadowDialog.getLatestDialog() instanceof DownloadFailDialog);

        ShadowDialog.getLatestDialog().findViewById(R.id.download_fail_close_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void applyFreeCopiesLayersAndAsksPickerForOurService() throws Exception {
        String main = cached("http://cache/a1"), second = cached("http://cache/a2");
        insert("a1", 0, "", main, second, "");
        // Gives ACTION_CHANGE_LIVE_WALLPAPER a resolving entry in the shadow package manager,
        // which starts with none.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER), new ResolveInfo());
        PPreviewActivity activity = start(main);
        activity.findViewById(R.id.preview_apply_btn).performClick();
        // Applying ends with the activity finishing; await runs real and looper time until then.
        await(activity::isFinishing);

        // The stored paths are the static copy targets, and the row's empty third URL stays "" in
        // settings.
        assertEquals(PPreviewActivity.currWp1Path, Settings2.getInstance().getMainPath());
        assertEquals(PPreviewActivity.currWp2Path, Settings2.getInstance().getSecondPath());
        assertEquals("", Settings2.getInstance().getThirdPath());
        // The copies hold the cached bytes, which cached() made equal to each URL.
        assertArrayEquals(main.getBytes(), Files.readAllBytes(new File(PPreviewActivity.currWp1Path).toPath()));
        assertArrayEquals(second.getBytes(), Files.readAllBytes(new File(PPreviewActivity.currWp2Path).toPath()));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(app, MyWallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void applyDefaultWhileOurWallpaperRunsStoresNullPathsAndShowsTip() throws Exception {
        // WallpaperInfo is built from MyWallpaperService's resolved entry with GET_META_DATA,
        // since it reads the wallpaper's meta-data; the shadow then reports our wallpaper as
        // running.
        ShadowLiveWallpaper.active = new WallpaperInfo(app, app.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE).setClass(app, MyWallpaperService.class),
                PackageManager.GET_META_DATA).get(0));
        // Non-null paths are set first, so the null results below show that applying cleared them.
        Settings2.getInstance().setWallpaperPaths("a", "b", "c");
        PPreviewActivity activity = start(DEFAULT_URL);
        activity.findViewById(R.id.preview_apply_btn).performClick();

        assertNull(Settings2.getInstance().getMainPath());
        assertNull(Settings2.getInstance().getThirdPath());
        assertEquals(1, themeChanges);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof LiveWallpaperTipDialog);
        tip.findViewById(R.id.live_tip_ok_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidWithProductIdStartsPurchaseAndOnlyPurchaseCallbacksGrant() throws Exception {
        String main = cached("http://cache/p1");
        // With paid 1 and a product id, apply is expected to try billing, which answers no_billing
        // in this test, and to leave the main path unset.
        insert("p1", 1, "p1_sku", main, null, null);
        PPreviewActivity activity = start(main);
        activity.findViewById(R.id.preview_apply_btn).performClick();

        assertEquals(app.getString(R.string.no_billing), ShadowToast.getTextOfLatestToast());
        assertNull(Settings2.getInstance().getMainPath());
        assertFalse(Settings2.getInstance().isPremium());
        // The purchase callbacks are called directly; premium sets the flag and ten_coins adds 10
        // coins, checked after idling the main looper.
        activity.onProductPurchased("premium", null);
        activity.onProductPurchased("ten_coins", null);
        shadowOf(getMainLooper()).idle();
        assertTrue(Settings2.getInstance().isPremium());
        assertEquals(10, CoinStore.getInstance().getCoins());
    }

    @Test
    public void paidWithoutProductIdUnlocksWithCoinElseOffersPremium() throws Exception {
        // Both rows are paid with no product id, and one coin can unlock only one of them.
        String main = cached("http://cache/c1"), other = cached("http://cache/c2");
        insert("c1", 1, "", main, null, null);
        insert("c2", 1, "", other, null, null);
        CoinStore.getInstance().addCoins(1);
        PPreviewActivity activity = start(main);
        View free = activity.findViewById(R.id.preview_apply_free_btn);
        assertEquals(View.VISIBLE, free.getVisibility());
        free.performClick();
        // Confirming the unlock spends the coin, marks the row unlocked and swaps the free button
        // for apply.
        ShadowDialog.getLatestDialog().findViewById(R.id.unlock_confirm_btn).performClick();

        assertTrue(DatabaseHelper.getInstance(app).getWallpaper(main).isUnlocked());
        assertEquals(0, CoinStore.getInstance().getCoins());
        assertEquals(View.GONE, free.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_apply_btn).getVisibility());

        // With no coin left, the second row offers GetProDialog, whose purchase button also ends
        // at no_billing.
        start(other).findViewById(R.id.preview_apply_free_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GetProDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.purchase_btn).performClick();
        assertEquals(app.getString(R.string.no_billing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateDialogShowsWhenDueAndNotAfterNever() {
        // Setting a live wallpaper makes the rate dialog due, as Settings2Test shows.
        Settings2.getInstance().setLiveWallpaperSet(true);
        start(DEFAULT_URL);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateAppDialog);
        rate.findViewById(R.id.rate_never_btn).performClick();

        // Due again by that rule, yet the latest dialog is still the first one, so choosing never
        // stopped a new showing.
        Settings2.getInstance().setLiveWallpaperSet(true);
        start(DEFAULT_URL);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(rate, ShadowDialog.getLatestDialog());
    }
}
