/*
 * Wraps the Facebook SDK in static state for login, profile and friend data, game requests, link
 * sharing and a friend-picture cache. initialize must run first to set the activity and create the
 * callback manager. init then registers the login, share and request callbacks on that manager,
 * and onActivityResult forwards activity results to it. Friend pictures go into one private file,
 * and offsetTable and lengthTable record where each key's bytes lie; openCachedPhoto reads them
 * back, while cacheFriendPicture and requestPictureDownload start background threads for missing
 * pictures. A share attempted without publish permission is stored in the share fields and
 * replayed from onResume once the permission is granted.
 */
package com.solsatra.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.solsatra.android.GAND.GloftWAMP.R;
import com.solsatra.android.wrapper.AndroidWrapper;
import com.solsatra.android.wrapper.EventNotifier;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager
{
    protected static Profile currentProfile;
    private static AccessTokenTracker tokenTracker;
    static AccessToken accessToken;
    @SuppressLint({ "StaticFieldLeak" })
    private static ShareDialog shareDialog;
    /**
     * resetSession sets this to true, and cacheFriendPicture and preloadPhotos set it to false.
     */
    static boolean updating;
    private static GameRequestDialog requestDialog;
    /**
     * updateGrantedPermissions replaces this list from each login result, and hasPublishPermission
     * looks in it for publish_actions.
     */
    static ArrayList<String> grantedPermissions;
    /**
     * These share fields hold the arguments of a shareLink call that is waiting for publish
     * permission. onResume replays them while publishPending is set.
     */
    private static String shareText;
    private static String shareLink;
    private static String shareTitle;
    private static String shareSubtitle;
    private static String shareQuote;
    private static String shareImageUrl;
    private static String shareExtra;
    private static String sharePlaceId;
    private static String shareHashtag;
    private static CallbackManager callbackManager;
    protected static String sessionKey;
    /**
     * The append stream on the shared photo file, reopened by resetCache. photoFileSize holds the
     * file length measured just before the stream was opened.
     */
    static OutputStream photoStream;
    @SuppressLint({ "StaticFieldLeak" })
    private static Activity activity;
    /**
     * resetSession replaces this with an empty list, and getFriend and getFriendCount read its
     * friends.
     */
    protected static FriendList<FacebookFriend> friendList;
    /**
     * The picture size in pixels, 50 by default. It is used both when decoding cached pictures and
     * when asking the Graph API for a picture URL.
     */
    public static int pictureWidth;
    public static int pictureHeight;
    static PhotoIndex photoIndex;
    private static String appId;
    private static String appSecret;
    protected static FacebookFriend me;
    private static ProfileTracker profileTracker;
    /**
     * Graph API picture URLs by user id. An id whose lookup failed, or is still running, maps to
     * null and is not queried again until the map is cleared.
     */
    private static HashMap<String, URL> pictureUrls;
    private static boolean loginPending;
    private static boolean publishPending;
    private static int pendingIndex;
    private static boolean friendsLoaded;
    private static boolean profileLoaded;
    private static boolean pictureLoaded;
    /**
     * login sets this when it opens the SDK login flow. onResume clears it and resets the loaded
     * flags only when it was not set.
     */
    private static boolean loginStarted;
    static boolean sessionOpen;
    public static boolean sessionReady;
    private static final List<String> readPermissions;
    private static final List<String> friendPermissions;
    private static final List<String> publishPermissions;
    /**
     * The lists work in pairs, downloadKeys with downloadUrls and failedKeys with failedUrls, and
     * cacheFriendPicture moves a key and its URL together. requestPictureDownload adds to
     * queuedKeys only while it holds fewer than two keys.
     */
    static ArrayList<String> downloadKeys;
    static ArrayList<String> failedKeys;
    static ArrayList<String> queuedKeys;
    static ArrayList<URL> downloadUrls;
    static ArrayList<URL> failedUrls;
    /**
     * The number of PictureLoader threads that cacheFriendPicture has counted. It starts no new
     * thread once this reaches 2.
     */
    static int activeLoaders;
    static Object lock;
    static int photoFileSize;
    /**
     * These tables give the offset and length of each key's bytes in the shared photo file. A
     * length of 0 means nothing is cached for that key yet.
     */
    static Hashtable<String, Integer> offsetTable;
    static Hashtable<String, Integer> lengthTable;
    static int retries;
    
    static {
        FacebookManager.friendList = new FriendList<FacebookFriend>();
        FacebookManager.pictureWidth = 50;
        FacebookManager.pictureHeight = 50;
        FacebookManager.photoIndex = new PhotoIndex();
        FacebookManager.appId = "";
        FacebookManager.appSecret = "";
        FacebookManager.me = null;
        FacebookManager.pictureUrls = new HashMap<String, URL>();
        FacebookManager.loginPending = false;
        FacebookManager.publishPending = false;
        FacebookManager.pendingIndex = -1;
        FacebookManager.friendsLoaded = false;
        FacebookManager.profileLoaded = false;
        FacebookManager.pictureLoaded = false;
        FacebookManager.loginStarted = false;
        FacebookManager.sessionOpen = false;
        FacebookManager.sessionReady = false;
        readPermissions = Arrays.asList("public_profile");
        friendPermissions = Collections.singletonList("user_friends");
        Collections.singletonList("email");
        Collections.singletonList("publish_actions");
        publishPermissions = Collections.singletonList("publish_actions");
        final int[] array = { R.string.SOCIAL_CANNOT_GO_BACK_EN, R.string.SOCIAL_CANNOT_GO_BACK_DE, R.string.SOCIAL_CANNOT_GO_BACK_FR, R.string.SOCIAL_CANNOT_GO_BACK_IT, R.string.SOCIAL_CANNOT_GO_BACK_SP, R.string.SOCIAL_CANNOT_GO_BACK_BR, R.string.SOCIAL_CANNOT_GO_BACK_BR, R.string.SOCIAL_CANNOT_GO_BACK_JP, R.string.SOCIAL_CANNOT_GO_BACK_CN, R.string.SOCIAL_CANNOT_GO_BACK_KR, R.string.SOCIAL_CANNOT_GO_BACK_RU, R.string.SOCIAL_CANNOT_GO_BACK_TR, R.string.SOCIAL_CANNOT_GO_BACK_PL, R.string.SOCIAL_CANNOT_GO_BACK_EN, R.string.SOCIAL_CANNOT_GO_BACK_EN, R.string.SOCIAL_CANNOT_GO_BACK_TH, R.string.SOCIAL_CANNOT_GO_BACK_VI, R.string.SOCIAL_CANNOT_GO_BACK_AR, R.string.SOCIAL_CANNOT_GO_BACK_EN, R.string.SOCIAL_CANNOT_GO_BACK_ZT, R.string.SOCIAL_CANNOT_GO_BACK_CN, R.string.SOCIAL_CANNOT_GO_BACK_CN, R.string.SOCIAL_CANNOT_GO_BACK_SP };
        FacebookManager.downloadKeys = new ArrayList<String>();
        FacebookManager.failedKeys = new ArrayList<String>();
        FacebookManager.queuedKeys = new ArrayList<String>();
        FacebookManager.downloadUrls = new ArrayList<URL>();
        FacebookManager.failedUrls = new ArrayList<URL>();
        FacebookManager.activeLoaders = 0;
        FacebookManager.lock = new Object();
        FacebookManager.photoFileSize = 0;
        FacebookManager.offsetTable = new Hashtable<String, Integer>();
        FacebookManager.lengthTable = new Hashtable<String, Integer>();
        FacebookManager.retries = 0;
    }
    
    /**
     * Returns the string stored under key. Returns null when the object is null, lacks the key,
     * or the value cannot be read.
     */
    public static Object getJsonString(final JSONObject jsonObject, final String key, final Object o) {
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                return jsonObject.getString(key);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Returns the nested object under key, or null on a null object, a missing key or a read error.
     */
    public static JSONObject getJsonObject(final JSONObject jsonObject, final String key) {
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                return jsonObject.getJSONObject(key);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }
    
    public static void setPictureSize(final int pictureWidth, final int pictureHeight) {
        FacebookManager.pictureWidth = pictureWidth;
        FacebookManager.pictureHeight = pictureHeight;
    }
    
    /**
     * Joins the fields with commas into the fields parameter; for example, "id" and "name" become
     * "id,name". The me request then runs asynchronously, and MeRequestCallback receives the
     * response along with the same token.
     */
    public static void requestMeFields(final AccessToken accessToken, final String... fields) {
        final GraphRequest newMeRequest = GraphRequest.newMeRequest(accessToken, new MeRequestCallback(accessToken));
        final Bundle parameters = new Bundle();
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; ++i) {
            sb.append(fields[i]);
            if (i < fields.length - 1) {
                sb.append(",");
            }
        }
        parameters.putString("fields", sb.toString());
        newMeRequest.setParameters(parameters);
        newMeRequest.executeAsync();
    }
    
    /**
     * login and shareLink each register their own callback here before they start a login flow.
     */
    private static void registerLoginCallback(final FacebookCallback<LoginResult> facebookCallback) {
        LoginManager.getInstance().registerCallback(FacebookManager.callbackManager, facebookCallback);
    }
    
    /**
     * Replaces the list with the recently granted set rather than merging into it, so permissions
     * from an earlier login are dropped. A null result or a null set leaves the list as it was.
     */
    static void updateGrantedPermissions(final LoginResult loginResult) {
        if (loginResult != null) {
            final Set<String> recentlyGrantedPermissions = loginResult.getRecentlyGrantedPermissions();
            if (recentlyGrantedPermissions != null) {
                if (FacebookManager.grantedPermissions == null) {
                    FacebookManager.grantedPermissions = new ArrayList<String>();
                }
                FacebookManager.grantedPermissions.clear();
                for (final String permission : recentlyGrantedPermissions) {
                    FacebookManager.grantedPermissions.add(permission);
                }
            }
        }
    }
    
    /**
     * Targets the friends in recipients, or recipient when given, only when friends are loaded.
     * With no friends or no recipient, the recipient list is null. Nothing is shown when
     * GameRequestDialog.canShow is false.
     */
    public static void sendGameRequest(final FacebookFriend recipient, final FacebookFriend[] recipients, final String message, final String data) {
        ArrayList<String> list = null;
        if (getFriendCount() > 0) {
            if (recipients != null && recipients.length > 0) {
                list = new ArrayList<String>();
                for (final FacebookFriend facebookFriend : recipients) {
                    list.add(facebookFriend.id);
                }
            }
            // A single recipient replaces any list that was built from recipients above.
            if (recipient != null) {
                list = new ArrayList<String>();
                list.add(recipient.id);
            }
        }
        final GameRequestContent content = new GameRequestContent.Builder().setMessage(message).setData(data).setRecipients(list).build();
        if (GameRequestDialog.canShow()) {
            GameRequestDialog.show(FacebookManager.activity, content);
        }
    }
    
    /**
     * This method needs initialize to have run first, because it uses activity and
     * callbackManager.
     */
    public static void init(final String appId, final String appSecret) {
        FacebookManager.appId = appId;
        FacebookManager.appSecret = appSecret;
        FacebookSdk.setApplicationId(FacebookManager.appId);
        registerLoginCallback(new LoginCallback());
        (FacebookManager.shareDialog = new ShareDialog(FacebookManager.activity)).registerCallback(FacebookManager.callbackManager, new ShareDialogCallback());
        (FacebookManager.requestDialog = new GameRequestDialog(FacebookManager.activity)).registerCallback(FacebookManager.callbackManager, new GameRequestCallback());
        // For a session restored by the SDK, the profile fields are requested straight away.
        if (isLoggedIn()) {
            if (FacebookManager.accessToken == null) {
                FacebookManager.accessToken = AccessToken.getCurrentAccessToken();
            }
            if (FacebookManager.accessToken != null) {
                requestMeFields(FacebookManager.accessToken, "id", "name", "first_name", "middle_name", "last_name", "photos");
            }
        }
        // Every init empties the photo cache and the URL map, so all pictures are fetched again.
        resetCache();
        if (FacebookManager.pictureUrls != null) {
            FacebookManager.pictureUrls.clear();
        }
    }
    
    /**
     * Without publish_actions, this method starts a publish login, stores its arguments and
     * returns. onResume calls it again once the permission is present.
     */
    public static void shareLink(final String shareText, final String shareLink, final String shareTitle, final String shareSubtitle, final String shareQuote, final String shareImageUrl, final String shareExtra, final String sharePlaceId, final String shareHashtag) {
        if (!hasPublishPermission()) {
            try {
                // When activity is null, no login starts, but the share is still stored as
                // pending.
                if (FacebookManager.activity != null) {
                    registerLoginCallback(new PublishLoginCallback());
                    LoginManager.getInstance().logInWithPublishPermissions(FacebookManager.activity, FacebookManager.publishPermissions);
                }
                FacebookManager.shareText = shareText;
                FacebookManager.shareLink = shareLink;
                FacebookManager.shareTitle = shareTitle;
                FacebookManager.shareSubtitle = shareSubtitle;
                FacebookManager.shareQuote = shareQuote;
                FacebookManager.shareImageUrl = shareImageUrl;
                FacebookManager.shareExtra = shareExtra;
                FacebookManager.sharePlaceId = sharePlaceId;
                FacebookManager.shareHashtag = shareHashtag;
                FacebookManager.publishPending = true;
                return;
            }
            catch (Exception ex) {
            }
        }
        // Execution reaches this point either with the permission or after an exception in the
        // block above. Nothing is shared unless an access token is stored.
        if (FacebookManager.accessToken != null) {
            final ShareHashtag hashtag = new ShareHashtag.Builder().setHashtag(shareHashtag).build();
            final ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareLink)).setContentTitle(shareTitle).setShareHashtag(hashtag).setQuote(shareQuote).setImageUrl(Uri.parse(shareImageUrl)).setPlaceId(sharePlaceId).build();
            final ShareApi shareApi = new ShareApi(content);
            if (shareApi.canShare()) {
                shareApi.share(new ShareCallback());
            }
            // The event is posted whether or not ShareApi was able to share.
            EventNotifier.postEvent(2, AndroidWrapper.getEventData());
        }
    }
    
    /**
     * If key still has length 0 and is not yet in downloadKeys, it and its URL move from the
     * failed lists to the download lists. A PictureLoader then starts unless two are already
     * running. A null key skips the bookkeeping and only starts a loader.
     */
    public static void cacheFriendPicture(final String key, final URL url) {
        // Both values reset on every call, including the null-key calls from preloadPhotos.
        FacebookManager.updating = false;
        FacebookManager.retries = 0;
        if (key != null) {
            if (!FacebookManager.offsetTable.containsKey(key)) {
                putPhotoIndex(key, 0, 0);
            }
            // key is always in lengthTable here, because a missing one was just added with length 0.
            if (FacebookManager.lengthTable.get(key) == 0 && !FacebookManager.downloadKeys.contains(key)) {
                FacebookManager.downloadKeys.add(key);
                if (FacebookManager.failedKeys.contains(key)) {
                    FacebookManager.failedKeys.remove(key);
                }
                FacebookManager.downloadUrls.add(url);
                if (FacebookManager.failedUrls.contains(url)) {
                    FacebookManager.failedUrls.remove(url);
                }
            }
        }
        // For example, a call made with activeLoaders at 1 raises it to 2 and starts a thread,
        // while the next call returns here.
        if (FacebookManager.activeLoaders >= 2) {
            return;
        }
        ++FacebookManager.activeLoaders;
        new Thread(new PictureLoader()).start();
    }
    
    /**
     * Returns null when the file does not exist yet.
     */
    private static FileInputStream openPhotoInput(final String name) {
        try {
            // private file names may not contain '/', so separators are stored as '\'
            return AndroidWrapper.getContext().openFileInput(name.replace("/", "\\"));
        }
        catch (FileNotFoundException ex) {
            return null;
        }
    }
    
    /**
     * The private file that openPhotoInput opens for name, with the same '/'-to-'\' mapping.
     */
    private static File photoFile(final String name) {
        return new File(AndroidWrapper.getContext().getFilesDir(), name.replace("/", "\\"));
    }
    
    /**
     * Looks up the picture URL for user id in this order: own profile, loaded friends, the URL map,
     * and only then a Graph API request authorised with the app token. It does network I/O, so
     * keep it off the UI thread.
     */
    static URL fetchPictureUrl(final String id) {
        if (FacebookManager.me != null && id.equals(FacebookManager.me.id)) {
            return FacebookManager.me.pictureUrl;
        }
        for (int friendCount = getFriendCount(), i = 0; i < friendCount; ++i) {
            final FacebookFriend friend = getFriend(i);
            if (id.equals(friend.id)) {
                return friend.pictureUrl;
            }
        }
        // A stored null means an earlier lookup failed or is still running, so null is returned
        // without a new request.
        if (FacebookManager.pictureUrls.size() > 0 && FacebookManager.pictureUrls.containsKey(id)) {
            return FacebookManager.pictureUrls.get(id);
        }
        // This entry is stored before the request, so a failed lookup stays null in the map.
        FacebookManager.pictureUrls.put(id, null);
        // The app token is appId and appSecret joined by '|'. It is URL-encoded along with the
        // fields; for example, width 50 and height 50 give picture.width(50).height(50).
        String appToken = FacebookManager.appId + "|" + FacebookManager.appSecret;
        String fields = "picture.width(" + FacebookManager.pictureWidth + ").height(" + FacebookManager.pictureHeight + ")";
        try {
            appToken = URLEncoder.encode(appToken, "UTF-8");
            fields = URLEncoder.encode(fields, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        final String response = AndroidWrapper.fetchUrl("https://graph.facebook.com/" + id + "?access_token=" + appToken + "&fields=" + fields);
        if (response != null) {
            try {
                if (response.compareTo("") != 0) {
                    // getJSONObject throws when picture or data is missing, and the catch below
                    // turns that into a null result.
                    final JSONObject picture = new JSONObject(response).getJSONObject("picture");
                    if (picture != null) {
                        final JSONObject data = picture.getJSONObject("data");
                        if (data != null) {
                            try {
                                // A malformed url leaves the null entry in the map.
                                final URL url = new URL(data.getString("url"));
                                FacebookManager.pictureUrls.put(id, url);
                                return url;
                            }
                            catch (MalformedURLException ex) {
                            }
                        }
                    }
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * With no active loaders, always starts a download thread. While loaders run, key is queued
     * instead only if fewer than two keys are queued and key is already in downloadKeys or
     * failedKeys. A new key in that state still starts a thread; with two or more keys queued,
     * the request is dropped.
     */
    public static void requestPictureDownload(final String key) {
        boolean start = true;
        if (FacebookManager.activeLoaders > 0) {
            if (FacebookManager.queuedKeys.size() < 2) {
                if (FacebookManager.downloadKeys.contains(key) || FacebookManager.failedKeys.contains(key)) {
                    FacebookManager.queuedKeys.add(key);
                    start = false;
                }
            }
            else {
                start = false;
            }
        }
        if (start) {
            // Unlike cacheFriendPicture, this method does not change activeLoaders.
            new Thread(new PictureDownloadTask(key)).start();
        }
    }
    
    /**
     * Both tables must hold key, or unboxing throws NullPointerException. A length of 0 gives null.
     * Otherwise length bytes are read at the stored offset of the shared file. On a read error the
     * stream still spans the whole buffer, zero-filled wherever nothing was read.
     */
    public static InputStream openCachedPhoto(final String key) {
        final int offset = FacebookManager.offsetTable.get(key);
        final int length = FacebookManager.lengthTable.get(key);
        if (length == 0) {
            return null;
        }
        final byte[] bytes = new byte[length];
        try {
            final InputStream in = new BufferedInputStream(openPhotoInput("facebook/Facebook_photos"));
            in.skip(offset);
            in.read(bytes);
            in.close();
            return new ByteArrayInputStream(bytes);
        }
        catch (Exception ex) {
            return new ByteArrayInputStream(bytes);
        }
    }
    
    /**
     * Does nothing when already logged in. Otherwise it clears the session, the photo cache and
     * the URL map before starting the read-permission login, so pictures cached for an earlier
     * account are dropped.
     */
    public static void login() {
        FacebookManager.loginPending = false;
        if (!isLoggedIn()) {
            registerLoginCallback(new ReadLoginCallback());
            FacebookManager.pictureUrls.clear();
            resetSession();
            resetCache();
            if (FacebookManager.activity != null) {
                // This lets the onResume that follows the login screen keep the loaded flags.
                FacebookManager.loginStarted = true;
                LoginManager.getInstance().logInWithReadPermissions(FacebookManager.activity, FacebookManager.readPermissions);
            }
        }
    }
    
    /**
     * Returns the stored token's string, or the SDK's current token when none is stored. Returns
     * null when neither exists.
     */
    public static String getPassword() {
        String token = null;
        if (FacebookManager.accessToken == null) {
            if (AccessToken.getCurrentAccessToken() != null) {
                token = AccessToken.getCurrentAccessToken().getToken();
            }
        }
        else {
            token = FacebookManager.accessToken.getToken();
        }
        return token;
    }
    
    /**
     * The index must lie between 0 and count minus 1. Outside that range it throws
     * CursorIndexOutOfBoundsException, which is unchecked.
     */
    public static FacebookFriend getFriend(final int i) {
        final FriendList<FacebookFriend> friendList = FacebookManager.friendList;
        if (i < 0) {
            throw new CursorIndexOutOfBoundsException("Before first object.");
        }
        if (i >= friendList.friends.size()) {
            throw new CursorIndexOutOfBoundsException("After last object.");
        }
        return friendList.friends.get(i);
    }
    
    /**
     * Local state is cleared even when the SDK has no current token. LoginManager.logOut runs only
     * when the SDK has one.
     */
    public static void logout() {
        resetSession();
        resetCache();
        FacebookManager.pictureUrls.clear();
        if (AccessToken.getCurrentAccessToken() != null) {
            if (FacebookManager.accessToken != null) {
                FacebookManager.accessToken = null;
            }
            LoginManager.getInstance().logOut();
        }
    }
    
    // Records where a cached picture lies in the shared photo file.
    static void putPhotoIndex(final String key, final int offset, final int length) {
        FacebookManager.offsetTable.put(key, offset);
        FacebookManager.lengthTable.put(key, length);
    }
    
    /**
     * Stays false until a login result has recorded publish_actions.
     */
    private static boolean hasPublishPermission() {
        boolean b = false;
        if (FacebookManager.grantedPermissions != null) {
            b = FacebookManager.grantedPermissions.contains("publish_actions");
        }
        return b;
    }
    
    /**
     * resetSession clears both flags.
     */
    public static boolean isSessionReady() {
        return FacebookManager.sessionOpen && FacebookManager.sessionReady;
    }
    
    /**
     * Reads the SDK's current profile and token, not the fields here, so this is true after a
     * restart with a saved session.
     */
    public static boolean isLoggedIn() {
        return Profile.getCurrentProfile() != null && AccessToken.getCurrentAccessToken() != null;
    }
    
    /**
     * Always returns false, so FacebookFacade.isSupported is false as well.
     */
    public static boolean isSupported() {
        return false;
    }
    
    public static int getFriendCount() {
        if (FacebookManager.friendList != null) {
            return FacebookManager.friendList.friends.size();
        }
        return 0;
    }
    
    /**
     * With Context.MODE_APPEND, new pictures go after the existing bytes. Returns null when
     * the file cannot be opened.
     */
    private static FileOutputStream openPhotoOutput(final String name, final int mode) {
        try {
            return AndroidWrapper.getContext().openFileOutput(name.replace("/", "\\"), mode);
        }
        catch (FileNotFoundException ex) {
            return null;
        }
    }
    
    /**
     * Before the profile is loaded, this returns a fresh empty friend rather than null, and
     * changes made to it are not kept.
     */
    public static FacebookFriend getMe() {
        if (FacebookManager.me != null) {
            return FacebookManager.me;
        }
        return new FacebookFriend();
    }
    
    /**
     * Must run before init and onActivityResult, because it takes the activity from
     * AndroidWrapper, initializes the SDK and creates callbackManager. The trackers created here
     * start in onStart and stop in onDestroy.
     */
    @SuppressLint({ "InflateParams" })
    public static void initialize() {
        FacebookSdk.sdkInitialize(FacebookManager.activity = AndroidWrapper.getActivity());
        FacebookManager.callbackManager = CallbackManager.Factory.create();
        try {
            for (final Signature signature : FacebookManager.activity.getPackageManager().getPackageInfo(FacebookManager.activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
                MessageDigest.getInstance("SHA").update(signature.toByteArray());
            }
        }
        catch (PackageManager.NameNotFoundException ex) {}
        catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        FacebookManager.profileTracker = new ProfileChangeTracker();
        FacebookManager.tokenTracker = new TokenChangeTracker();
        FacebookManager.grantedPermissions = new ArrayList<String>();
    }
    
    public static void onCreate() {
    }
    
    /**
     * Marks the session closed and drops me and all friends. resetCache handles the photo cache
     * separately.
     */
    private static void resetSession() {
        FacebookManager.updating = true;
        FacebookManager.sessionOpen = false;
        FacebookManager.sessionReady = false;
        FacebookManager.me = null;
        FacebookManager.friendList = new FriendList<FacebookFriend>();
    }
    
    public static void postRefresh() {
        AndroidWrapper.getActivity().runOnUiThread(new RefreshTask());
    }
    
    /**
     * Calls cacheFriendPicture twice with no key, which only starts loaders. With none running,
     * this starts two threads, which is the limit.
     */
    public static void preloadPhotos() {
        FacebookManager.updating = false;
        for (int i = 0; i < 2; ++i) {
            cacheFriendPicture(null, null);
        }
    }
    
    /**
     * Empties the index and the download lists, deletes the photo file and the FileOfOffsets and
     * FileOfLengths files, and then reopens the photo file for appending. Failures in either step
     * are ignored.
     */
    private static void resetCache() {
        FacebookManager.offsetTable = new Hashtable<String, Integer>();
        FacebookManager.lengthTable = new Hashtable<String, Integer>();
        FacebookManager.downloadKeys = new ArrayList<String>();
        FacebookManager.failedKeys = new ArrayList<String>();
        FacebookManager.queuedKeys = new ArrayList<String>();
        FacebookManager.downloadUrls = new ArrayList<URL>();
        FacebookManager.failedUrls = new ArrayList<URL>();
        try {
            // The file is deleted under the same '/'-to-'\' name that photoFile and openPhotoInput
            // use.
            AndroidWrapper.getContext().getFileStreamPath("facebook/Facebook_photos".replace("/", "\\")).delete();
            AndroidWrapper.getActivity().deleteFile("FileOfOffsets");
            AndroidWrapper.getActivity().deleteFile("FileOfLengths");
        }
        catch (Exception ex) {}
        try {
            photoFile("facebook").mkdir();
            if (FacebookManager.photoStream != null) {
                FacebookManager.photoStream.close();
            }
            // Measured before the new stream opens, so this is 0 when the delete above succeeded.
            FacebookManager.photoFileSize = (int)photoFile("facebook/Facebook_photos").length();
            // Opened in append mode, so the file grows as pictures are written through this
            // 16384-byte buffer.
            FacebookManager.photoStream = new BufferedOutputStream(openPhotoOutput("facebook/Facebook_photos", Context.MODE_APPEND), 16384);
        }
        catch (Exception ex) {}
    }
    
    /**
     * The activity must call this for the login, share and request dialogs to reach their
     * callbacks. It throws if initialize has not set callbackManager.
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        FacebookManager.callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    
    public static void onDestroy() {
        if (FacebookManager.profileTracker != null && FacebookManager.profileTracker.isTracking()) {
            FacebookManager.profileTracker.stopTracking();
        }
        if (FacebookManager.tokenTracker != null && FacebookManager.tokenTracker.isTracking()) {
            FacebookManager.tokenTracker.stopTracking();
        }
    }
    
    public static void onPause() {
    }
    
    /**
     * Replays a pending share only once the permission is present. publishPending is cleared
     * either way, so a share whose login did not grant the permission is dropped.
     */
    public static void onResume() {
        if (FacebookManager.publishPending && hasPublishPermission()) {
            shareLink(FacebookManager.shareText, FacebookManager.shareLink, FacebookManager.shareTitle, FacebookManager.shareSubtitle, FacebookManager.shareQuote, FacebookManager.shareImageUrl, FacebookManager.shareExtra, FacebookManager.sharePlaceId, FacebookManager.shareHashtag);
        }
        FacebookManager.publishPending = false;
        // The loaded flags are reset only when no login was started before this resume.
        if (!FacebookManager.loginStarted) {
            FacebookManager.friendPermissions.get(0);
            FacebookManager.friendsLoaded = false;
            FacebookManager.pictureLoaded = false;
            FacebookManager.profileLoaded = false;
        }
        FacebookManager.loginStarted = false;
    }
    
    /**
     * Starts both trackers and, for a restored session, requests the profile fields again.
     */
    public static void onStart() {
        if (FacebookManager.profileTracker != null) {
            if (!FacebookManager.profileTracker.isTracking()) {
                FacebookManager.profileTracker.startTracking();
            }
            FacebookManager.currentProfile = Profile.getCurrentProfile();
        }
        if (FacebookManager.tokenTracker != null && !FacebookManager.tokenTracker.isTracking()) {
            FacebookManager.tokenTracker.startTracking();
        }
        if (isLoggedIn()) {
            requestMeFields(FacebookManager.accessToken, "id", "name", "first_name", "middle_name", "last_name", "photos");
        }
    }
    
    public static void onStop() {
    }
}
