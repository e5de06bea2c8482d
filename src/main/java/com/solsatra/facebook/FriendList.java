/*
 * Holds the loaded friends in an ArrayList, which FacebookManager indexes and replaces with a
 * fresh list.
 */
package com.solsatra.facebook;

import java.util.ArrayList;

public final class FriendList<T extends FacebookFriend>
{
    ArrayList<FacebookFriend> friends;
    private boolean loaded;
    
    FriendList() {
        this.friends = new ArrayList<FacebookFriend>();
        this.loaded = false;
    }
}
