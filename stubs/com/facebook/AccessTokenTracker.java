// Stand-in for the Facebook SDK 4.x (com.facebook.AccessTokenTracker): plain replacement so the project's code runs; not the real SDK.
package com.facebook;

public abstract class AccessTokenTracker {
}
