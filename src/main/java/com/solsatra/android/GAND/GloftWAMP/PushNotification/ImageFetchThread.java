/*
 * Performs one image fetch off the caller's thread and reports only through PushImageLoader's
 * shared static fields, which loadImage polls. It builds the URL, resolving the asset host once if
 * the first build yields nothing, sends the request, follows at most one redirect, and then uses
 * the ETag to choose between the bundled raw image, a fresh download saved to ImageCache, or the
 * cached copy. Every path ends with bitmap set or loadFailed true.
 */
package com.solsatra.android.GAND.GloftWAMP.PushNotification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Thread used to download the push notification image
 * */
final class ImageFetchThread extends Thread {

	private Context context;

	ImageFetchThread(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		PushImageLoader.imageUrl = PushImageLoader.buildImageUrl(context);
		// No usable URL yet: resolve the asset host and build it again.
		if (PushImageLoader.imageUrl == null || PushImageLoader.imageUrl.isEmpty()) {
			PushImageLoader.resolveAssetHost(context);
			PushImageLoader.imageUrl = PushImageLoader.buildImageUrl(context);
		}

		if (PushImageLoader.imageUrl == null || PushImageLoader.imageUrl.isEmpty()) {
			PushImageLoader.loadFailed = Boolean.valueOf(true);
			return;
		}

		HttpURLConnection connection = null;
		try {
			URL url = new URL(PushImageLoader.imageUrl);
			connection = (HttpURLConnection) url.openConnection();
			// A read stalled past 5000 ms throws, and the outer catch turns that into loadFailed.
			connection.setReadTimeout(5000);
			connection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
			connection.addRequestProperty("User-Agent", "Mozilla");
			connection.addRequestProperty("Referer", "google.com");
			
			// getResponseCode sends the request; codes other than 200 and the three redirects
			// still fall through to the ETag check.
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM
						|| responseCode == HttpURLConnection.HTTP_SEE_OTHER) {

					// The new connection is not checked for a further redirect; it connects when
					// its ETag header is read.
					String location = connection.getHeaderField("Location");
					URL newUrl = new URL(location);
					connection.disconnect();
					connection = (HttpURLConnection) newUrl.openConnection();
				}
			}

			String newETag = connection.getHeaderField("ETag");
			String currentETag = ImageCache.getSavedETag(context, PushConfig.imageName);
			if (newETag == null || newETag.isEmpty()) {
				PushImageLoader.loadLocalBitmap(context);
			} else if (!newETag.equals(currentETag)) {
				// the image changed on the server: download and cache it
				try {
					Bitmap bmp = BitmapFactory.decodeStream(connection.getInputStream());

					// ETag and cache bookkeeping are written only after a successful save, so a
					// failed save keeps the old ETag and the next run downloads again; the decoded
					// bitmap is used either way.
					if (ImageCache.saveBitmap(context, bmp, PushConfig.imageName) != null) {
						ImageCache.saveETag(context, PushConfig.imageName, newETag);
						ImageCache.cleanCache(context);
						ImageCache.putTimestamp(PushConfig.imageName, Long.valueOf(System.currentTimeMillis()));
						ImageCache.saveCacheInfo(context);
					}
					PushImageLoader.bitmap = bmp;
				} catch (IOException ex) {
				}
			} else {
				PushImageLoader.bitmap = ImageCache.loadBitmap(context, PushConfig.imageName);
			}
			// Nothing decoded, read or cached: loadImage stops waiting at once.
			if (PushImageLoader.bitmap == null) {
				PushImageLoader.loadFailed = Boolean.valueOf(true);
			}
		} catch (Exception ex) {
			PushImageLoader.loadFailed = Boolean.valueOf(true);
			PushImageLoader.bitmap = null;
		} finally {
			// disconnecting also closes the image stream
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
