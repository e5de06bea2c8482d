/*
 * Works through the shared download queues. Each pass removes one key and its URL under
 * FacebookManager.lock, downloads outside the lock, then appends the bytes to photoStream and
 * indexes them by offset and length. downloadKeys and downloadUrls are removed from index 0 in
 * pairs, so they must stay the same length and order. When the queue is empty the worker
 * decrements activeLoaders and requests every key in queuedKeys again.
 */
package com.solsatra.facebook;

import android.util.Log;

import com.solsatra.android.wrapper.AndroidWrapper;

import java.net.URL;
import java.util.ArrayList;

/**
 * A download thread: takes keys and URLs from downloadKeys and downloadUrls until none are left
 * and appends each picture to the photo file, where openCachedPhoto finds it. A failed download
 * goes to failedKeys and failedUrls. At the end the queued keys are requested again.
 */
final class PictureLoader implements Runnable
{
    @Override
    public final void run() {
        while (true) {
            final String key;
            final URL url;
            synchronized (FacebookManager.lock) {
                if (FacebookManager.downloadKeys.isEmpty()) {
                    break;
                }
                key = FacebookManager.downloadKeys.remove(0);
                url = FacebookManager.downloadUrls.remove(0);
            }
            try {
                // The network read runs without the lock, so other threads can queue keys
                // meanwhile.
                final byte[] bytes = AndroidWrapper.readAll(url.openStream());
                synchronized (FacebookManager.lock) {
                    FacebookManager.photoStream.write(bytes);
                    FacebookManager.photoStream.flush();
                    // The offset is the file size before this write; e.g. with 1000 bytes stored,
                    // a 300-byte picture is indexed at 1000 and the size becomes 1300.
                    FacebookManager.putPhotoIndex(key, FacebookManager.photoFileSize, bytes.length);
                    FacebookManager.photoFileSize += bytes.length;
                }
            }
            catch (Exception ex) {
                Log.w("Facebook", "picture " + key + " failed: " + ex);
                synchronized (FacebookManager.lock) {
                    FacebookManager.failedKeys.add(key);
                    // The URL is kept with its key so the pair lines up in failedKeys and
                    // failedUrls.
                    FacebookManager.failedUrls.add(url);
                }
            }
        }
        synchronized (FacebookManager.lock) {
            // Decremented before the requests below, so activeLoaders no longer counts this worker
            // when they run.
            --FacebookManager.activeLoaders;
            // Iterating a copy means the loop is unaffected by any change requestPictureDownload
            // makes to queuedKeys.
            final ArrayList<String> queued = new ArrayList<String>(FacebookManager.queuedKeys);
            FacebookManager.queuedKeys.clear();
            for (final String key : queued) {
                FacebookManager.requestPictureDownload(key);
            }
        }
    }
}
