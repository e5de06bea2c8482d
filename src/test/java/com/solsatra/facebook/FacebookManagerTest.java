/*
 * Drives FacebookFacade and FacebookManager inside a Robolectric GameActivity. The Facebook SDK's
 * login and game request screens are answered by hand through the activity shadow, and profile
 * pictures come from a local HttpServer. Each test starts logged out, freshly initialised and with
 * an empty event queue. Picture loads are awaited by polling the manager's tables under its lock.
 * The main looper is idled, so work posted by a result runs before the asserts.
 */
package com.solsatra.facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.solsatra.android.GAND.GloftWAMP.GameActivity;
import com.solsatra.android.GAND.GloftWAMP.Launch;
import com.solsatra.android.wrapper.EventNotifier;
import com.sun.net.httpserver.HttpServer;

import game.engine.graphics.Image;
import game.engine.social.LoginState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {
    /**
     * The activity is launched anew for each test and destroyed in tearDown.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    /**
     * Only servePicture creates the server, and tearDown stops it when present. png keeps the
     * served bytes so cached copies can be compared.
     */
    private HttpServer server;
    private byte[] png;

    @Before
    public void setUp() {
        controller = Launch.start();
        activity = controller.get();
        // Logging out first keeps a session from an earlier test out of this one. The event drain
        // then leaves eventPosted only this test's events.
        FacebookFacade.logout();
        FacebookFacade.init("app", "secret");
        while (EventNotifier.pollEvent() != null) {
        }
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        controller.pause().stop().destroy();
        // FacebookManager.photoFile maps '/' to '\' over the whole path, so resetCache's mkdir
        // makes a folder of that name in the working directory.
        new File((activity.getFilesDir().getAbsolutePath() + "/facebook").replace("/", "\\")).delete();
    }

    /** Answers the sign-in screen as user 7, Ann Lee, granting the permissions; gives what it asked. */
    private List<String> answerLogin(final String token, final String... granted) {
        final IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, screen.intent.getAction());
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_TOKEN, token).putExtra(LoginManager.EXTRA_USER_ID, "7")
                .putExtra(LoginManager.EXTRA_NAME, "Ann Lee").putExtra(LoginManager.EXTRA_FIRST_NAME, "Ann")
                .putExtra(LoginManager.EXTRA_LAST_NAME, "Lee")
                .putStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS, new ArrayList<>(Arrays.asList(granted))));
        // Runs work that the result handling posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // The returned permissions are those the login screen was asked for, read from its intent,
        // not the granted list.
        return screen.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS);
    }

    private static boolean eventPosted(final int type) {
        boolean posted = false;
        for (Object[] event = EventNotifier.pollEvent(); event != null; event = EventNotifier.pollEvent()) {
            // Drains the whole queue, so a second call right after finds nothing; the first
            // element of each event is the boxed type.
            posted |= (Integer) event[0] == type;
        }
        return posted;
    }

    /** Serves a 4x4 PNG at /pic on 127.0.0.1; other paths answer 404. */
    private String servePicture() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // Port 0 lets the system pick a free port, which is read back into the returned base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Waits until no loader runs and key's picture is indexed (loaded) or pending (failed). */
    private static void awaitPicture(final String key, final boolean loaded) throws InterruptedException {
        // At most 250 polls 20 ms apart, about 5 s, before failing.
        for (int i = 0; i < 250; ++i) {
            synchronized (FacebookManager.lock) {
                final Integer length = FacebookManager.lengthTable.get(key);
                // Loaded means a positive length in lengthTable; failed means the key is in
                // failedKeys. Either way activeLoaders must be 0, so no download is still running.
                final boolean done = loaded ? length != null && length > 0 : FacebookManager.failedKeys.contains(key);
                if (done && FacebookManager.activeLoaders == 0) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        fail("picture " + key + " not " + (loaded ? "loaded" : "pending"));
    }

    /**
     * Adds the friend straight to the manager's friend list, the same list that logout must empty.
     */
    private static FacebookFriend friend(final String id, final URL pictureUrl) {
        final FacebookFriend friend = new FacebookFriend();
        friend.id = id;
        friend.pictureUrl = pictureUrl;
        FacebookManager.friendList.friends.add(friend);
        return friend;
    }

    @Test
    public void startAndInitJoinTheSdkAndFacadeRoutesOnlyOnPlatform1() {
        FacebookFacade.login();
        // The offset entry put here is gone after the second init, so init clears the photo index.
        FacebookManager.putPhotoIndex("1", 0, 5);
        // A restarted game inits again while the sign-in screen is up: LoginCallback gets the answer.
        FacebookFacade.init("app", "secret");
        assertFalse(FacebookManager.offsetTable.containsKey("1"));
        answerLogin("tok", "public_profile");
        assertTrue(FacebookFacade.isLoggedIn());
        assertEquals("tok", FacebookFacade.getPassword());
        assertNotNull(FacebookManager.currentProfile);
        // Right after this login the profile name is still empty. The next init, made while logged
        // in, fills it once the looper runs.
        assertEquals("", FacebookFacade.getMe().name);
        // init when logged in fetches the profile
        FacebookFacade.init("app", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ann Lee", FacebookFacade.getMe().name);

        // With platform not 1, the facade reports logged out and gives no password, and its logout
        // leaves the SDK token in place. finally restores 1.
        FacebookFacade.platform = 0;
        try {
            assertFalse(FacebookFacade.isLoggedIn());
            assertNull(FacebookFacade.getPassword());
            FacebookFacade.logout();
            assertNotNull(AccessToken.getCurrentAccessToken());
        }
        finally {
            FacebookFacade.platform = 1;
        }
    }

    @Test
    public void loginAsksForPublicProfileAndFillsTheSession() {
        FacebookFacade.login();
        // pendingLogin is 1 while the sign-in screen is up.
        assertEquals(1, LoginState.pendingLogin);
        assertEquals(Arrays.asList("public_profile"), answerLogin("tok", "public_profile"));
        assertTrue(FacebookFacade.isLoggedIn());
        assertEquals("tok", FacebookFacade.getPassword());
        final FacebookFriend me = FacebookFacade.getMe();
        assertEquals("7", me.id);
        assertEquals("Ann Lee", me.name);
        assertEquals("Ann", me.firstName);
        // No middle name was sent, so it reads as an empty string, not null.
        assertEquals("", me.middleName);
        assertEquals("Lee", me.lastName);
        assertTrue(FacebookFacade.isSessionReady());

        FacebookFacade.logout();
        FacebookFacade.login();
        final IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled sign-in with no data leaves the facade logged out and the session not ready.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertFalse(FacebookFacade.isLoggedIn());
        assertFalse(FacebookFacade.isSessionReady());
    }

    @Test
    public void logoutClearsSessionFriendsPhotoCacheAndToken() {
        FacebookFacade.login();
        answerLogin("tok", "public_profile");
        friend("42", null);
        // This index entry lets the last assert show that logout empties the photo offsets.
        FacebookManager.putPhotoIndex("42", 0, 5);
        FacebookFacade.logout();
        assertFalse(FacebookFacade.isLoggedIn());
        assertFalse(FacebookFacade.isSessionReady());
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(FacebookFacade.getPassword());
        assertEquals(0, FacebookFacade.getFriendCount());
        assertEquals("", FacebookFacade.getMe().name);
        assertTrue(FacebookManager.offsetTable.isEmpty());
    }

    @Test
    public void pictureIsDownloadedAppendedAndDecodedAtThePictureSize() throws Exception {
        final URL url = new URL(servePicture() + "/pic");
        // setPictureSize(20, 30) sets the decoded size, so the 4x4 PNG comes back as 20 by 30. The
        // first getPicture gives null and starts the download, and the cached bytes must match the
        // served ones.
        FacebookFacade.setPictureSize(20, 30);
        final FacebookFriend friend = friend("42", url);
        assertNull(friend.getPicture());
        awaitPicture("42", true);
        assertArrayEquals(png, FacebookManager.openCachedPhoto("42").readAllBytes());
        final Image picture = friend.getPicture();
        assertEquals(20, picture.getBitmap().getWidth());
        assertEquals(30, picture.getBitmap().getHeight());

        // Both loaders busy: the key waits until preloadPhotos starts loaders; it goes after 42.
        FacebookManager.activeLoaders = 2;
        FacebookManager.cacheFriendPicture("43", url);
        FacebookManager.activeLoaders = 0;
        FacebookManager.preloadPhotos();
        awaitPicture("43", true);
        // 42 was stored at offset 0, so 43, appended after it, starts at png.length.
        assertEquals(png.length, (int) FacebookManager.offsetTable.get("43"));
        assertArrayEquals(png, FacebookManager.openCachedPhoto("43").readAllBytes());
        assertNotNull(friend("43", url).getPicture());
    }

    @Test
    public void failedPictureIsPendingAndLoadsWhenAskedAgain() throws Exception {
        final String base = servePicture();
        final FacebookFriend friend = friend("9", new URL(base + "/missing"));
        assertNull(friend.getPicture());
        awaitPicture("9", false);
        // A failed download is indexed with length 0 and listed as failed. A later getPicture with
        // a working URL must load it.
        assertEquals(0, (int) FacebookManager.lengthTable.get("9"));
        friend.pictureUrl = new URL(base + "/pic");
        assertNull(friend.getPicture());
        awaitPicture("9", true);
        assertNotNull(friend.getPicture());
    }

    @Test
    public void gameRequestShowsTheRequestScreenAndGetsItsAnswer() {
        final FacebookFriend friend = friend("42", null);
        // The message, the data and the friend's id as the only recipient go into the request
        // screen's extras. The request id from the OK answer must reach the Facebook log tag.
        FacebookFacade.sendGameRequest(friend, null, "Join me", "level=3");
        final IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("Join me", screen.intent.getStringExtra(GameRequestDialog.EXTRA_MESSAGE));
        assertEquals("level=3", screen.intent.getStringExtra(GameRequestDialog.EXTRA_DATA));
        assertEquals(Arrays.asList("42"), screen.intent.getStringArrayListExtra(GameRequestDialog.EXTRA_RECIPIENTS));
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GameRequestDialog.EXTRA_REQUEST_ID, "r1")
                .putStringArrayListExtra(GameRequestDialog.EXTRA_RECIPIENTS, new ArrayList<>(Arrays.asList("42"))));
        assertTrue(ShadowLog.getLogsForTag("Facebook").stream().anyMatch(log -> log.msg.contains("request r1")));
    }

    @Test
    public void shareWaitsForPublishPermissionThenSharesOnResume() {
        FacebookFacade.login();
        answerLogin("tok", "public_profile");
        // With only public_profile granted, sharing starts a login asking for publish_actions and
        // posts no event 2. Even once the permission is granted, nothing is posted until the
        // activity resumes.
        FacebookFacade.shareLink("text", "http://localhost/game", "title", "sub", "quote", "http://localhost/i.png", "extra", "place", "#tag");
        assertFalse(eventPosted(2));
        assertEquals(Arrays.asList("publish_actions"), answerLogin("tok2", "public_profile", "publish_actions"));
        assertFalse(eventPosted(2));
        controller.pause().resume();
        assertTrue(eventPosted(2));

        // Already permitted, a second share opens no screen and posts event 2 at once.
        FacebookFacade.shareLink("text", "http://localhost/game", "title", "sub", "quote", "http://localhost/i.png", "extra", "place", "#tag");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(eventPosted(2));
    }
}
