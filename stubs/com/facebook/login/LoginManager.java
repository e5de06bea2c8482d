package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Stand-in for the Facebook SDK (the sign-in service is not rebuilt). A login starts the sign-in
 * screen (ACTION_LOGIN, REQUEST_CODE) with the asked permissions in EXTRA_PERMISSIONS. Its OK
 * answer carries the token, the user id, the names and the granted permissions (again in
 * EXTRA_PERMISSIONS); they become the current AccessToken and Profile.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    public static final String EXTRA_TOKEN = "com.facebook.login.token";
    public static final String EXTRA_USER_ID = "com.facebook.login.user_id";
    public static final String EXTRA_NAME = "com.facebook.login.name";
    public static final String EXTRA_FIRST_NAME = "com.facebook.login.first_name";
    public static final String EXTRA_MIDDLE_NAME = "com.facebook.login.middle_name";
    public static final String EXTRA_LAST_NAME = "com.facebook.login.last_name";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.Answer<LoginResult>(callback) {
            @Override
            protected LoginResult read(Intent data) {
                ArrayList<String> granted = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
                String userId = data.getStringExtra(EXTRA_USER_ID);
                AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), userId, granted);
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(userId, data.getStringExtra(EXTRA_FIRST_NAME),
                        data.getStringExtra(EXTRA_MIDDLE_NAME), data.getStringExtra(EXTRA_LAST_NAME),
                        data.getStringExtra(EXTRA_NAME)));
                return new LoginResult(token, new HashSet<>(granted));
            }
        });
    }

    /**
     * Any permissions are accepted here; the SDK throws a FacebookException when a read login asks
     * for a publish permission.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private static void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
