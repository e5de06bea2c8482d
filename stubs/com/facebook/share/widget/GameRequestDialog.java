package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK (the sign-in service is not rebuilt). show starts the request
 * screen (ACTION_REQUEST, REQUEST_CODE) with the message, the data and the recipients; its OK
 * answer carries the request id and the recipients it went to.
 */
public class GameRequestDialog {
    public static final int REQUEST_CODE = 64213;
    public static final String ACTION_REQUEST = "com.facebook.share.GAME_REQUEST";
    public static final String EXTRA_MESSAGE = "com.facebook.share.message";
    public static final String EXTRA_DATA = "com.facebook.share.data";
    public static final String EXTRA_RECIPIENTS = "com.facebook.share.recipients";
    public static final String EXTRA_REQUEST_ID = "com.facebook.share.request_id";

    /** The static show does the showing, so the activity is not kept. */
    public GameRequestDialog(Activity activity) {
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        private Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    /** The request screen needs nothing installed, so it can always be shown. */
    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, GameRequestContent content) {
        Intent intent = new Intent(ACTION_REQUEST).putExtra(EXTRA_MESSAGE, content.getMessage())
                .putExtra(EXTRA_DATA, content.getData());
        if (content.getRecipients() != null) {
            intent.putStringArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<>(content.getRecipients()));
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.Answer<Result>(callback) {
            @Override
            protected Result read(Intent data) {
                return new Result(data.getStringExtra(EXTRA_REQUEST_ID), data.getStringArrayListExtra(EXTRA_RECIPIENTS));
            }
        });
    }
}
