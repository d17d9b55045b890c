/*
 * Shows a full-screen panel over the lock screen while charging: a clock, the battery level,
 * charge status, health and temperature, an animated wave background, and a menu for turning the
 * feature off. Battery readings arrive through the BatteryMonitor listener registered in onCreate
 * and are posted to the main handler before any view is touched. Every touch passes through
 * dispatchTouchEvent to a drag listener that fades and shrinks topLayer with distance. A release
 * at or past dragDistance finishes the activity, and a shorter drag animates the layer back.
 * onResume and onPause start and stop the wave.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talmeria.magicwallpaperhd.R;

public class ChargingActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "ChargingActivity";
    /**
     * Indexed by the BatteryManager health code minus one, so the order must follow those
     * constants: code 1 (unknown) maps to index 0, code 2 (good) to index 1, and so on up to code
     * 7 (cold).
     */
    static final int[] healthLabels = {
            R.string.health_unknown,
            R.string.health_good,
            R.string.health_overheat,
            R.string.health_dead,
            R.string.health_overvoltage,
            R.string.health_failure,
            R.string.health_cold
    };
    /**
     * Drag length that counts as a full unlock swipe: 90 dp converted to pixels once when the
     * class loads. Drag distances are divided by it to get a ratio.
     */
    private static float dragDistance = DeviceUtils.dpToPx(90.0F);
    private TextClock clock;
    private TextView batteryLevelText;
    private View.OnTouchListener touchListener;
    private Handler handler = new Handler();
    private float touchDownX, touchDownY;
    private float dragRatio;
    private long adClosedTime = -1;
    private View adDivider;
    private RelativeLayout adContainer;
    private View menuCover;
    private View lockSettingButton;
    private View turnOffButton;
    private View adCloseButton;
    private View exitButton;
    private float fadeProgress;
    private View topLayer;
    private WaveAnimator waveAnimator;
    private TextView temperatureText;
    private TextView healthText;
    private boolean useCelsius;
    private Intent powerUsageIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
    private TextView remainTimeText;
    private View useDetailButton;
    /**
     * Guards the pre-KitKat margin in applyUiVisibility so the navigation bar height is added to
     * the unlock tip once, not on every onResume.
     */
    private boolean statusBarMarginApplied = false;

    /**
     * Treats temper as tenths of a degree Celsius. For 315, Celsius gives 31.5 °C. Fahrenheit
     * computes 315 * 9 = 2835, then / 5.0 = 567, rounded and / 10 = 56.7, then + 32 = 88.7 °F.
     * Without decimals, Math.round turns that into 89 °F.
     */
    static String formatTemperature(int temper, boolean useCelsius, boolean withDecimals) {
        double value;
        String unit;
        if (!useCelsius) {
            value = Math.round(temper * 9 / 5.0) / 10.0 + 32.0;
            unit = " °F";
        } else {
            value = temper / 10.0;
            unit = " °C";
        }
        if (withDecimals) {
            return String.valueOf(value) + unit;
        }
        return String.valueOf(Math.round(value)) + unit;
    }

    /**
     * A ratio of 1 shows topLayer fully at normal scale, 0 hides it at 90 percent scale, and 0.5
     * gives alpha 0.5 with scale 0.95.
     */
    private void applyFade(float ratio) {
        fadeProgress = ratio;
        // A ratio past either end, such as the fade's last step, shows as that end.
        ratio = Math.max(0f, Math.min(1f, ratio));
        topLayer.setAlpha(ratio);
        float scale = 0.9f + ratio * 0.1f;
        topLayer.setScaleX(scale);
        topLayer.setScaleY(scale);
    }

    /**
     * Steps fadeProgress by 0.055 every 16 ms until it exceeds 1. From 0 that is about 19 steps,
     * the last one at 1.045, which applyFade clamps to full opacity before the next call stops the
     * chain.
     */
    private void animateFade() {
        if (fadeProgress > 1f) {
            return;
        }
        fadeProgress += 0.055f;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyFade(fadeProgress);
                animateFade();
            }
        }, 16L);
    }

    /**
     * Always requests a layout drawn behind the system bars in sticky immersive mode; the two
     * flags decide which bars are hidden, and both bars are then made transparent.
     */
    public void applyUiVisibility(boolean statusBarShow, boolean navBarShow) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (!statusBarShow) {
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!navBarShow) {
            if (Build.VERSION.SDK_INT >= Build
                    .VERSION_CODES.KITKAT) {
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                // Before KitKat the navigation-hiding flag is not added; instead the unlock tip is
                // lifted by the navigation bar height, once per activity.
                if (!statusBarMarginApplied) {
                    statusBarMarginApplied = true;
                    View unlockTip = findViewById(R.id.chag_unlock_tip);
                    appendStatusBarBottomMargin(unlockTip);
                }
            }
        }

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        setSystemBarsColor(Color.TRANSPARENT);

    }

    public void appendStatusBarBottomMargin(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) lp;
            mlp.bottomMargin += getNavigationBarHeight();
            view.setLayoutParams(mlp);
        }
    }

    /**
     * Only Lollipop and later get the colors, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for
     * the window to paint them.
     */
    public void setSystemBarsColor(int color) {
        if (Build.VERSION.SDK_INT >= Build
                .VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(color);
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouch(null, ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    public int getNavigationBarHeight() {
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    @Override
    public void onBackPressed() {
        if (menuCover.getVisibility() == View.VISIBLE) {
            menuCover.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(lockSettingButton)) {
            menuCover.setVisibility(View.VISIBLE);
        } else if (v.equals(turnOffButton)) {
            // Confirming turn-off clears the charging-screen preference, logs how many times the
            // screen was shown, and finishes. The two boolean arguments are passed to
            // TurnOffDialog as given.
            final TurnOffDialog turnOffDialog =
                    new TurnOffDialog(this, new TurnOffDialog.TurnOffListener() {
                        @Override
                        public void onTurnOff() {
                            LockPolicy.getInstance().setShowChagSp(false);
                            LockAnalytics.logChagLockClose(LockPolicy.getInstance().getChagShowTimes());
                            finish();
                        }
                    }, true, false);
            // Re-hides the system bars once the dialog closes, the same call onResume makes.
            turnOffDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    applyUiVisibility(false, false);
                }
            });
            turnOffDialog.show();
            menuCover.setVisibility(View.GONE);
        } else if (v.equals(menuCover)) {
            menuCover.setVisibility(View.GONE);
        } else if (v.equals(adCloseButton)) {
            // INVISIBLE hides the ad divider but keeps its space in the layout, so the rest of the
            // screen does not shift.
            adDivider.setVisibility(View.INVISIBLE);
            adClosedTime = System.currentTimeMillis();
        } else if (v.equals(exitButton)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the activity show above the lock screen and asks the system to dismiss the
        // keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_charging);
        batteryLevelText = findViewById(R.id.chag_locker_battery_str);
        remainTimeText = findViewById(R.id.chag_remain_time);
        useDetailButton = findViewById(R.id.chag_view_use_detail);
        temperatureText = findViewById(R.id.chag_battery_temperature);
        healthText = findViewById(R.id.chag_battery_health);
        useCelsius = getResources().getBoolean(R.bool.use_celsius_default);
        PackageManager packageManager = getPackageManager();
        // resolveActivity returns null when no installed activity handles the power usage action;
        // in that case the detail button is removed from the layout.
        if (powerUsageIntent.resolveActivity(packageManager) != null) {
            useDetailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(powerUsageIntent);
                    finish();
                }
            });
        } else {
            useDetailButton.setVisibility(View.GONE);
        }
        BatteryMonitor.setBatteryListener(new BatteryMonitor.BatteryInfoListener() {

            @Override
            public void onBatteryInfo(final int level, final boolean charging, final int health, final String remainStr, final int temperature) {
                // Readings with a level of 0 or less are ignored, so the screen keeps its previous
                // values.
                if (level > 0) {
                    // Posting moves the UI update to the main looper, so it runs only after
                    // onCreate has returned. By then waveAnimator, which is assigned at the end of
                    // onCreate, is already set.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            batteryLevelText.setText(String.valueOf(level));
                            float levelPercent = level / 100f;
                            waveAnimator.updateWaterLevel(levelPercent);
                            // A full battery wins even while still charging. Otherwise the
                            // remaining-time string shows while charging, and the not-charging
                            // label shows in every other case.
                            if (level == 100) {
                                remainTimeText.setText(R.string.status_fully_charged);
                            } else if (charging) {
                                remainTimeText.setText(remainStr);
                            } else {
                                remainTimeText.setText(R.string.status_not_charging);
                            }
                            // Converts the health code to a label index; any code outside 1 to 7
                            // falls back to the unknown label at index 0.
                            int healthIndex = health - 1;
                            if (healthIndex < 0 || healthIndex >= healthLabels.length) {
                                healthIndex = 0;
                            }
                            healthText.setText(getString(healthLabels[healthIndex]));
                            temperatureText.setText(formatTemperature(temperature, useCelsius, true));
                        }
                    });
                }
            }
        });
        adDivider = findViewById(R.id.chag_ad_div);
        adContainer = findViewById(R.id.chag_ad_container);
        lockSettingButton = findViewById(R.id.chag_lock_setting);
        lockSettingButton.setOnClickListener(this);
        turnOffButton = findViewById(R.id.chag_turn_off_btn);
        turnOffButton.setOnClickListener(this);
        adCloseButton = findViewById(R.id.chag_ad_close_btn);
        adCloseButton.setOnClickListener(this);
        menuCover = findViewById(R.id.chag_menu_cover);
        menuCover.setOnClickListener(this);
        topLayer = findViewById(R.id.chag_top_layer);
        clock = findViewById(R.id.chag_locker_time);
        // Hour and minute only; the 12-hour pattern pads the hour to two digits.
        clock.setFormat12Hour("hh:mm");
        clock.setFormat24Hour("kk:mm");
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // dragRatio holds the ratio from the last move. At one full dragDistance
                        // or more the release unlocks; otherwise the layer animates back to full
                        // opacity from its current fade.
                        if (dragRatio >= 1) {
                            finish();
                        } else {
                            animateFade();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dragX = event.getX() - touchDownX;
                        float dragY = event.getY() - touchDownY;
                        // Straight-line distance in any direction over dragDistance: a 45 dp drag
                        // gives 0.5, so applyFade(0.5) shows half opacity at 95 percent scale.
                        float dragDistR = (float) Math.sqrt(dragX * dragX + dragY * dragY) / dragDistance;
                        dragRatio = dragDistR;
                        // Between 1 and 1.6 the layer is held fully faded; beyond 1.6 no fade
                        // update happens, so the layer keeps its last state.
                        if (dragDistR > 1 && dragDistR < 1.6f) {
                            dragDistR = 1;
                        }
                        if (dragDistR <= 1) {
                            applyFade(1 - dragDistR);
                        }
                        break;
                }
                return true;
            }
        };
        LockAnalytics.logChagLockShow();
        // Created last in onCreate. onResume and onPause start and stop it, and each battery
        // update sets its water level to level / 100.
        waveAnimator = new WaveAnimator(findViewById(R.id.chag_bg_wave), findViewById(R.id.chag_full_bg));
        LockPolicy.getInstance().incrementChagShowTimes();
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception while clearing the ad container is ignored so the rest of teardown
            // still runs.
            adContainer.removeAllViews();
        } catch (Exception e) {
        }
        // Clears the battery listener set in onCreate, which refers to this activity's views.
        BatteryMonitor.getInstance().clearBatteryListener();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
        waveAnimator.stopWave();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the hidden-bar flags on each resume and restarts the wave stopped in onPause.
        applyUiVisibility(false, false);
        waveAnimator.startWave();
    }
}
