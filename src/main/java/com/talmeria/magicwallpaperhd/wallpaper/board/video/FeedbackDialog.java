/*
 * A dialog that gathers user feedback, made of free text plus four reason checkboxes. It delivers
 * that feedback either as a form POST to a URL read from Firebase Remote Config, or through an
 * email app. The constructor wires the views: tapping a reason row flips its checkbox, and the
 * send button and the keyboard's Send action both lead to submit(). submit() rejects empty input,
 * checks the network, joins the reason text to the device info, queues the upload and then
 * dismisses at once without waiting for a reply. buildReasonText also logs one analytics event per
 * ticked reason, so both the POST path and the email path log.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.wallpaper.board.utils.NetworkUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Locale;

/**
 * Acting as the text field's editor listener lets the keyboard's Send key trigger the same
 * submit() as the button.
 */
public class FeedbackDialog extends Dialog implements TextView.OnEditorActionListener {

    private View sendButton;
    private View cancelButton;
    private EditText contentEdit;
    private CheckBox badUiCheck;
    private CheckBox noFunctionCheck;
    private CheckBox noEasyCheck;
    private CheckBox translationCheck;

    /**
     * Each dialog has its own client. Queued calls run on OkHttp's threads, so an upload carries
     * on after the dialog is dismissed.
     */
    private OkHttpClient client = new OkHttpClient();

    public FeedbackDialog(Context context) {

        super(context, R.style.base_dialog_theme);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_feedback_new);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setDimAmount(0.7f);
        params.copyFrom(window.getAttributes());
        // Full width, with height fitted to the content.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // The views are looked up only after setContentView, because before that findViewById
        // would find nothing.
        sendButton = findViewById(R.id.dialog_feedback_send);
        cancelButton = findViewById(R.id.dialog_feedback_cancel);
        contentEdit = findViewById(R.id.dialog_feedback_edit);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        contentEdit.setOnEditorActionListener(this);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // The email option opens a mail app with whatever reasons are ticked at that moment, then
        // closes the dialog.
        findViewById(R.id.dialog_feedback_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail(getContext());
                dismiss();
            }
        });

        badUiCheck = findViewById(R.id.feedback_bad_ui_check);
        noFunctionCheck = findViewById(R.id.feedback_no_function_check);
        noEasyCheck = findViewById(R.id.feedback_no_easy_check);
        translationCheck = findViewById(R.id.feedback_translation_check);
        // With the boxes themselves not clickable, each one changes only through its row's
        // listener below.
        badUiCheck.setClickable(false);
        noFunctionCheck.setClickable(false);
        noEasyCheck.setClickable(false);
        translationCheck.setClickable(false);

        findViewById(R.id.feedback_bad_ui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                badUiCheck.setChecked(!badUiCheck.isChecked());
            }
        });
        findViewById(R.id.feedback_no_function).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noFunctionCheck.setChecked(!noFunctionCheck.isChecked());
            }
        });
        findViewById(R.id.feedback_no_easy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noEasyCheck.setChecked(!noEasyCheck.isChecked());
            }
        });
        findViewById(R.id.feedback_translation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translationCheck.setChecked(!translationCheck.isChecked());
            }
        });
    }

    /**
     * Each entry is written as "\nkey=value", so the result starts with a newline and can follow
     * the reason text directly. For example, on a device with density 2.0 it contains
     * "\nDensity=2.0".
     */
    public static String buildDeviceInfo(Context context) {

        StringBuffer buffer = new StringBuffer("");
        buffer.append("\n" + "PhoneModel=" + Build.MODEL);
        buffer.append("\n" + "ROM=" + Build.DISPLAY);
        buffer.append("\n" + "Density=" + String.valueOf(context.getResources().getDisplayMetrics().density));
        buffer.append("\n" + "AndroidVersion=" + Build.VERSION.RELEASE);
        buffer.append("\n" + "Country=" + getCountryCode(context));
        // The package name comes from the application context, while the version lookup below uses
        // the given context's package name.
        buffer.append("\n" + "pkg=" + context.getApplicationContext().getPackageName());
        String appVersion;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi;
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = "";
        }
        buffer.append("\n" + "AppVersion=" + appVersion);
        return buffer.toString();
    }

    /**
     * The POST carries three form fields: a constant "feedback" marker, the user's text, and the
     * reason text plus device info. The URL is read from remote config on each call.
     */
    private void sendFeedback(final String feedbackContent, String deviceInfo) {
        okhttp3.FormBody body = new okhttp3.FormBody.Builder()
                .add("feedback_email", "feedback")
                .add("feedback_content", feedbackContent)
                .add("feedback_device", deviceInfo)
                .build();
        Request request = new Request.Builder()
                .url(FirebaseRemoteConfig.getInstance().getString("feedback_url"))
                .post(body)
                .build();
        okhttp3.Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                Log.d("FeedbackDialog", "send feedback succ");
                // The response is closed to free the connection. Its status and body are not
                // checked, so any HTTP reply is logged as success.
                response.close();
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException exception) {
                Log.e("FeedbackDialog", "send feedback err");
            }
        });
    }

    /**
     * This returns true only when all four boxes are clear. Combined with empty text, it makes
     * submit() return without any message.
     */
    private boolean isNothingChecked() {
        return !badUiCheck.isChecked() && !noFunctionCheck.isChecked() && !noEasyCheck.isChecked() && !translationCheck.isChecked();
    }

    // Prefers the SIM country and falls back to the locale's country.
    public static String getCountryCode(Context context) {
        String country = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                country = telephonyManager.getSimCountryIso().toLowerCase();
            }
        } catch (Throwable ignored) {
        }
        // An empty SIM ISO, as with no SIM, also falls back to the locale. So does an exception
        // above, because it leaves country null.
        return country == null || country.equals("") ? Locale.getDefault().getCountry().toLowerCase() : country;
    }

    /**
     * The order is: reject empty input, check the network, build the body, send. The success toast
     * and dismiss follow the enqueue at once, so they appear whatever the server later returns.
     */
    private void submit() {
        Log.d("FeedbackDialog", "send");
        String content = contentEdit.getText().toString();
        if (content.isEmpty() && isNothingChecked()) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), getContext().getString(R.string.network_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        // The reasons come first, then the device lines. For example, with #2 ticked the field
        // reads "\n#2 <reason2>\n\nPhoneModel=…".
        StringBuilder builder = new StringBuilder();
        builder.append(buildReasonText(getContext()));
        builder.append(buildDeviceInfo(getContext()));
        sendFeedback(content, builder.toString());
        Toast.makeText(getContext(), getContext().getString(R.string.feedback_ok), Toast.LENGTH_SHORT).show();
        dismiss();
    }

    /**
     * The text starts with a newline, then adds one "#n text" line per ticked box in order 1 to 4.
     * With boxes 1 and 3 ticked it is "\n#1 <reason1>\n#3 <reason3>\n". Each call also logs those
     * reasons again.
     */
    private String buildReasonText(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append('\n');
        if (badUiCheck.isChecked()) {
            builder.append("#1 ");
            builder.append(context.getString(R.string.reason1));
            builder.append('\n');
            EventLogger.logBadReason("#1");
        }
        if (noFunctionCheck.isChecked()) {
            builder.append("#2 ");
            builder.append(context.getString(R.string.reason2));
            builder.append('\n');
            EventLogger.logBadReason("#2");
        }
        if (noEasyCheck.isChecked()) {
            builder.append("#3 ");
            builder.append(context.getString(R.string.reason3));
            builder.append('\n');
            EventLogger.logBadReason("#3");
        }
        if (translationCheck.isChecked()) {
            builder.append("#4 ");
            builder.append(context.getString(R.string.reason4));
            builder.append('\n');
            EventLogger.logBadReason("#4");
        }
        return builder.toString();
    }


    /**
     * The address comes from the remote config key "feedback_email". The intent starts as
     * ACTION_SEND but is then switched to ACTION_SENDTO with a mailto: URI. Intent.setData clears
     * the type set earlier, so the intent resolves by the mailto scheme.
     */
    public void sendEmail(Context context) {
        String feedbackEmail = FirebaseRemoteConfig.getInstance().getString("feedback_email");
        String subject = "Feedback - " + context.getString(R.string.app_name);
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The body opens with two blank lines for the user to type in, followed by the reasons and
        // the device info. NEW_TASK allows starting the activity from a non-activity context.
        email.putExtra(Intent.EXTRA_TEXT, "\n\n" + buildReasonText(context) + buildDeviceInfo(context.getApplicationContext()));
        email.putExtra(Intent.EXTRA_SUBJECT, subject);

        Uri uri = Uri.parse("mailto:" + feedbackEmail);
        email.setAction(Intent.ACTION_SENDTO);
        email.setData(uri);
        // When no app can handle the mailto intent, startActivity throws. That exception, like any
        // other here, becomes the email_fail toast.
        try {
            context.startActivity(email);
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.email_fail, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME Send action submits. Returning false still lets the editor run its default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            submit();
        }
        return false;
    }
}
