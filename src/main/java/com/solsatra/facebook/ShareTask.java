/*
 * Captures the nine shareLink arguments so that FacebookFacade.shareLink can run them on the UI
 * thread. run checks the facade's platform only when it executes. It then passes every field, in
 * the same order, to FacebookManager.shareLink, which may start a publish login or share directly.
 */
package com.solsatra.facebook;

final class ShareTask implements Runnable
{
    private String text;
    private String link;
    private String title;
    private String subtitle;
    private String quote;
    private String imageUrl;
    private String extra;
    private String placeId;
    private String hashtag;
    
    ShareTask(final String text, final String link, final String title, final String subtitle, final String quote, final String imageUrl, final String extra, final String placeId, final String hashtag) {
        this.text = text;
        this.link = link;
        this.title = title;
        this.subtitle = subtitle;
        this.quote = quote;
        this.imageUrl = imageUrl;
        this.extra = extra;
        this.placeId = placeId;
        this.hashtag = hashtag;
    }
    
    @Override
    public final void run() {
        if (FacebookFacade.platform == 1) {
            FacebookManager.shareLink(this.text, this.link, this.title, this.subtitle, this.quote, this.imageUrl, this.extra, this.placeId, this.hashtag);
        }
    }
}
