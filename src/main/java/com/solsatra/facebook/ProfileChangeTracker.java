/*
 * SDK listener that copies each new current profile into FacebookManager.currentProfile, ignoring
 * the previous one it is also given.
 */
package com.solsatra.facebook;

import com.facebook.Profile;
import com.facebook.ProfileTracker;

/**
 * Keeps FacebookManager.currentProfile in step with the SDK's current profile.
 */
final class ProfileChangeTracker extends ProfileTracker
{
    @Override
    protected final void onCurrentProfileChanged(final Profile profile, final Profile currentProfile) {
        FacebookManager.currentProfile = currentProfile;
    }
}
