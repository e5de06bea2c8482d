package com.solsatra.facebook;

import com.solsatra.android.wrapper.AndroidWrapper;

/**
 * Routes social calls to FacebookManager only when platform is 1. Otherwise queries answer null, 0
 * or false, and actions do nothing.
 */
public final class FacebookFacade
{
    static int platform;
    
    static {
        FacebookFacade.platform = 1;
    }
    
    public static FacebookFriend getFriend(final int n) {
        if (FacebookFacade.platform == 1) {
            return FacebookManager.getFriend(n);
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
    
    public static void init(final String s, final String s2) {
        if (FacebookFacade.platform == 1) {
            FacebookManager.init(s, s2);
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
    
    /**
     * The pending-login flag is set even when the platform is not 1.
     */
    public static void login() {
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
    
    /**
     * Dialogs have to be shown on the Android UI thread, so the request is posted there. The
     * platform check happens when the task runs, not here.
     */
    public static void sendGameRequest(final FacebookFriend facebookFriend, final FacebookFriend[] array, final String s, final String s2) {
        AndroidWrapper.getActivity().runOnUiThread(new GameRequestTask(facebookFriend, array, s, s2));
    }
    
    public static void setPictureSize(final int n, final int n2) {
        if (FacebookFacade.platform == 1) {
            FacebookManager.setPictureSize(n, n2);
        }
    }
    
    /**
     * Same as sendGameRequest: the share is posted to the UI thread and the platform is checked
     * when it runs.
     */
    public static void shareLink(final String s, final String s2, final String s3, final String s4, final String s5, final String s6, final String s7, final String s8, final String s9) {
        AndroidWrapper.getActivity().runOnUiThread(new ShareTask(s, s2, s3, s4, s5, s6, s7, s8, s9));
    }
}
