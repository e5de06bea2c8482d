/*
 * Extends the base login handling so that a read-permission login also fetches the profile.
 */
package com.solsatra.facebook;

import com.facebook.login.LoginResult;

/**
 * The callback of login: as LoginCallback, then the profile is asked for with the same fields as
 * init.
 */
final class ReadLoginCallback extends LoginCallback
{
    @Override
    public final void onSuccess(final LoginResult loginResult) {
        super.onSuccess(loginResult);
        // Runs after super, so the token it passes is the one just stored; MeRequestCallback then
        // clears updating.
        FacebookManager.requestMeFields(FacebookManager.accessToken, "id", "name", "first_name", "middle_name", "last_name", "photos");
    }
}
