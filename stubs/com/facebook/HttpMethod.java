// Stand-in for the Facebook SDK 4.x (com.facebook.HttpMethod): plain replacement so the project's code runs; not the real SDK.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
