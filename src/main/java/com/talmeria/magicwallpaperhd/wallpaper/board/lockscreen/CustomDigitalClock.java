/*
 * A text view that shows the current date, rebuilt from the wall clock on a one-second tick while
 * attached, using a fixed weekday, month and day pattern. A settings observer registered at
 * construction rebuilds the formatter on any system settings change and is unregistered on detach.
 * The ticker stops itself once the view is detached.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.talmeria.magicwallpaperhd.wallpaper.board.video.EventLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CustomDigitalClock extends AppCompatTextView {

	Calendar calendar;
	DateFormat dateFormat;
	private SettingsObserver observer;

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public CustomDigitalClock(Context context) {
		super(context);
		setup();
	}

	private void setup() {
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		observer = new SettingsObserver();
		getContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, observer);
		refreshFormat();
	}

	private class SettingsObserver extends ContentObserver {

		public SettingsObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			refreshFormat();
		}

	}

	private void refreshFormat() {
		android.text.format.DateFormat.is24HourFormat(getContext());
		dateFormat = new SimpleDateFormat("EEE, MMMM d");
	}

	@Override
	public CharSequence getAccessibilityClassName() {
		return CustomDigitalClock.class.getName();
	}

	private boolean detached = false;

	private Handler handler;
	private Runnable ticker;

	@Override
	protected void onAttachedToWindow() {
		detached = false;
		super.onAttachedToWindow();
		handler = new Handler();

		ticker = new Runnable() {
			public void run() {

				// A tick already queued when the view detaches runs once more and ends the loop
				// here without rescheduling.
				if (detached) {
					return;
				}

				calendar.setTimeInMillis(System.currentTimeMillis());
				setText(dateFormat.format(calendar.getTime()));

				invalidate();

				long now = SystemClock.uptimeMillis();
				// Schedules the next tick on the next whole second of uptime: at uptime 12345 ms,
				// next = 12345 + 655 = 13000. postAtTime uses the same uptime base.
				long next = now + (1000 - now % 1000);

				handler.postAtTime(ticker, next);
			}
		};
		ticker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
		try {
			getContext().getContentResolver().unregisterContentObserver(
					observer);
		} catch (Exception e) {
			// A failed unregistration is logged rather than thrown out of detach.
			EventLogger.logBug("CustomDigitalClock");
		}
	}
}
