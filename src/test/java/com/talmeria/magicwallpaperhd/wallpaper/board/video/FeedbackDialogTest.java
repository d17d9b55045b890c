/*
 * Tests the feedback dialog opened from the settings screen's feedback row. Sending with nothing
 * typed or ticked does nothing, and sending offline shows a network toast and keeps the dialog
 * open. A valid send posts a form to a local HTTP server, shows a success toast and dismisses the
 * dialog. The email button starts a mailto intent and dismisses the dialog.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.talmeria.magicwallpaperhd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest {
    private ParallaxSettingActivity activity;
    private FeedbackDialog dialog;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ParallaxSettingActivity.class).setup().get();
        activity.findViewById(R.id.setting_feedback).performClick();
        // The cast assumes the latest Robolectric dialog is the one the feedback row opened.
        dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void nothingTypedOrTickedStaysOpen() {
        click(R.id.dialog_feedback_send);
        assertTrue(dialog.isShowing());
        // No toast at all, unlike the offline case, where one reason is ticked.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void offlineShowsNetworkToast() {
        // A null active network makes the dialog treat the device as offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(R.id.feedback_bad_ui);
        click(R.id.dialog_feedback_send);
        assertEquals(activity.getString(R.string.network_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void sentFeedbackPostsToFeedbackUrl() throws Exception {
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/feedback", exchange -> {
            // The handler runs on the server's thread, so the method and full body are handed to
            // the test thread through the queue.
            posts.add(exchange.getRequestMethod() + " "
                    + new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            // A length of -1 sends the 200 response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            ((EditText) dialog.findViewById(R.id.dialog_feedback_edit)).setText("nice");
            click(R.id.feedback_translation);
            click(R.id.dialog_feedback_send);
            assertEquals(activity.getString(R.string.feedback_ok), ShadowToast.getTextOfLatestToast());
            assertFalse(dialog.isShowing());

            // poll returns null if nothing arrives within 10 s, and the test then fails at the
            // decode.
            String post = URLDecoder.decode(posts.poll(10, TimeUnit.SECONDS), "UTF-8");
            // The decoded form lists email, content and device; the device field starts with a
            // newline, "#4 " and the text of reason4 for the translation box.
            assertTrue(post, post.startsWith("POST feedback_email=feedback&feedback_content=nice&feedback_device=\n#4 "
                    + activity.getString(R.string.reason4) + "\n\nPhoneModel="));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void emailBuildsMailtoIntent() {
        click(R.id.dialog_feedback_email);
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Uri.parse("mailto:feedback@localhost"), email.getData());
        assertEquals("Feedback - " + activity.getString(R.string.app_name), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(dialog.isShowing());
    }
}
