package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK (the sign-in service is not rebuilt): shares with the current
 * token. The post id is the user id and a running number.
 */
public class ShareApi {
    private static int posts;

    /** Nothing here posts the content, so it is not kept. */
    public ShareApi(ShareContent content) {
    }

    /** True with a current token holding publish_actions. */
    public boolean canShare() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && token.getPermissions().contains("publish_actions");
    }

    /**
     * Calls onSuccess at once without posting; the SDK posts to the Graph API first.
     */
    public void share(FacebookCallback<Sharer.Result> callback) {
        callback.onSuccess(new Sharer.Result(AccessToken.getCurrentAccessToken().getUserId() + "_" + (++posts)));
    }
}
