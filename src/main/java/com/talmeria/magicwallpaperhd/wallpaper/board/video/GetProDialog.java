/*
 * A purchase prompt dialog: tapping the purchase button calls the listener given at construction,
 * if there is one, and then dismisses. The window is dimmed to 0.5 and stretched to full screen
 * width.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talmeria.magicwallpaperhd.R;

public class GetProDialog extends Dialog {
    /**
     * The callback runs once per tap on the purchase button, before the dialog closes.
     */
    public interface OnPurchaseListener {
        void onPurchase();
    }

    private OnPurchaseListener listener;

    public GetProDialog(Context context, OnPurchaseListener onPurchaseListener) {
        super(context, R.style.base_dialog_theme);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_get_pro);

        listener = onPurchaseListener;

        findViewById(R.id.purchase_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the button then just closes the dialog.
                if (listener != null) {
                    listener.onPurchase();
                }
                dismiss();
            }
        });

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        // Set before copyFrom so the 0.5 dim survives. Full width, with height fitted to the
        // content.
        window.setDimAmount(0.5f);
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

    }
}
