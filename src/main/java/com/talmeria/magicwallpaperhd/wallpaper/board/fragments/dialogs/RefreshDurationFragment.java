/*
 * Dialog for the wallpaper refresh interval, stored in AppSettings in milliseconds. It opens
 * showing the stored value as a count from 1 to 60 with a minutes or hours unit, and on OK saves
 * count times the checked unit; Cancel changes nothing.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.wallpaper.board.preferences.AppSettings;

/**
 * Sets how often the art source changes the wallpaper: a number of minutes or hours.
 */
public class RefreshDurationFragment extends DialogFragment {
    @BindView(R.id.number_picker)
    NumberPicker mNumberPicker;
    @BindView(R.id.minute)
    AppCompatRadioButton mMinute;
    @BindView(R.id.hour)
    AppCompatRadioButton mHour;

    /**
     * Milliseconds, the unit of the stored interval.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_refresh_duration, null);
        ButterKnife.bind(this, view);
        mNumberPicker.setMinValue(1);
        mNumberPicker.setMaxValue(60);
        long interval = AppSettings.get(getActivity()).getUpdateInterval();
        // Hours only when the interval is whole hours: 7200000 ms gives hours and 2, while 2700000
        // ms gives minutes and 45.
        boolean hours = interval % HOUR == 0;
        mNumberPicker.setValue((int) (interval / (hours ? HOUR : MINUTE)));
        (hours ? mHour : mMinute).setChecked(true);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.refresh_duration_title)
                .setView(view)
                .setPositiveButton(R.string.ok, (dialog, which) -> AppSettings.get(getActivity())
                        .setUpdateInterval(mNumberPicker.getValue() * (mHour.isChecked() ? HOUR : MINUTE)))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
