package com.google.android.a.a.a;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the host app's art-source API (the artwork a source publishes), which no registry
 * here serves; written from its callers.
 */
public class a_2 {

    private String title;
    private String byline;
    private Uri imageUri;
    private Intent viewIntent;

    public String getTitle() {
        return title;
    }

    public String getByline() {
        return byline;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public Intent getViewIntent() {
        return viewIntent;
    }

    public static class a_3 {

        private final a_2 artwork = new a_2();

        public a_3 a(String title) {
            artwork.title = title;
            return this;
        }

        public a_3 b(String byline) {
            artwork.byline = byline;
            return this;
        }

        public a_3 a(Uri imageUri) {
            artwork.imageUri = imageUri;
            return this;
        }

        public a_3 a(Intent viewIntent) {
            artwork.viewIntent = viewIntent;
            return this;
        }

        public a_2 a() {
            return artwork;
        }
    }
}
