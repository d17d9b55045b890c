/*
 * A screen whose seek bar starts at the stored parallax strength. On each change it stores the new
 * value in Settings2 and posts an empty EffectStrengthEvent on the default EventBus. Four rows
 * share one click handler, the activity itself. Three of them show dialog fragments through the
 * support fragment manager under a tag, and the feedback row shows a plain dialog.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;

import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.wallpaper.board.fragments.dialogs.LanguagesFragment;
import com.talmeria.magicwallpaperhd.wallpaper.board.fragments.dialogs.LicensesFragment;
import com.talmeria.magicwallpaperhd.wallpaper.board.fragments.dialogs.RefreshDurationFragment;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.events.EffectStrengthEvent;

/**
 * The live wallpaper's settings: the parallax strength, and the app's settings dialogs.
 */
public class ParallaxSettingActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parallax_setting);

        SeekBar strengthBar = findViewById(R.id.parallax_strength);
        // The progress is set before the listener is attached, so the starting value is neither
        // written back nor posted as a change.
        strengthBar.setProgress(Settings2.getInstance().getParallaxStrength());
        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // This runs for every step of a drag, and also for changes made in code, because
            // fromUser is not checked. Each intermediate position is therefore stored and posted.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // MyWallpaperService hands the event to its renderer, which reads the stored value.
                Settings2.getInstance().setParallaxStrength(progress);
                // The value is stored before the event is posted, because the event carries no
                // value: a receiver reads the setting, and it must already be the new one.
                EventBus.getDefault().post(new EffectStrengthEvent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.setting_languages).setOnClickListener(this);
        findViewById(R.id.setting_licenses).setOnClickListener(this);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        findViewById(R.id.setting_refresh_duration).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any view not listed here fall through and do nothing.
        switch (view.getId()) {
            case R.id.setting_languages:
                // A new fragment is created and shown on each tap; the tag is the name it has in
                // the fragment manager.
                new LanguagesFragment().show(getSupportFragmentManager(), "languages");
                break;
            case R.id.setting_licenses:
                new LicensesFragment().show(getSupportFragmentManager(), "licenses");
                break;
            case R.id.setting_feedback:
                new FeedbackDialog(this).show();
                break;
            case R.id.setting_refresh_duration:
                new RefreshDurationFragment().show(getSupportFragmentManager(), "refresh_duration");
                break;
        }
    }
}
