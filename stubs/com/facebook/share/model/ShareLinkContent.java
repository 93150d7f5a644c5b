// Stand-in for the Facebook SDK 4.x (com.facebook.share.model.ShareLinkContent): plain replacement so the project's code runs; not the real SDK.
package com.facebook.share.model;

import android.net.Uri;

/**
 * The four values are kept but never exposed. The SDK class offers getContentTitle, getContentUrl,
 * getImageUrl and getContentDescription.
 */
public final class ShareLinkContent extends ShareContent {
    private final String contentTitle;
    private final Uri contentUrl;
    private final Uri imageUrl;
    private final String contentDescription;

    private ShareLinkContent(Builder builder) {
        contentTitle = builder.contentTitle;
        contentUrl = builder.contentUrl;
        imageUrl = builder.imageUrl;
        contentDescription = builder.contentDescription;
    }

    public static class Builder {
        private String contentTitle;
        private Uri contentUrl;
        private Uri imageUrl;
        private String contentDescription;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
