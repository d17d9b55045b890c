/*
 * Dialog that shows licenses.html from the app's assets in a web view, with an OK button that only
 * closes it.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmeria.magicwallpaperhd.R;

/**
 * Shows the licences of the open-source libraries the app uses.
 */
public class LicensesFragment extends DialogFragment {
    @BindView(R.id.webview)
    WebView mWebView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_licenses, null);
        ButterKnife.bind(this, view);
        mWebView.loadUrl("file:///android_asset/licenses.html");
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.licenses_title)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
