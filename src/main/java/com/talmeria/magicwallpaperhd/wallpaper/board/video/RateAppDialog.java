/*
 * Building the dialog logs a pop event at once, even before show is called. Each button logs its
 * own event, marks the prompt answered in Settings2 and then dismisses. Closing it any other way
 * leaves the prompt unanswered.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talmeria.magicwallpaperhd.R;

/**
 * Asks for a rating. OK opens the app's store page; OK and "never" both stop the dialog for good.
 */
public class RateAppDialog extends Dialog {

    public RateAppDialog(final Activity activity) {
        super(activity, R.style.base_dialog_theme);
        setContentView(R.layout.dialog_rate_app);
        EventLogger.logRateDialogPop();

        findViewById(R.id.rate_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logRateDialogOk();
                // The answer is saved before the store page is opened, so a failed launch or
                // leaving the app does not bring the prompt back.
                Settings2.getInstance().setRateAnswered();
                dismiss();
                // A market URI needs an app that can handle it. With none installed,
                // ActivityNotFoundException is caught and the tap just closes the dialog.
                try {
                    // The URI uses this app's own package name, so the store page is always this
                    // app's own listing.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });

        findViewById(R.id.rate_never_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logRateDialogNever();
                Settings2.getInstance().setRateAnswered();
                dismiss();
            }
        });

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
