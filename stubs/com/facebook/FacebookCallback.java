package com.facebook;

/**
 * Stand-in for the Facebook SDK (the sign-in service is not rebuilt): the outcome of a screen or a
 * share.
 */
public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
