/*
 * Logs share outcomes under the "Facebook" tag: the post id on success, a note on cancel and the
 * exception message on error. The methods are final, so subclasses such as ShareDialogCallback
 * inherit this behaviour unchanged.
 */
package com.solsatra.facebook;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * Reports the outcome of a ShareApi share in the log; the share dialog's callback is one too.
 */
class ShareCallback implements FacebookCallback<Sharer.Result>
{
    @Override
    public final void onSuccess(final Sharer.Result result) {
        Log.d("Facebook", "shared, post " + result.getPostId());
    }
    
    @Override
    public final void onCancel() {
        Log.d("Facebook", "share cancelled");
    }
    
    @Override
    public final void onError(final FacebookException ex) {
        Log.w("Facebook", "share failed: " + ex.getMessage());
    }
}
