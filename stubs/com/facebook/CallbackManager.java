package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * Stand-in for the Facebook SDK (the sign-in service is not rebuilt): hands the answers of the
 * screens the SDK started (sign-in, requests) to the callback registered for their request code.
 */
public final class CallbackManager {
    /** An answer carrying this extra (the error text) goes to onError. */
    public static final String EXTRA_ERROR = "com.facebook.error";

    private final HashMap<Integer, Answer<?>> answers = new HashMap<>();

    /**
     * Turns a screen's answer into a call of its callback: an error extra gives onError,
     * RESULT_OK gives onSuccess with what read makes of the data, anything else onCancel.
     */
    public abstract static class Answer<T> {
        private final FacebookCallback<T> callback;

        protected Answer(FacebookCallback<T> callback) {
            this.callback = callback;
        }

        protected abstract T read(Intent data);

        void deliver(int resultCode, Intent data) {
            if (data != null && data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(read(data));
            } else {
                callback.onCancel();
            }
        }
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Answers to requestCode go to answer from now on, in place of an earlier one. */
    public void register(int requestCode, Answer<?> answer) {
        answers.put(requestCode, answer);
    }

    /** False when no callback is registered for requestCode. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Answer<?> answer = answers.get(requestCode);
        if (answer == null) {
            return false;
        }
        answer.deliver(resultCode, data);
        return true;
    }
}
