/*
 * Wraps the in-app billing v3 service for in-app items. startSetup binds the service and reports
 * billing support through a listener, and every later call goes through the bound _service. A
 * purchase starts with launchPurchaseFlow, which opens the store's buy screen. The caller must
 * pass the activity result to handleActivityResult, which parses it into a Purchase and calls the
 * listener saved earlier. Inventory queries and consumes run on a new thread, guarded by one
 * shared async flag so that a second one throws while another runs, and they post their listener
 * calls to the main thread. dispose unbinds the service and makes posted listener calls be
 * skipped.
 */
package com.pribevan.mars.GoogleIAB.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing v3 helper: binds the Play Store billing service and runs setup, purchase, inventory and consume on it.
 * Purchases are not checked here: the server verifies them (Mars cmd 11).
 */
public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /**
     * API_VERSION is passed on every service call, and 0 is compared against the service's
     * answers. The negative codes are produced only inside this class, for failures it detects
     * itself, such as a RemoteException, a malformed bundle, a user cancel or a missing token.
     */
    private static final int API_VERSION = 3;
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_MISSING_TOKEN = -1007;

    /**
     * These are the keys of the request and reply bundles. ITEM_TYPE_INAPP is the only item type
     * this helper queries, buys or parses.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * dispose sets _context to null, and that is how a second dispose skips unbindService.
     */
    private Context _context;
    private final String _packageName;
    /**
     * This handler on the main looper is used by postToMain, so listener calls made from worker
     * threads run on the UI thread.
     */
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when the service connects and cleared on disconnect or dispose. Every billing call
     * dereferences it, so those calls must come after a successful setup.
     */
    private IInAppBillingService _service;
    private ServiceConnection _serviceConn;
    /**
     * Checked by a late onServiceConnected and by every listener call already posted to the main
     * thread.
     */
    private boolean _disposed = false;
    /**
     * These two fields are read and written only under the object lock, in flagStartAsync and
     * flagEndAsync. _asyncOperation names the running operation for the exception message.
     */
    private boolean _asyncInProgress = false;
    private String _asyncOperation = "";
    /**
     * These remember the last launchPurchaseFlow call so handleActivityResult can match its result
     * and report it. A new purchase overwrites both.
     */
    private int _requestCode;
    private OnIabPurchaseFinishedListener _purchaseListener;

    // base64PublicKey is checked by the server (Mars cmd 13), not here
    public IabHelper(Context ctx, String base64PublicKey) {
        _context = ctx;
        _packageName = ctx.getPackageName();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // bindService only starts the binding, so the support check and the listener call happen
        // in this callback once the service is bound.
        _serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (_disposed)
                    return;
                _service = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // A non-zero answer is passed to the listener as the result code with a
                    // generic error message; for example, 3 becomes IabResult(3, "Error
                    // checking..."). _service stays set either way.
                    int response = _service.isBillingSupported(API_VERSION, _packageName, ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                // The listener is called directly, not through postToMain, so the _disposed check
                // above is its only guard.
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the interface is dropped. _serviceConn stays, so dispose can still unbind.
                _service = null;
            }
        };
        // The explicit package limits the binding to the store app's billing service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!_context.bindService(serviceIntent, _serviceConn, Context.BIND_AUTO_CREATE)) {
            // On a failed bind the connection is forgotten so that dispose won't unbind it. The
            // listener is then told with code 3 synchronously, before startSetup returns.
            _serviceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        // The service is unbound only if a bind was made and not already undone. Clearing _context
        // and _serviceConn below turns a second dispose into a reset of the fields alone.
        if (_serviceConn != null && _context != null)
            _context.unbindService(_serviceConn);
        // Posted listener calls read this flag on the main thread and are dropped once it is set.
        _disposed = true;
        _context = null;
        _serviceConn = null;
        _service = null;
        _purchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Both are saved before the service call so handleActivityResult can match the request
        // code later. Errors in this method report through the listener argument directly.
        _requestCode = requestCode;
        _purchaseListener = listener;
        IabResult result;
        try {
            Bundle buyIntentBundle = _service.getBuyIntent(API_VERSION, _packageName, sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // On success the method returns without calling the listener, because the buy
                // screen reports through the activity result, which the caller forwards to
                // handleActivityResult. The empty Intent and zero flags add no fill-in data.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Every failure path reaches here with a null Purchase, synchronously on the caller's
        // thread.
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Returns false, leaving the result to the caller, when the request code isn't the one from
     * the last launchPurchaseFlow. Otherwise it takes the result and returns true, even if no
     * listener remains.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != _requestCode)
            return false;

        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A missing response code counts as OK, through getResponseCode.
            int responseCode = getResponseCode(data.getExtras());
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            // Both the activity result and the billing code must be OK to produce a Purchase. For
            // example, RESULT_OK with response 4 yields IabResult(4, "Problem purchasing item."),
            // and RESULT_CANCELED yields -1005 whatever the response code is.
            if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
                try {
                    // A missing data or signature string goes through the same catch as
                    // unparseable JSON, so both give -1002 with the exception message appended.
                    if (purchaseData == null || dataSignature == null)
                        throw new IllegalArgumentException("IAB returned null purchaseData or dataSignature");
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (IllegalArgumentException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data: " + e.getMessage());
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(responseCode, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        // After dispose the listener is null; the result is then dropped but still counted as
        // handled.
        if (_purchaseListener != null)
            _purchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * flagStartAsync runs on the caller's thread before the worker starts, so a query or consume
     * started while another is in progress throws IllegalStateException there and no thread is
     * started.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                // Owned purchases are always queried. SKU details are queried only when asked for,
                // when a non-empty list is given and when the purchase query succeeded. Details
                // aren't added to the Inventory; only the result of that query is kept.
                IabResult result = queryPurchases(inventory);
                if (result.isSuccess() && querySkuDetails && moreSkus != null && !moreSkus.isEmpty())
                    result = querySkuDetails(moreSkus);
                // The listener gets the inventory even on failure, holding whatever pages were
                // read before the error.
                flagEndAsync();
                final IabResult finalResult = result;
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * This shortcut sets querySkuDetails to true but passes no SKUs, so only owned purchases are
     * queried.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, null, listener);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        // The purchase is wrapped in a one-item list so the shared worker can report
        // purchases.get(0) and results.get(0) to the single listener.
        List<Purchase> purchases = new ArrayList<Purchase>();
        purchases.add(purchase);
        consumeAsyncInternal(purchases, listener, null);
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        // The list is copied, so later changes made by the caller don't reach the worker thread or
        // the list handed back to the listener.
        consumeAsyncInternal(new ArrayList<Purchase>(purchases), null, listener);
    }

    private void consumeAsyncInternal(final List<Purchase> purchases, final OnConsumeFinishedListener singleListener,
                                      final OnConsumeMultiFinishedListener multiListener) {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<IabResult>();
                // Purchases are consumed one at a time, in order, and a failure doesn't stop the
                // rest, so results line up index by index with purchases.
                for (Purchase purchase : purchases)
                    results.add(consume(purchase));
                flagEndAsync();
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Each consumeAsync overload passes only one of the two listeners; the
                        // other is null.
                        if (singleListener != null)
                            singleListener.onConsumeFinished(purchases.get(0), results.get(0));
                        if (multiListener != null)
                            multiListener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        }).start();
    }

    private IabResult consume(Purchase purchase) {
        // A purchase without a token fails with -1007 and no service call is made. The token comes
        // from the token field of the purchase JSON, or from purchaseToken.
        String token = purchase.getToken();
        if (token == null || token.equals(""))
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        try {
            // A non-zero answer is returned as the result code with an "Error consuming sku"
            // message.
            int response = _service.consumePurchase(API_VERSION, _packageName, token);
            return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    /**
     * Pages through owned items. Each getPurchases call may return a continuation token, which is
     * sent back to get the next page, and the loop stops when the token is missing or empty.
     * Purchases from earlier pages stay in the inventory if a later page fails.
     */
    private IabResult queryPurchases(Inventory inventory) {
        String continueToken = null;
        try {
            do {
                Bundle ownedItems = _service.getPurchases(API_VERSION, _packageName, ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCode(ownedItems);
                if (response != BILLING_RESPONSE_RESULT_OK)
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                if (purchaseDataList == null || signatureList == null)
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
                for (int i = 0; i < purchaseDataList.size(); ++i)
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
                continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
            } while (continueToken != null && !continueToken.equals(""));
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (IllegalArgumentException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private IabResult querySkuDetails(List<String> skus) {
        Bundle querySkus = new Bundle();
        // putStringArrayList takes an ArrayList, so the list is copied into one.
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
        try {
            Bundle skuDetails = _service.getSkuDetails(API_VERSION, _packageName, ITEM_TYPE_INAPP, querySkus);
            int response = getResponseCode(skuDetails);
            if (response != BILLING_RESPONSE_RESULT_OK)
                return new IabResult(response, "Error refreshing inventory (querying prices of items).");
            // Only the presence of the detail list is checked; its contents are neither parsed nor
            // stored.
            if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST))
                return new IabResult(IABHELPER_BAD_RESPONSE, "getSkuDetails() returned a bundle with neither an error nor a detail list.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying sku details.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    // The service answers the code as an Integer (some versions a Long); no code means OK
    private static int getResponseCode(Bundle bundle) {
        // A null bundle is treated like a missing key. intValue handles both Integer and Long
        // answers; for example, 6L gives 6.
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
    }

    // Listeners run on the main thread, after the async flag is cleared (a listener may start the next operation)
    private void postToMain(final Runnable listenerCall) {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the call runs on the main thread, so a dispose between
                // posting and running drops the call.
                if (!_disposed)
                    listenerCall.run();
            }
        });
    }

    /**
     * The method is synchronized so the check and the set happen together across the caller and
     * worker threads. A second start throws, naming both operations.
     */
    private synchronized void flagStartAsync(String operation) {
        if (_asyncInProgress)
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + _asyncOperation + ") is in progress.");
        _asyncOperation = operation;
        _asyncInProgress = true;
    }

    private synchronized void flagEndAsync() {
        _asyncOperation = "";
        _asyncInProgress = false;
    }
}
