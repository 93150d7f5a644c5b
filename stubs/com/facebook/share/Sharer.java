// Stand-in for the Facebook SDK 4.x (com.facebook.share.Sharer): plain replacement so the project's code runs; not the real SDK.
package com.facebook.share;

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
