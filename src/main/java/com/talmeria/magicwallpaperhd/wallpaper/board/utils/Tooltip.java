/*
 * Builds and shows a one-row popup anchored to a view, with a title, an optional subtitle with an
 * optional tinted icon, an optional checkbox and one button. The Builder collects text from string
 * resources, and build() hands it to the private constructor. The constructor keeps the Builder as
 * config, sizes the popup from the measured text, tints its background and installs a
 * TooltipAdapter. The adapter draws the row from config, writes checkbox changes back into the
 * tooltip's checked field, and sends button presses to the listener and to hide().
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.ListPopupWindow;

import com.helpers.android.core.ColorHelper;
import com.helpers.android.core.DrawableHelper;
import com.helpers.android.core.utils.logging.LogUtil;
import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.wallpaper.board.helpers.WallpaperRenderer;

public class Tooltip {

    /**
     * Created once per tooltip; show() and hide() both act on this same popup.
     */
    private final ListPopupWindow popup;
    /**
     * The Builder itself, not a copy, so the adapter reads its current values each time it draws
     * the row.
     */
    private final Builder config;
    /**
     * Only the row's checkbox listener writes this; it stays false until the user toggles the box,
     * and hide() does not reset it.
     */
    private boolean checked = false;

    /**
     * The width is fixed here from the title and subtitle held at build time, so the anchor and
     * texts must be set on the Builder before build().
     */
    private Tooltip(Builder builder) {
        this.config = builder;

        this.popup = new ListPopupWindow(config.context);
        popup.setContentWidth(measureWidth(config.context));
        // From Lollipop on, the popup's own background is tinted to the card colour with SRC_IN,
        // which keeps its shape; older versions get a plain colour drawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable bg = popup.getBackground();
            if (bg != null) {
                bg.setColorFilter(ColorHelper.getAttributeColor(config.context, R.attr.card_background), PorterDuff.Mode.SRC_IN);
            }
        } else {
            popup.setBackgroundDrawable(new ColorDrawable(ColorHelper.getAttributeColor(config.context, R.attr.card_background)));
        }
        // A transparent selector keeps the single row from lighting up when it is touched.
        popup.setListSelector(new ColorDrawable(Color.TRANSPARENT));
        popup.setAnchorView(config.anchor);
        TooltipAdapter adapter = new TooltipAdapter(config.context, this);
        popup.setAdapter(adapter);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    // Width of the longer text, kept between the minimum and maximum tooltip width
    private int measureWidth(Context context) {
        // The context must be an Activity because of the cast below; the screen width only caps
        // the text measurement.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int max = context.getResources().getDimensionPixelSize(R.dimen.tooltip_max_width);
        int min = context.getResources().getDimensionPixelSize(R.dimen.tooltip_min_width);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.content_margin);
        String longestLine = config.title;
        // The subtitle wins only when it has strictly more characters, so a tie keeps the title,
        // and this compares character counts rather than drawn widths.
        if (config.subtitle != null && config.title.length() < config.subtitle.length()) {
            longestLine = config.subtitle;
        }
        TextView tmp = new TextView(context);
        tmp.setPadding(padding, 0, padding, 0);
        tmp.setTypeface(WallpaperRenderer.getTypeface(context));
        tmp.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_content_subtitle));
        tmp.setText(longestLine);
        // Example: with a padding of 16 px, text 268 px wide measures as 300 px, because the
        // padding is on both sides. One more padding makes 316. With bounds of 200 and 400, 316 is
        // returned as it is. A result of 166 would rise to 200, and one of 520 would be cut to
        // 400.
        tmp.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST)
                , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int computed = tmp.getMeasuredWidth();
        computed += padding;
        if (computed <= min) {
            return min;
        } else if (computed >= min && computed <= max) {
            return computed;
        }
        return max;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Any exception from showing the popup is logged and swallowed, so a failed show leaves the
     * tooltip hidden without the caller seeing an error.
     */
    public void show() {
        try {
            popup.show();
        } catch (Exception e) {
            LogUtil.error(Log.getStackTraceString(e));
        }
    }

    /**
     * The isShowing check makes repeated hide calls harmless.
     */
    public void hide() {
        if (popup.isShowing()) popup.dismiss();
    }

    /**
     * The tooltip is passed in so the listener can read isChecked or hide it itself.
     */
    public interface ButtonClickListener {
        void onButtonClick(Tooltip tooltip);
    }

    /**
     * An inner class, so the config it reads is the enclosing tooltip's Builder; the tooltip field
     * is that same enclosing instance.
     */
    class TooltipAdapter extends BaseAdapter {

        private final Context context;
        private final Tooltip tooltip;

        TooltipAdapter(Context context, Tooltip tooltip) {
            this.context = context;
            this.tooltip = tooltip;
        }

        private void onButtonPressed(View v) {
            // Without a listener the button only hides the tooltip; with one it hides it too unless
            // dismiss-on-click is off.
            if (config.listener != null) {
                // The listener runs before any hide, so it still sees the popup open and can read
                // isChecked.
                config.listener.onButtonClick(tooltip);
                if (config.dismissOnClick) tooltip.hide();
            } else tooltip.hide();
        }

        private void onCheckedChanged(CompoundButton v, boolean checked) {
            Tooltip.this.checked = checked;
        }

        /**
         * The position is ignored because there is only ever one row.
         */
        public String getText(int position) {
            return config.title;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return getText(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and every field below is set again on it.
            if (convertView == null)
                convertView = View.inflate(context, R.layout.tooltips_popup, null);
            TextView content = convertView.findViewById(R.id.content);
            TextView desc = convertView.findViewById(R.id.desc);
            AppCompatCheckBox checkBox = convertView.findViewById(R.id.checkbox);
            TextView button = convertView.findViewById(R.id.button);
            content.setText(config.title);
            button.setText(config.buttonText);
            // Without a subtitle the desc view keeps whatever visibility the layout gives it; the
            // icon is shown only alongside a subtitle.
            if (config.subtitle != null) {
                desc.setVisibility(View.VISIBLE);
                desc.setText(config.subtitle);
                // An iconRes of 0 means no icon; the icon is tinted with the theme's primary text
                // colour.
                if (config.iconRes != 0) {
                    int color = ColorHelper.getAttributeColor(context, android.R.attr.textColorPrimary);
                    desc.setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableHelper.getTintedDrawable(context, config.iconRes, color), null);
                }
            }
            checkBox.setVisibility(config.checkboxVisible ? View.VISIBLE : View.GONE);
            // The listeners are set again on each getView, so a recycled row reports to this
            // tooltip only.
            checkBox.setOnCheckedChangeListener((v, checked) -> onCheckedChanged(v, checked));
            button.setOnClickListener(v -> onButtonPressed(v));
            return convertView;
        }
    }

    /**
     * Defaults: an empty title, no icon, dismiss on click, the system OK text on the button, and
     * no checkbox.
     */
    public static class Builder {

        private final Context context;
        private String title;
        private View anchor;
        private ButtonClickListener listener;
        private boolean dismissOnClick;
        private String buttonText;
        private String subtitle;
        private boolean checkboxVisible;
        private int iconRes;

        private Builder(Context context) {
            this.context = context;
            // The title starts empty rather than null because measureWidth calls its length() even
            // when setTitle was never used.
            this.title = "";
            this.iconRes = 0;
            this.dismissOnClick = true;
            this.buttonText = context.getResources().getString(android.R.string.ok);
            this.checkboxVisible = false;
        }

        /**
         * Takes a string resource id and resolves it at once with the builder's context.
         */
        public Builder setTitle(int res) {
            title = context.getResources().getString(res);
            return this;
        }

        public Builder setAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder setButtonClickListener(ButtonClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public Tooltip build() {
            return new Tooltip(this);
        }

        /**
         * Takes a string resource id; a subtitle that is never set stays null, which hides the
         * icon and leaves the width based on the title.
         */
        public Builder setSubtitle(int subtitle) {
            this.subtitle = context.getResources().getString(subtitle);
            return this;
        }

        public Builder setCheckboxVisible(boolean checkboxVisible) {
            this.checkboxVisible = checkboxVisible;
            return this;
        }

        public Builder setIconRes(int res) {
            this.iconRes = res;
            return this;
        }
    }
}
