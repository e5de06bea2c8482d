package com.solsatra.facebook;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * Reports the outcome of the share dialog in the log.
 */
final class ShareDialogCallback implements FacebookCallback<Sharer.Result>
{
    @Override
    public final void onSuccess(final Sharer.Result result) {
        Log.d("Facebook", "share dialog posted " + result.getPostId());
    }
    
    @Override
    public final void onCancel() {
        Log.d("Facebook", "share dialog cancelled");
    }
    
    @Override
    public final void onError(final FacebookException ex) {
        Log.w("Facebook", "share dialog failed: " + ex.getMessage());
    }
}
