// Stand-in for the Play Store billing service behind IInAppBillingService (v3, "inapp"): answers unpaid (purchase flows come back cancelled) unless a test's own call marks the next purchase paid; not the real service.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StandInBillingService extends IInAppBillingService.Stub {
    private final Context context;
    // purchaseToken -> {sku, purchase json, signature}; owned until consumed
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private boolean payNext = false;
    private int nextOrder = 1;

    // The result of the last buy intent, which the host hands back to the buying activity's onActivityResult
    public int resultCode;
    public Intent resultData;

    public StandInBillingService(Context context) {
        this.context = context;
    }

    // The host's (a test's) call: the next purchase flow comes back paid
    public synchronized void markNextPaid() {
        payNext = true;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
        // The Play billing service also supports "subs"; here only API version 3 with "inapp"
        // gives 0, and everything else gives 3.
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                // Real SKU details also carry price and description; here each entry has only
                // productId, type and a title equal to the sku.
                details.add(new JSONObject().put("productId", sku).put("type", type).put("title", sku).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle answer = Response(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        Bundle answer = Response(0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
        resultData = new Intent();
        // The Play service answers 7 for a sku that is still owned; here a paid flow always adds a
        // new token, even for an owned sku.
        if (!payNext) {
            resultCode = Activity.RESULT_CANCELED;
            resultData.putExtra("RESPONSE_CODE", 1);
            return answer;
        }
        payNext = false;
        String token = UUID.randomUUID().toString();
        String json;
        try {
            json = new JSONObject().put("orderId", "GPA.stand-in." + nextOrder++).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String signature = Sign(json);
        owned.put(token, new String[]{sku, json, signature});
        resultCode = Activity.RESULT_OK;
        resultData.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
        // Unlike the Play service, type and continuationToken are ignored, so every owned purchase
        // comes back in one page.
        for (String[] purchase : owned.values()) {
            skus.add(purchase[0]);
            data.add(purchase[1]);
            signatures.add(purchase[2]);
        }
        Bundle answer = Response(0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    private static Bundle Response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    // Not an RSA signature: a digest of the purchase data (nothing on the client checks it)
    private static String Sign(String json) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
