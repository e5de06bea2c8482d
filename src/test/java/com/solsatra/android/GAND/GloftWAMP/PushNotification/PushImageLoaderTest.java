/*
 * Robolectric tests for push-notification image loading and its on-disk cache. One test runs a
 * local HTTPS server with a throwaway certificate and points the loader at it through the
 * "iris_service" preference, then checks the download, the ETag cache and the fallback to the
 * bundled image. Others check that loading fails at once with no host and that cleanCache removes
 * only entries past an age limit. Tests that change PushConfig statics restore them in finally
 * blocks.
 */
package com.solsatra.android.GAND.GloftWAMP.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushImageLoaderTest {

	/**
	 * Held as a long so that System.currentTimeMillis() - 8 * DAY stays in long arithmetic.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	/** What the test server answers next: its ETag (null for none) and body. */
	private volatile String etag;
	private volatile byte[] body;
	/**
	 * Volatile because the server's handler thread writes requestedPath and reads etag and body
	 * while the test thread sets them.
	 */
	private volatile String requestedPath;

	@Test
	public void loadLocalBitmapLoadsTheRawImage() {
		assertTrue(PushImageLoader.loadLocalBitmap(context));
		// The bundled image is 64 pixels wide; the download test relies on that width to tell the
		// fallback from a downloaded image.
		assertEquals(64, PushImageLoader.getBitmap().getWidth());

		String imageName = PushConfig.imageName;
		PushConfig.imageName = "no_such_image";
		try {
			// A name with no matching image makes loadLocalBitmap return false.
			assertFalse(PushImageLoader.loadLocalBitmap(context));
		} finally {
			PushConfig.imageName = imageName;
		}
	}

	@Test
	public void loadImageDownloadsAndCachesByETag() throws Exception {
		char[] password = "secret".toCharArray();
		File keys = new File(temp.getRoot(), "keys.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keyalg", "RSA", "-alias", "server", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret",
				"-keypass", "secret").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys)) {
			store.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, password);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store serves as the trust store, so the client side trusts exactly this
		// self-signed certificate.
		tmf.init(store);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		// Port 0 lets the OS choose a free port, which is read back later with
		// getAddress().getPort().
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			// Records the path, sends an ETag header only while etag is set, and always answers
			// 200 with the current body.
			requestedPath = exchange.getRequestURI().getPath();
			if (etag != null) {
				exchange.getResponseHeaders().set("ETag", etag);
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		// HttpsURLConnection connections opened after this use the test context; the old factory
		// is restored in finally so other tests are unaffected.
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		try {
			// The loader takes its host from this preference; commit writes it synchronously
			// before loadImage reads it.
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString("iris_service", "127.0.0.1:" + server.getAddress().getPort()).commit();

			// a new ETag: the image is downloaded and cached with its ETag
			etag = "\"v1\"";
			body = png(5, 3);
			assertTrue(PushImageLoader.loadImage(context));
			// The loader requests /assets/<clientId>/<imageName> from that host.
			assertEquals("/assets/" + PushConfig.clientId + "/" + PushConfig.imageName, requestedPath);
			assertEquals(5, PushImageLoader.getBitmap().getWidth());
			assertEquals("\"v1\"", ImageCache.getSavedETag(context, PushConfig.imageName));
			assertEquals(5, ImageCache.loadBitmap(context, PushConfig.imageName).getWidth());

			// the same ETag: the cached image is read, not the new body
			body = png(7, 2);
			assertTrue(PushImageLoader.loadImage(context));
			// The server now sends a 7x2 image under the same ETag, so width 5 shows the cached
			// copy was used.
			assertEquals(5, PushImageLoader.getBitmap().getWidth());

			// no ETag: the raw image
			etag = null;
			assertTrue(PushImageLoader.loadImage(context));
			// Without an ETag header the result is the bundled 64-pixel image rather than the
			// served body.
			assertEquals(64, PushImageLoader.getBitmap().getWidth());
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
			// stop(0) shuts the server down without waiting for open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void loadImageWithNoHostFailsAtOnce() {
		// No "iris_service" and no client id: no host can be resolved, and nothing is looked up.
		String clientId = PushConfig.clientId;
		PushConfig.clientId = "";
		try {
			long start = System.currentTimeMillis();
			assertFalse(PushImageLoader.loadImage(context));
			// Finishing in well under five seconds shows the loader fails without waiting on a
			// network lookup.
			assertTrue(System.currentTimeMillis() - start < 5000);
		} finally {
			PushConfig.clientId = clientId;
		}
	}

	@Test
	public void cleanCacheDeletesOnlyOldImages() {
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		File old = ImageCache.saveBitmap(context, bitmap, "old");
		File recent = ImageCache.saveBitmap(context, bitmap, "recent");
		ImageCache.saveETag(context, "old", "\"v1\"");
		// Both the file time and the recorded timestamp of old are eight days back and recent is
		// six days back, so the age limit lies between the two.
		assertTrue(old.setLastModified(System.currentTimeMillis() - 8 * DAY));
		ImageCache.putTimestamp("old", Long.valueOf(System.currentTimeMillis() - 8 * DAY));
		ImageCache.putTimestamp("recent", Long.valueOf(System.currentTimeMillis() - 6 * DAY));
		ImageCache.saveCacheInfo(context);

		ImageCache.cleanCache(context);
		assertFalse(old.exists());
		// Removing an old image also removes its saved ETag.
		assertEquals(null, ImageCache.getSavedETag(context, "old"));
		assertTrue(recent.exists());
	}

	@Test
	public void aFreshImageStaysCachedAndAVanishedOneHasNoETag() {
		// a new download replaces an entry older than the age limit, in ImageFetchThread's order
		ImageCache.putTimestamp("push", Long.valueOf(System.currentTimeMillis() - 8 * DAY));
		ImageCache.saveCacheInfo(context);
		// The entry was recorded eight days old, yet cleanCache below keeps the file, so saving
		// the bitmap must count as a fresh entry.
		File file = ImageCache.saveBitmap(context, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "push");
		ImageCache.saveETag(context, "push", "\"c3\"");
		ImageCache.cleanCache(context);
		assertTrue(file.exists());
		assertEquals("\"c3\"", ImageCache.getSavedETag(context, "push"));

		// the cache folder was emptied: no ETag, so the image is downloaded again
		assertTrue(file.delete());
		// getSavedETag returns null once the image file is gone, even though saveETag stored a
		// value for it.
		assertEquals(null, ImageCache.getSavedETag(context, "push"));
	}

	/**
	 * Encodes a blank ARGB bitmap as PNG at quality 100, giving the loader a real image of the
	 * given size.
	 */
	private static byte[] png(final int width, final int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
