package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK (the sign-in service is not rebuilt): a shared link. Nothing here
 * posts it, so its values are not kept.
 */
public final class ShareLinkContent extends ShareContent {
    private ShareLinkContent() {
    }

    public static final class Builder {
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            return this;
        }

        public Builder setQuote(String quote) {
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public Builder setPlaceId(String placeId) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
