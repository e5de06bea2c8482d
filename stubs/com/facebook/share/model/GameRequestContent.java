package com.facebook.share.model;

import java.util.List;

/**
 * Stand-in for the Facebook SDK (the sign-in service is not rebuilt): a game request's message,
 * data and recipients (null for none).
 */
public final class GameRequestContent {
    private String message;
    private String data;
    private List<String> recipients;

    private GameRequestContent() {
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static final class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setMessage(String message) {
            content.message = message;
            return this;
        }

        public Builder setData(String data) {
            content.data = data;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            content.recipients = recipients;
            return this;
        }

        public GameRequestContent build() {
            // Unlike the SDK, which builds a new object on each call, this returns the builder's
            // one instance, so later setters still change it.
            return content;
        }
    }
}
