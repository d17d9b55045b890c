/*
 * A two-button dialog stretched to the screen width. Cancel only dismisses it. Confirm dismisses
 * it and then calls the listener once. Because the listener hangs off the confirm button and not
 * off dismissal, closing the dialog any other way never calls it.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talmeria.magicwallpaperhd.R;

/**
 * Asks before a coin is spent on the shown wallpaper. Confirming closes the dialog and notifies
 * the listener, which does the unlock.
 */
public class UnlockConfirmDialog extends Dialog {
    public interface ConfirmListener {
        void onConfirm();
    }

    public UnlockConfirmDialog(Context context, final ConfirmListener listener) {
        super(context, R.style.base_dialog_theme);
        setContentView(R.layout.dialog_unlock_confirm);

        findViewById(R.id.unlock_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.unlock_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so it is already closing when
                // the unlock work starts.
                dismiss();
                // listener is used with no null check, so callers must pass one.
                listener.onConfirm();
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
