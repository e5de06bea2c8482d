package com.facebook.share;

/**
 * Stand-in for the Facebook SDK (the sign-in service is not rebuilt): the outcome of a share.
 */
public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
