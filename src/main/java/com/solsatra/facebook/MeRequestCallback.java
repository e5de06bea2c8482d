/*
 * Turns the profile JSON into a FacebookFriend, publishes it as FacebookManager.me and marks the
 * session ready. Each field goes through text, which falls back to "" so no name field of me is
 * ever null. updating is cleared last, whether or not an answer arrived.
 */
package com.solsatra.facebook;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

/**
 * Fills a new me from the profile answer; fields the answer lacks stay "". A null answer leaves
 * the session not ready. Either way the update ends.
 */
final class MeRequestCallback implements GraphRequest.GraphJSONObjectCallback
{
    // The answer is read as it comes, so the token the request was made with is not kept.
    MeRequestCallback(final AccessToken accessToken) {
    }
    
    @Override
    public final void onCompleted(final JSONObject jsonObject, final GraphResponse graphResponse) {
        if (jsonObject != null) {
            // The friend is filled completely before it replaces me.
            final FacebookFriend me = new FacebookFriend();
            me.id = text(jsonObject, "id");
            me.name = text(jsonObject, "name");
            me.firstName = text(jsonObject, "first_name");
            me.middleName = text(jsonObject, "middle_name");
            me.lastName = text(jsonObject, "last_name");
            FacebookManager.me = me;
            FacebookManager.sessionReady = true;
        }
        FacebookManager.updating = false;
    }
    
    private static String text(final JSONObject jsonObject, final String key) {
        final Object value = FacebookManager.getJsonString(jsonObject, key, "");
        // A null from getJsonString also becomes "", e.g. for a profile answer without
        // "middle_name" the field is "" either way.
        if (value != null) {
            return (String)value;
        }
        return "";
    }
}
