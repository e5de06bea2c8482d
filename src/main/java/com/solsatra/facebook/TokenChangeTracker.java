/*
 * SDK listener that copies every new current token into FacebookManager.accessToken, the same
 * field LoginCallback writes, so whichever of the two writes last wins.
 */
package com.solsatra.facebook;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

/**
 * Keeps FacebookManager.accessToken in step with the SDK's current token.
 */
final class TokenChangeTracker extends AccessTokenTracker
{
    @Override
    protected final void onCurrentAccessTokenChanged(final AccessToken accessToken, final AccessToken currentAccessToken) {
        FacebookManager.accessToken = currentAccessToken;
    }
}
