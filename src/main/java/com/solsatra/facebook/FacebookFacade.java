/*
 * Routes the game's social calls to FacebookManager only while platform equals 1, the value the
 * static initializer sets. With any other value, the getters return null, 0 or false and the
 * actions do nothing. sendGameRequest and shareLink do not call the manager directly. They wrap
 * their arguments in a Runnable posted to the activity's UI thread, and the platform check happens
 * inside that Runnable when it runs.
 */
package com.solsatra.facebook;

import com.solsatra.android.wrapper.AndroidWrapper;

public final class FacebookFacade
{
    /**
     * Each forwarding method checks this value against 1, and getType returns it unchanged.
     */
    static int platform;
    
    static {
        FacebookFacade.platform = 1;
    }
    
    public static FacebookFriend getFriend(final int index) {
        if (FacebookFacade.platform == 1) {
            return FacebookManager.getFriend(index);
        }
        return null;
    }
    
    public static int getFriendCount() {
        if (FacebookFacade.platform == 1) {
            return FacebookManager.getFriendCount();
        }
        return 0;
    }
    
    public static FacebookFriend getMe() {
        if (FacebookFacade.platform == 1) {
            return FacebookManager.getMe();
        }
        return null;
    }
    
    public static String getPassword() {
        if (FacebookFacade.platform == 1) {
            return FacebookManager.getPassword();
        }
        return null;
    }
    
    public static int getType() {
        return FacebookFacade.platform;
    }
    
    public static void init(final String appId, final String appSecret) {
        if (FacebookFacade.platform == 1) {
            FacebookManager.init(appId, appSecret);
        }
    }
    
    public static boolean isLoggedIn() {
        return FacebookFacade.platform == 1 && FacebookManager.isLoggedIn();
    }
    
    public static boolean isSessionReady() {
        return FacebookFacade.platform == 1 && FacebookManager.isSessionReady();
    }
    
    public static boolean isSupported() {
        return FacebookFacade.platform == 1 && FacebookManager.isSupported();
    }
    
    public static void login() {
        // This flag is set before the platform check, so the engine sees a pending login even when
        // no login flow is started.
        game.engine.social.LoginState.pendingLogin = 1;
        if (FacebookFacade.platform == 1) {
            FacebookManager.login();
        }
    }
    
    public static void logout() {
        if (FacebookFacade.platform == 1) {
            FacebookManager.logout();
        }
    }
    
    public static void sendGameRequest(final FacebookFriend recipient, final FacebookFriend[] recipients, final String message, final String data) {
        // The call returns before the dialog appears, because the request runs later on the UI
        // thread through GameRequestTask.
        AndroidWrapper.getActivity().runOnUiThread(new GameRequestTask(recipient, recipients, message, data));
    }
    
    public static void setPictureSize(final int width, final int height) {
        if (FacebookFacade.platform == 1) {
            FacebookManager.setPictureSize(width, height);
        }
    }
    
    public static void shareLink(final String text, final String link, final String title, final String subtitle, final String quote, final String imageUrl, final String extra, final String placeId, final String hashtag) {
        // The call returns at once, because ShareTask runs the share later on the UI thread.
        AndroidWrapper.getActivity().runOnUiThread(new ShareTask(text, link, title, subtitle, quote, imageUrl, extra, placeId, hashtag));
    }
}
