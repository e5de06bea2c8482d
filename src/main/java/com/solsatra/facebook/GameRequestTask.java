/*
 * Carries a game request's arguments so that FacebookFacade can post the request to the UI thread.
 * When run, it forwards them to FacebookManager only if the facade's platform is 1 at that moment.
 */
package com.solsatra.facebook;

final class GameRequestTask implements Runnable
{
    private FacebookFriend recipient;
    private FacebookFriend[] recipients;
    private String message;
    private String data;
    
    GameRequestTask(final FacebookFriend recipient, final FacebookFriend[] recipients, final String message, final String data) {
        this.recipient = recipient;
        this.recipients = recipients;
        this.message = message;
        this.data = data;
    }
    
    @Override
    public final void run() {
        if (FacebookFacade.platform == 1) {
            FacebookManager.sendGameRequest(this.recipient, this.recipients, this.message, this.data);
        }
    }
}
