/*
 * Holds the login handling its subclasses reuse: success writes the permissions, the token and
 * sessionOpen into FacebookManager's static state, while cancel and error only clear updating.
 */
package com.solsatra.facebook;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * The login callback that init registers: a granted login records its permissions and token and
 * opens the session. Cancel or error only ends the update.
 */
class LoginCallback implements FacebookCallback<LoginResult>
{
    @Override
    public void onSuccess(final LoginResult loginResult) {
        FacebookManager.updateGrantedPermissions(loginResult);
        FacebookManager.accessToken = loginResult.getAccessToken();
        // Success leaves updating set; in ReadLoginCallback the profile request's callback is what
        // clears it.
        FacebookManager.sessionOpen = true;
    }
    
    @Override
    public final void onCancel() {
        FacebookManager.updating = false;
    }
    
    @Override
    public final void onError(final FacebookException ex) {
        FacebookManager.updating = false;
    }
}
