package com.facebook;

/**
 * Stand-in for the Facebook SDK (the sign-in service is not rebuilt): the signed-in user's id and
 * names as the sign-in screen gave them (null where it gave none). Changing the current profile
 * tells the trackers.
 */
public final class Profile {
    private static Profile current;

    final String id;
    final String firstName;
    final String middleName;
    final String lastName;
    final String name;

    /**
     * Has no link Uri and no getters, unlike the SDK's Profile.
     */
    public Profile(String id, String firstName, String middleName, String lastName, String name) {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        if (old != profile) {
            ProfileTracker.changed(old, profile);
        }
    }
}
