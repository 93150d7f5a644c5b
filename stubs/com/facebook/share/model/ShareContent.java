// Stand-in for the Facebook SDK 4.x (com.facebook.share.model.ShareContent): plain replacement so the project's code runs; not the real SDK.
package com.facebook.share.model;

public abstract class ShareContent {
    ShareContent() {
    }
}
