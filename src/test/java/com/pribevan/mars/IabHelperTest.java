/*
 * Exercises IabHelper against StandInBillingService, which is registered with Robolectric's shadow
 * application for the billing bind action. Setup registers the service, starts setup and idles the
 * looper so that the setup result is recorded. Every listener appends a string to the shared
 * results list, and each test compares the whole list in order at the end. The purchase tests feed
 * the service's resultCode and resultData back into handleActivityResult, as a finished purchase
 * activity would.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.StandInBillingService;
import com.pribevan.mars.GoogleIAB.util.IabHelper;
import com.pribevan.mars.GoogleIAB.util.IabResult;
import com.pribevan.mars.GoogleIAB.util.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest
{
    /**
     * The intent action IabHelper binds with; Setup matches it together with the vending package.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * Filled in order by every listener, so each assertion checks both the values and their
     * sequence.
     */
    private final List<String> results = new ArrayList<>();

    private IabHelper Setup(IBinder service)
    {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "StandIn"), service);
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), "key");
        helper.startSetup(result -> results.add("setup " + result.getResponse()));
        // The setup listener runs only after the service connection is delivered on the main
        // looper, so the looper must be idled before results is read.
        AppDriver.Idle();
        return helper;
    }

    private void Purchased(IabResult result, Purchase purchase)
    {
        // Records the response code and the developer payload, or "null" when no purchase was
        // returned.
        results.add(result.getResponse() + " " + (purchase == null ? null : purchase.getDeveloperPayload()));
    }

    @Test
    public void SetupFailsWithTheServicesCodeARemoteExceptionOrNoService()
    {
        // A service code of 5 is passed straight through to the setup result.
        Setup(new StandInBillingService(RuntimeEnvironment.getApplication())
        {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type)
            {
                return 5;
            }
        });
        // A RemoteException from the service is reported as -1001.
        Setup(new StandInBillingService(RuntimeEnvironment.getApplication())
        {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException
            {
                throw new RemoteException("gone");
            }
        });
        // With the bind action declared unbindable and no service object, setup reports 3.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BIND);
        Setup(null);
        assertEquals(Arrays.asList("setup 5", "setup -1001", "setup 3"), results);
    }

    @Test
    public void PurchaseResultsAreMappedByResultAndResponseCode()
    {
        StandInBillingService billing = new StandInBillingService(RuntimeEnvironment.getApplication());
        IabHelper helper = Setup(billing);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The request code 10001 passed here must appear on the activity started for the result.
        helper.launchPurchaseFlow(activity, "sku", 10001, this::Purchased, "7");
        ShadowActivity.IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, flow.requestCode);

        // A different request code is not handled; the call returns false and the listener is not
        // called.
        assertFalse(helper.handleActivityResult(10002, billing.resultCode, billing.resultData));
        // Without markNextPaid, the service's own result gives -1005 and no purchase.
        assertTrue(helper.handleActivityResult(10001, billing.resultCode, billing.resultData));
        // RESULT_OK carrying RESPONSE_CODE 6 reports 6.
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6)));
        // A cancel with no data intent reports -1002, and so does purchase data that is not JSON.
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_CANCELED, null));
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "not json").putExtra("INAPP_DATA_SIGNATURE", "s")));
        // markNextPaid makes the next flow succeed, and the payload "8" is read back from the
        // purchase.
        billing.markNextPaid();
        helper.launchPurchaseFlow(activity, "sku", 10001, this::Purchased, "8");
        assertTrue(helper.handleActivityResult(10001, billing.resultCode, billing.resultData));
        assertEquals(Arrays.asList("setup 0", "-1005 null", "6 null", "-1002 null", "-1002 null", "0 8"), results);
    }

    @Test
    public void MultiConsumeResultsRunParallelToACopyOfThePurchases() throws Exception
    {
        StandInBillingService billing = new StandInBillingService(RuntimeEnvironment.getApplication());
        IabHelper helper = Setup(billing);
        List<Purchase> bought = new ArrayList<>();
        // A real purchase is made first so that the middle entry is one the service can consume.
        billing.markNextPaid();
        helper.launchPurchaseFlow(Robolectric.buildActivity(Activity.class).setup().get(), "sku", 10001, (result, purchase) -> bought.add(purchase), "1");
        helper.handleActivityResult(10001, billing.resultCode, billing.resultData);

        // The three entries are an unknown token, the bought purchase and one with no token; their
        // results, 8, 0 and -1007, come back in the same order.
        List<Purchase> purchases = new ArrayList<>(Arrays.asList(new Purchase("inapp", "{\"purchaseToken\":\"unknown\"}", "s"),
                bought.get(0), new Purchase("inapp", "{\"productId\":\"sku\"}", "s")));
        // A copy is kept because the list passed in is cleared straight after the call, yet the
        // listener must still receive all three purchases.
        List<Purchase> expected = new ArrayList<>(purchases);
        helper.consumeAsync(purchases, (consumed, consumeResults) -> {
            assertEquals(expected, consumed);
            for (IabResult result : consumeResults)
                results.add("consume " + result.getResponse());
            // a listener may start the next operation: the async flag is already cleared
            helper.queryInventoryAsync(true, Arrays.asList("sku"), (result, inventory) -> results.add("inventory " + inventory.getAllPurchases().size()));
        });
        purchases.clear();
        // Five entries: setup, three consume results and the inventory count, which is 0 after the
        // purchase was consumed.
        AppDriver.Await("inventory", () -> results.size() == 5);
        assertEquals(Arrays.asList("setup 0", "consume 8", "consume 0", "consume -1007", "inventory 0"), results);
    }
}
