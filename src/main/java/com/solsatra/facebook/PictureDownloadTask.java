/*
 * Resolves one user's picture URL through fetchPictureUrl while holding no lock, then records it
 * with cacheFriendPicture under FacebookManager.lock. A null URL records nothing.
 */
package com.solsatra.facebook;

import java.net.URL;

/**
 * Looks up the picture URL of one user (network I/O, so it runs on its own thread) and, when one
 * is found, hands it to cacheFriendPicture.
 */
final class PictureDownloadTask implements Runnable
{
    private String id;
    
    PictureDownloadTask(final String id) {
        this.id = id;
    }
    
    @Override
    public final void run() {
        final URL url = FacebookManager.fetchPictureUrl(this.id);
        if (url != null) {
            synchronized (FacebookManager.lock) {
                FacebookManager.cacheFriendPicture(this.id, url);
            }
        }
    }
}
