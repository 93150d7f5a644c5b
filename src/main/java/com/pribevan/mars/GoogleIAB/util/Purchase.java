/*
 * Parses one purchase record from its JSON text and keeps the raw text and signature alongside the
 * SKU, developer payload and token taken from it.
 */
package com.pribevan.mars.GoogleIAB.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String _itemType;
    private final String _sku;
    private final String _developerPayload;
    private final String _token;
    private final String _originalJson;
    private final String _signature;

    /**
     * @throws IllegalArgumentException if jsonPurchaseInfo is not a JSON object
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) {
        _itemType = itemType;
        _originalJson = jsonPurchaseInfo;
        _signature = signature;

        JSONObject o;
        try {
            o = new JSONObject(jsonPurchaseInfo);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad purchase json: " + jsonPurchaseInfo, e);
        }
        // optString gives an empty string for a missing field, so getSku and getDeveloperPayload
        // never return null.
        _sku = o.optString("productId");
        _developerPayload = o.optString("developerPayload");
        // The token is read from the token field, falling back to purchaseToken, and is empty if
        // neither exists. An empty token makes IabHelper's consume fail with -1007 without calling
        // the service.
        _token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getSku() {
        return _sku;
    }

    public String getDeveloperPayload() {
        return _developerPayload;
    }

    public String getToken() {
        return _token;
    }

    public String getOriginalJson() {
        return _originalJson;
    }

    public String getSignature() {
        return _signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + _itemType + "):" + _originalJson;
    }
}
