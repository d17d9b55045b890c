/*
 * Shows a lock-screen panel over the keyguard with a stacked hour-minute clock, a battery icon
 * with a percentage, an ad area and a turn-off dialog. Charge updates from BatteryMonitor go
 * through updateBattery, which posts to the main handler and forwards level and charging state to
 * BatteryIconView. Swiping works as on the charging screen: dispatchTouchEvent feeds every event
 * to a listener that fades topLayer with drag distance. A release at or past dragDistance finishes
 * the activity, and a shorter drag animates the layer back.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.EventLogger;

public class LockerActivity2 extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "LockerActivity2";
    /**
     * Swipe length that unlocks: 90 dp in pixels, computed once at class load.
     */
    private static float dragDistance = DeviceUtils.dpToPx(90.0F);
    private TextClock clock;
    private BatteryIconView batteryIcon;
    private View.OnTouchListener touchListener;
    private TextView batteryText;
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
    /**
     * Set once the pre-KitKat margin has been added, so repeated onResume calls do not keep
     * growing the unlock tip's margin.
     */
    private boolean statusBarMarginApplied = false;

    /**
     * Opacity equals the clamped ratio, and scale runs from 0.9 at 0 to 1 at 1. fadeProgress keeps
     * the raw ratio so animateFade can continue from it.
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
     * Posts to the main thread so views are touched there. The battery icon then posts its own
     * updates, and the text shows, for example, "57%".
     */
    private void updateBattery(final int percent, final boolean charging) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                batteryIcon.setProgress(percent);
                batteryIcon.setCharging(charging);
                batteryText.setText(percent + "%");
            }
        });
    }

    /**
     * Each 16 ms step adds 0.055 and applies it. Starting from a drag that left fadeProgress at
     * 0.2, it takes 15 steps to pass 1 (0.2 + 15 * 0.055 = 1.025), which shows as full opacity.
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
     * Requests drawing behind transparent system bars in sticky immersive mode. On KitKat and
     * later the navigation bar is hidden by flag; before KitKat the unlock tip is instead raised
     * by the navigation bar height, once.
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
                if (!statusBarMarginApplied) {
                    statusBarMarginApplied = true;
                    View unlockTip = findViewById(R.id.c_unlock_tip);
                    appendStatusBarBottomMargin(unlockTip);
                }
            }
        }

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        setSystemBarsColor(Color.TRANSPARENT);
    }

    /**
     * The bottom margin grows by the navigation bar height, which is 0 when the platform has no
     * navigation_bar_height dimension. Views without margin params are left unchanged.
     */
    public void appendStatusBarBottomMargin(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp =
                    (ViewGroup.MarginLayoutParams) lp;
            mlp.bottomMargin += getNavigationBarHeight();
            view.setLayoutParams(mlp);
        }
    }

    public void setSystemBarsColor(int color) {
        if (Build.VERSION.SDK_INT >= Build
                .VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(color);
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Every event reaches the swipe listener first, with a null view, and then goes through normal
     * dispatch so buttons still work.
     */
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
            // Here the lock setting button opens the turn-off dialog directly; confirming clears
            // the lock-screen preference and finishes.
            TurnOffDialog turnOffDialog = new TurnOffDialog(this, new TurnOffDialog.TurnOffListener() {
                @Override
                public void onTurnOff() {
                    LockPolicy.getInstance().setShowSp(false);
                    LockerActivity2.this.finish();
                }
            }, false, true);
            turnOffDialog.show();
            menuCover.setVisibility(View.GONE);
        } else if (v.equals(menuCover)) {
            menuCover.setVisibility(View.GONE);
        } else if (v.equals(adCloseButton)) {
            adDivider.setVisibility(View.INVISIBLE);
            adClosedTime = System.currentTimeMillis();
            // Besides the local timestamp, the close time is also stored through LockPolicy.
            LockPolicy.getInstance().recordAdCloseTime();
        } else if (v.equals(exitButton)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        Log.e(TAG, "lock act create start");
        setContentView(R.layout.activity_locker2);
        batteryIcon = findViewById(R.id.c_locker_battery_icon);
        batteryText = findViewById(R.id.c_locker_battery_str);
        BatteryMonitor.setChargeListener(new BatteryMonitor.ChargeInfoListener() {
            @Override
            public void onChargeInfo(int batteryPercent, boolean suggestOpen, int status) {
                // Updates with a percentage of 0 or less are dropped. The icon shows the lightning
                // bitmap only when the status is BATTERY_STATUS_CHARGING; any other status, full
                // included, draws none.
                if (batteryPercent > 0) {
                    updateBattery(batteryPercent, status == BatteryManager.BATTERY_STATUS_CHARGING);
                }
            }
        });
        adDivider = findViewById(R.id.c_ad_div);
        adContainer = findViewById(R.id.c_ad_container);
        lockSettingButton = findViewById(R.id.c_lock_setting);
        lockSettingButton.setOnClickListener(this);
        turnOffButton = findViewById(R.id.c_turn_off_btn);
        turnOffButton.setOnClickListener(this);
        adCloseButton = findViewById(R.id.c_ad_close_btn);
        adCloseButton.setOnClickListener(this);
        menuCover = findViewById(R.id.c_menu_cover);
        menuCover.setOnClickListener(this);
        topLayer = findViewById(R.id.c_top_layer);
        clock = findViewById(R.id.c_locker_time);
        // The newline stacks the hour above the minutes, in 12-hour or 24-hour form depending on
        // the device setting.
        clock.setFormat12Hour("hh\nmm");
        clock.setFormat24Hour("kk\nmm");
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (dragRatio >= 1) {
                            finish();
                        } else {
                            animateFade();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dragX = event.getX() - touchDownX;
                        float dragY = event.getY() - touchDownY;
                        // The drag ratio is the straight-line distance from the touch-down point
                        // over dragDistance; a 90 dp drag in any direction gives 1.
                        float dragDistR = (float) Math.sqrt(dragX * dragX + dragY * dragY) / dragDistance;
                        dragRatio = dragDistR;
                        // Ratios from 1 up to 1.6 pin the layer fully faded; past 1.6 the fade is
                        // left as it was.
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
        LockAnalytics.logLockShow();
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "lock act desctory");
        // A failure while clearing the ad container is printed and logged so teardown continues.
        try {
            adContainer.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
            EventLogger.logBug("lock remove view err");
        }
        // Clears the charge listener registered in onCreate, which holds references to this
        // activity's views.
        BatteryMonitor.getInstance().clearChargeListener();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "on new intent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Zero animation resources request no transition when the activity is left.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onresume");
        applyUiVisibility(false, false);
    }
}
