package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Stand-in for the Facebook SDK (the sign-in service is not rebuilt): the "me" request, answered
 * from the current Profile with those of the requested fields that it holds.
 */
public class GraphRequest {
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        /** object is null when no profile is signed in. */
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    /**
     * accessToken is ignored here; the SDK sends the request to the Graph API with that token.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** The answer is delivered on the main thread. */
    public void executeAsync() {
        final JSONObject answer = answer(Profile.getCurrentProfile(), parameters.getString("fields", ""));
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer, new GraphResponse()));
    }

    private static JSONObject answer(Profile profile, String fields) {
        if (profile == null) {
            return null;
        }
        HashMap<String, String> held = new HashMap<>();
        held.put("id", profile.id);
        held.put("name", profile.name);
        held.put("first_name", profile.firstName);
        held.put("middle_name", profile.middleName);
        held.put("last_name", profile.lastName);
        HashMap<String, String> values = new HashMap<>();
        for (String field : fields.split(",")) {
            if (held.get(field) != null) {
                values.put(field, held.get(field));
            }
        }
        return new JSONObject(values);
    }
}
