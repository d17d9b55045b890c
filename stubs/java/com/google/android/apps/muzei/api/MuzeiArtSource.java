package com.google.android.apps.muzei.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the host app's art-source API (the base service of an art source), which no
 * registry here serves; written from its callers. It keeps the published artwork instead of
 * handing it to a host, and runs the source's update when its AlarmManager alarm comes.
 */
public abstract class MuzeiArtSource extends Service {

    private static final String ACTION_UPDATE = "com.google.android.apps.muzei.api.UPDATE";
    private static final String EXTRA_REASON = "reason";
    private static final int REASON_SCHEDULED = 3;
    private static final long RETRY_DELAY = 60 * 1000;

    private final String name;
    private Artwork currentArtwork;
    private int[] userCommands = new int[0];

    public MuzeiArtSource(String name) {
        this.name = name;
    }

    /** The source's update; RetryException asks for a retry. */
    protected abstract void onTryUpdate(int reason) throws RetryException;

    /** Publishes the artwork: it becomes the source's current artwork. */
    protected void publishArtwork(Artwork artwork) {
        currentArtwork = artwork;
    }

    public Artwork getCurrentArtwork() {
        return currentArtwork;
    }

    /** Schedules the next update at the given wall-clock time. */
    protected void scheduleUpdate(long time) {
        Intent intent = new Intent(this, getClass()).setAction(ACTION_UPDATE).putExtra(EXTRA_REASON, REASON_SCHEDULED);
        PendingIntent pending = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time, pending);
    }

    protected void setUserCommands(int... commands) {
        userCommands = commands;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_UPDATE.equals(intent.getAction())) {
            try {
                onTryUpdate(intent.getIntExtra(EXTRA_REASON, REASON_SCHEDULED));
            } catch (RetryException retry) {
                scheduleUpdate(System.currentTimeMillis() + RETRY_DELAY);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static class RetryException extends Exception {
    }
}
