/*
 * A full-width dialog whose single button only dismisses it. The close callback is attached to the
 * dismiss listener rather than to the button, so it fires on every dismissal, whatever closed the
 * dialog.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talmeria.magicwallpaperhd.R;

/**
 * Says that the wallpaper could not be downloaded. However it is closed, the listener is told.
 */
public class DownloadFailDialog extends Dialog {
    public interface CloseListener {
        void onClose();
    }

    public DownloadFailDialog(Context context, final CloseListener listener) {
        super(context, R.style.base_dialog_theme);
        setContentView(R.layout.dialog_download_fail);

        // The button only dismisses; the call to the listener comes from the dismiss listener
        // below.
        findViewById(R.id.download_fail_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // listener is used with no null check, so callers must pass one.
                listener.onClose();
            }
        });

        // Copies the current window attributes and changes only the size, so the theme's other
        // window settings are kept: the width fills the screen and the height fits the content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
