package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

/**
 * Stand-in for the Facebook SDK (the sign-in service is not rebuilt): the share screen's answers
 * (REQUEST_CODE; an OK answer carries the post id) go to the registered callback.
 */
public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    public static final String EXTRA_POST_ID = "com.facebook.share.post_id";

    /** Nothing here shows the dialog, so the activity is not kept. */
    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.Answer<Sharer.Result>(callback) {
            @Override
            protected Sharer.Result read(Intent data) {
                return new Sharer.Result(data.getStringExtra(EXTRA_POST_ID));
            }
        });
    }
}
