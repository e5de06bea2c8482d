package com.facebook;

/**
 * Stand-in for the Facebook SDK (the sign-in service is not rebuilt): the error a screen answered.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
