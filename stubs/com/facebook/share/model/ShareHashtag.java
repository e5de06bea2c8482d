package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK (the sign-in service is not rebuilt): a share's hashtag. Nothing
 * here posts it, so its value is not kept.
 */
public final class ShareHashtag {
    private ShareHashtag() {
    }

    public static final class Builder {
        public Builder setHashtag(String hashtag) {
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag();
        }
    }
}
