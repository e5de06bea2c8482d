package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK (the sign-in service is not rebuilt): a shared link.
 */
public final class ShareLinkContent extends ShareContent {
    private Uri contentUrl;
    private String contentTitle;
    private ShareHashtag shareHashtag;
    private String quote;
    private Uri imageUrl;
    private String placeId;

    private ShareLinkContent() {
    }

    public static final class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            content.contentTitle = contentTitle;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            content.shareHashtag = shareHashtag;
            return this;
        }

        public Builder setQuote(String quote) {
            content.quote = quote;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            content.imageUrl = imageUrl;
            return this;
        }

        public Builder setPlaceId(String placeId) {
            content.placeId = placeId;
            return this;
        }

        public ShareLinkContent build() {
            return content;
        }
    }
}
