/*
 * Logs the outcome of a game request dialog under the "Facebook" tag: on success the request id
 * and recipients at debug level, a cancel at debug level and an error at warning level with the
 * exception message. Nothing else in the app is changed.
 */
package com.solsatra.facebook;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;

/**
 * Reports the outcome of a game request in the log.
 */
final class GameRequestCallback implements FacebookCallback<GameRequestDialog.Result>
{
    @Override
    public final void onSuccess(final GameRequestDialog.Result result) {
        Log.d("Facebook", "request " + result.getRequestId() + " sent to " + result.getRequestRecipients());
    }
    
    @Override
    public final void onCancel() {
        Log.d("Facebook", "request cancelled");
    }
    
    @Override
    public final void onError(final FacebookException ex) {
        Log.w("Facebook", "request failed: " + ex.getMessage());
    }
}
