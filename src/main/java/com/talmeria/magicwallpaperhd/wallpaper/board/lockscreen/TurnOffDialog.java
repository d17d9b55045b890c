/*
 * Confirmation dialog with a dismiss button and a turn-off button; only the turn-off button calls
 * the listener, so dismissing does nothing further.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talmeria.magicwallpaperhd.R;

public class TurnOffDialog extends Dialog {

    private TurnOffListener listener;
    private boolean charging;


    public TurnOffDialog(Context context, TurnOffListener listener, boolean charging, boolean showTurnOffDesc) {
        super(context, R.style.base_dialog_theme);
        this.listener = listener;
        this.charging = charging;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = this.getWindow();
        // Copies the theme's window attributes and overrides only the size, so the dialog spans
        // the full width and is as tall as its content.
        params.copyFrom(window.getAttributes());
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        setContentView(R.layout.dialog_turn_off);

        // The charging text takes precedence over the alternative description; with neither flag
        // set, the layout's default text stays.
        if (this.charging) {
            TextView turnOffDescView = findViewById(R.id.turn_off_desc);
            turnOffDescView.setText(R.string.turn_off_charge_desc);
        } else if (showTurnOffDesc) {
            TextView turnOffDescView = findViewById(R.id.turn_off_desc);
            turnOffDescView.setText(R.string.turn_off_desc2);
        }

        findViewById(R.id.turn_off_no_now_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.turn_off_turn_off_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so the listener's work happens with
                // the dialog already gone.
                dismiss();
                TurnOffDialog.this.listener.onTurnOff();
            }
        });
    }

    public interface TurnOffListener {

        void onTurnOff();

    }

}
