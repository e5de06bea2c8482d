package com.solsatra.facebook;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * A download thread: takes keys and URLs from loadedKeys and loadedUrls until none are left and
 * appends each picture to the photo file, where openCachedPhoto finds it. A failed download goes
 * to pendingKeys and pendingUrls. At the end the queued keys are requested again.
 */
final class PictureLoader implements Runnable
{
    @Override
    public final void run() {
        while (true) {
            final String key;
            final URL url;
            synchronized (FacebookManager.lock) {
                if (FacebookManager.loadedKeys.isEmpty()) {
                    break;
                }
                key = FacebookManager.loadedKeys.remove(0);
                url = FacebookManager.loadedUrls.remove(0);
            }
            try {
                final byte[] bytes = download(url);
                synchronized (FacebookManager.lock) {
                    FacebookManager.photoStream.write(bytes);
                    FacebookManager.photoStream.flush();
                    FacebookManager.putPhotoIndex(key, FacebookManager.photoFileSize, bytes.length);
                    FacebookManager.photoFileSize += bytes.length;
                }
            }
            catch (Exception ex) {
                Log.w("Facebook", "picture " + key + " failed: " + ex);
                synchronized (FacebookManager.lock) {
                    FacebookManager.pendingKeys.add(key);
                    FacebookManager.pendingUrls.add(url);
                }
            }
        }
        synchronized (FacebookManager.lock) {
            --FacebookManager.activeLoaders;
            final ArrayList<String> queued = new ArrayList<String>(FacebookManager.queuedKeys);
            FacebookManager.queuedKeys.clear();
            for (final String key : queued) {
                FacebookManager.requestPictureDownload(key);
            }
        }
    }
    
    private static byte[] download(final URL url) throws Exception {
        final InputStream in = url.openStream();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
