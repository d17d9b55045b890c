/*
 * Holds an artwork's title, byline, image URI and view intent, set through the chained Builder;
 * build returns the one instance it filled.
 */
package com.google.android.apps.muzei.api;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the host app's art-source API (the artwork a source publishes), which no registry
 * here serves; written from its callers.
 */
public class Artwork {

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

    public static class Builder {

        private final Artwork artwork = new Artwork();

        public Builder title(String title) {
            artwork.title = title;
            return this;
        }

        public Builder byline(String byline) {
            artwork.byline = byline;
            return this;
        }

        public Builder imageUri(Uri imageUri) {
            artwork.imageUri = imageUri;
            return this;
        }

        public Builder viewIntent(Intent viewIntent) {
            artwork.viewIntent = viewIntent;
            return this;
        }

        public Artwork build() {
            return artwork;
        }
    }
}
