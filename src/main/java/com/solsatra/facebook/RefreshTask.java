/*
 * Asks for the profile again with the stored token when logged in, and otherwise does nothing.
 */
package com.solsatra.facebook;

/**
 * Posted by postRefresh: when logged in, asks for the profile again.
 */
final class RefreshTask implements Runnable
{
    @Override
    public final void run() {
        if (FacebookManager.isLoggedIn()) {
            FacebookManager.requestMeFields(FacebookManager.accessToken, "id", "name", "first_name", "middle_name", "last_name", "photos");
        }
    }
}
