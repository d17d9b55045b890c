/*
 * A one-button notice: the button only dismisses it, and nothing is reported back to the caller.
 * After the content is set, its window is stretched to the screen width, and its height still fits
 * the content.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talmeria.magicwallpaperhd.R;

/**
 * Tells the user that the running live wallpaper now shows the newly applied one.
 */
public class LiveWallpaperTipDialog extends Dialog {

    public LiveWallpaperTipDialog(Activity activity) {
        super(activity, R.style.base_dialog_theme);
        setContentView(R.layout.dialog_live_wallpaper_tip);

        findViewById(R.id.live_tip_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The same sizing as the other dialogs: copy the window attributes, then override only the
        // width and the height.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
