/*
 * Drives in-app billing end to end against StandInServer and StandInBillingService: Google
 * purchases from init through the proxy activity to order fulfilment and consumption,
 * multi-character orders and order lists, and the web billing frame with its page, links and file
 * chooser. Each test logs in on a freshly started app, then checks the ordered callback records in
 * Calls together with the server's account orders, the purchases the billing service still holds,
 * and the events handed to the tracking and Facebook loggers. FinishPurchaseFlow bridges the
 * purchase path: the app only starts GoogleIABProxyActivity, so the test builds that activity and
 * hands it the billing service's result.
 */
package com.pribevan.mars;

import static com.pribevan.mars.AppDriver.Await;
import static com.pribevan.mars.AppDriver.AwaitCall;
import static com.pribevan.mars.AppDriver.AwaitFrame;
import static com.pribevan.mars.AppDriver.Billing;
import static com.pribevan.mars.AppDriver.Calls;
import static com.pribevan.mars.AppDriver.View;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.appevents.AppEventsLogger;
import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.GoogleIAB.GoogleIABProxyActivity;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.standin.StandInServer;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.UJFileChooserActivity;
import com.pribevan.mars.view.frame.UJWebBillingFrameView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import it.partytrack.sdk.Track;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
    /**
     * InitGoogleIAB succeeds with this key in these tests, while the empty key in the refusal test
     * is rejected.
     */
    private static final String KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA";
    /**
     * The product the assertions expect for purchases made with DoPurchase("1").
     */
    private static final String GOLD60 = "com.pribevan.mars.gold60";
    /**
     * The one content uri every file chooser answer returns, so the tests can compare what the
     * page received.
     */
    private static final Uri PHOTO = Uri.parse("content://media/external/images/1");

    /**
     * Unlike AppDriver.Login, this also starts the app and clears Calls after the login, so each
     * test's list begins with its own callbacks.
     */
    private static StandInServer.Account Login() throws Exception
    {
        AppDriver.Start();
        LoginMgr.Instance().LoginByOneClickV2();
        AwaitCall("doMsgProcessDelegateSuccess");
        Calls.clear();
        return StandInServer.Instance().accountsByPid.get(LoginMgr.Instance().GetPlayerID());
    }

    // What the Play Store still holds from before the app started: a paid purchase for the given developer payload
    private static void OwnedPurchase(String sku, String payload)
    {
        // Makes the next buy come back paid, so getBuyIntent leaves an owned purchase carrying
        // this payload behind.
        Billing.markNextPaid();
        Billing.getBuyIntent(3, AppDriver.Activity.getPackageName(), sku, "inapp", payload);
    }

    private static List<String> Owned()
    {
        // A null continuation token asks for the first page of owned in-app purchases, returned as
        // purchase-data strings.
        return Billing.getPurchases(3, AppDriver.Activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    // Hands the stand-in's answer to the purchase flow back to the GoogleIABProxyActivity the app started
    private static Intent FinishPurchaseFlow() throws Exception
    {
        // peek leaves the intent in place, so the following getNextStartedActivity can take it.
        Await("proxy activity", () -> shadowOf(AppDriver.Activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(AppDriver.Activity).getNextStartedActivity();
        GoogleIABProxyActivity proxy = Robolectric.buildActivity(GoogleIABProxyActivity.class, started).setup().get();
        // The proxy must itself start the purchase action before a result can be handed back to
        // it.
        assertEquals("com.android.vending.billing.PURCHASE", shadowOf(proxy).getNextStartedActivity().getAction());
        Intent result = Billing.resultData;
        // Request code 10001 with the result code and data the billing service prepared for this
        // buy; the proxy must finish afterwards.
        proxy.onActivityResult(10001, Billing.resultCode, result);
        assertTrue(proxy.isFinishing());
        // Returned so a test can replay the same result later.
        return result;
    }

    private static long Count(String prefix)
    {
        // Counts the records that start with the prefix, for callbacks expected more than once.
        return Calls.stream().filter(c -> c.startsWith(prefix)).count();
    }

    @Test
    public void InitGoogleIABConsumesOwnedPurchasesOfOpenOrders() throws Exception
    {
        StandInServer.Account account = Login();
        // Without init, DoPurchase still creates the server order; its ujOrderId becomes the
        // payload of a purchase the store already holds.
        GooglePlatform.DoPurchase("1");
        Await("order", () -> account.orders.size() == 1);
        OwnedPurchase(GOLD60, account.orders.get(0).ujOrderId);

        // Init finds the owned purchase whose payload matches an open order, reports it, fulfils
        // the order and consumes the purchase.
        GooglePlatform.InitGoogleIAB(KEY);
        AwaitCall("doEventPurchaseSucceeded");
        assertEquals(Arrays.asList("doEventInitSucceeded [1]", "doEventPurchaseSucceeded [1]"), Calls);
        assertTrue(account.orders.get(0).fulfilled);
        assertTrue(Owned().isEmpty());
    }

    @Test
    public void InitGoogleIABReportsAKeyTheServerRefusesAndMissingBilling() throws Exception
    {
        Login();
        // With an empty key, init is reported first, then the key mismatch, and the plugin stays
        // uninitialised.
        GooglePlatform.InitGoogleIAB("");
        AwaitCall("doEventRSAKeyNotMatch");
        assertEquals(Arrays.asList("doEventInitSucceeded [1]", "doEventRSAKeyNotMatch [0]"), Calls);
        assertFalse(GoogleIABPlugin.Instance().IsInited());

        Calls.clear();
        // From here the billing action cannot be bound, which the app reports as a missing Google
        // account followed by a failed init.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        GooglePlatform.InitGoogleIAB(KEY);
        // No AwaitCall: both records must already be there after one pass of the main looper.
        AppDriver.Idle();
        assertEquals(Arrays.asList("doEventMissGoogleAccount [0]", "doEventInitFailed [0]"), Calls);
        assertEquals(AppDriver.Activity.getString(R.string.NoAccountFound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void DoPurchaseIsCancelledUnpaidVerifiedWhenPaidAndRefusedWhenReplayed() throws Exception
    {
        StandInServer.Account account = Login();
        GooglePlatform.InitGoogleIAB(KEY);
        AwaitCall("doEventInitSucceeded");

        // Unpaid by default, so the flow ends with -1005 and the last Facebook event reports no
        // payment info.
        GooglePlatform.DoPurchase("1");
        FinishPurchaseFlow();
        AwaitCall("doEventUserCanceled");
        assertEquals("doEventUserCanceled [-1005]", Calls.get(1));
        AppEventsLogger.LoggedEvent event = AppEventsLogger.getLoggedEvents().get(AppEventsLogger.getLoggedEvents().size() - 1);
        assertEquals(0, event.parameters.getInt("fb_payment_info_available"));

        // Only this second order is paid: it alone is fulfilled, its purchase is consumed and
        // tracking records the payment.
        Billing.markNextPaid();
        GooglePlatform.DoPurchase("1");
        Intent paid = FinishPurchaseFlow();
        AwaitCall("doEventPurchaseSucceeded");
        assertFalse(account.orders.get(0).fulfilled);
        assertTrue(account.orders.get(1).fulfilled);
        assertTrue(Owned().isEmpty());
        List<String> track = Track.getRecordedCalls();
        assertEquals("payment " + GOLD60 + " 30.0 USD 1", track.get(track.size() - 1));
        event = AppEventsLogger.getLoggedEvents().get(AppEventsLogger.getLoggedEvents().size() - 1);
        assertEquals("fb_mobile_initiated_checkout", event.name);
        assertEquals(GOLD60, event.parameters.getString("fb_content_id"));
        assertEquals(1, event.parameters.getInt("fb_payment_info_available"));

        // Feeding the same paid result in again is refused, reported as doEventVerifyFail with
        // 67002.
        GoogleIABPlugin.Instance().handleActivityResult(10001, Activity.RESULT_OK, paid);
        AwaitCall("doEventVerifyFail");
        // The full order also shows a doEventRequestGold record just before the success of the
        // paid purchase.
        assertEquals(Arrays.asList("doEventInitSucceeded [1]", "doEventUserCanceled [-1005]", "doEventRequestGold [1]",
                "doEventPurchaseSucceeded [1]", "doEventVerifyFail [67002]"), Calls);
    }

    @Test
    public void MultiCharPurchaseOrderListsAndConsumeAll() throws Exception
    {
        StandInServer.Account account = Login();
        // A purchase whose payload matches no order: init reports a verify failure, and the
        // purchase stays owned until ConsumeAllForTest.
        OwnedPurchase(GOLD60, "no-such-order");
        GooglePlatform.InitGoogleIAB(KEY);
        AwaitCall("doEventVerifyFail");
        GooglePlatform.ConsumeAllForTest();
        Await("consumed", () -> Owned().isEmpty());

        // An empty character id is refused as doEventCharacterNotExist; with c1 the order is
        // created and carries that character.
        GooglePlatform.DoPurchaseMultiChar("3", "s1", "");
        AwaitCall("doEventCharacterNotExist");
        GooglePlatform.DoPurchaseMultiChar("3", "s1", "c1");
        FinishPurchaseFlow();
        AwaitCall("doEventUserCanceled");
        assertEquals("c1", account.orders.get(0).characterID);

        // Three list requests in all yield only two doEventRequestGold records in the exact list
        // below.
        GooglePlatform.RequestUJOrderListMultiChar("s1", "c2");
        GooglePlatform.RequestUJOrderListMultiChar("s1", "c1");
        AwaitCall("doEventRequestGold");
        GooglePlatform.RequestUJOrderList();
        Await("second order list", () -> Count("doEventRequestGold") == 2);
        assertEquals(Arrays.asList("doEventInitSucceeded [1]", "doEventVerifyFail [67002]", "doEventCharacterNotExist [0]",
                "doEventUserCanceled [-1005]", "doEventRequestGold [1]", "doEventRequestGold [1]"), Calls);
    }

    @Test
    public void WebBillingLoadsTheServersPageAndClosingAsksForTheOrders() throws Exception
    {
        StandInServer.Account account = Login();
        GooglePlatform.DoPurchase("1");
        GooglePlatform.DoPurchaseMultiChar("2", "s1", "c1");
        Await("orders", () -> account.orders.size() == 2);

        // Opens frame 4; the expected url carries the player id, set id s1 and show type 1 in its
        // query.
        PribevanPlatform.StartWebBilling("Rex", "s1", "tw", "1");
        AwaitFrame(4);
        WebView web = View(4, "webview");
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:18080/webbilling?player=" + account.pid + "&setid=s1&showtype=1", url);
        String page;
        // Fetches the same page over HTTP from StandInServer, since the shadow WebView only
        // records the url it was given.
        try (InputStream in = new URL(url).openStream())
        {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> links = new ArrayList<>();
        // Collects each href value in page order; the page must hold exactly two links.
        for (Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(page); link.find(); )
            links.add(link.group(1));
        assertEquals(2, links.size());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The first link is taken over by the app rather than loaded, and the close button stays
        // hidden.
        assertTrue(client.shouldOverrideUrlLoading(web, links.get(0)));
        assertEquals(View.GONE, View(4, "close").getVisibility());

        assertTrue(page.contains("type=\"file\""));
        List<Object> chosen = new ArrayList<>();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Three chooser rounds in order: onShowFileChooser answered OK, again answered cancelled,
        // then the older openFileChooser answered OK; each Choose consumes one started activity.
        chrome.onShowFileChooser(web, uris -> chosen.add(uris), new Params());
        // The first round's pick is the GET_CONTENT intent built by Params.createIntent.
        assertEquals(Intent.ACTION_GET_CONTENT, Choose(Activity.RESULT_OK).getAction());
        chrome.onShowFileChooser(web, uris -> chosen.add(uris), new Params());
        Choose(Activity.RESULT_CANCELED);
        chrome.openFileChooser(uri -> chosen.add(uri), "image/*", "");
        // The older path wraps its pick in ACTION_CHOOSER.
        assertEquals(Intent.ACTION_CHOOSER, Choose(Activity.RESULT_OK).getAction());
        // After the last answer, both pending file callbacks are cleared.
        assertNull(UJWebBillingFrameView.GetFilePaths());
        assertNull(UJWebBillingFrameView.GetUploadMsg());
        // The first callback gets a Uri array, the cancelled one gets null and the older one gets
        // a single Uri.
        assertArrayEquals(new Uri[]{PHOTO}, (Uri[]) chosen.get(0));
        assertEquals(Arrays.asList(null, PHOTO), chosen.subList(1, 3));

        // The second link closes frame 4 and asks for the order list.
        assertTrue(client.shouldOverrideUrlLoading(web, links.get(1)));
        AwaitCall("doEventRequestGold");
        assertFalse(ViewMgr.Instance().IsExistFrame(4));

        PribevanPlatform.StartUJWeb("Rex", "s1", "3", "c1");
        AwaitFrame(4);
        web = View(4, "webview");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "close://");
        Await("second order list", () -> Count("doEventRequestGold") == 2);
        // The two lists report different arguments: [2] after the web billing frame, then [1]
        // after the StartUJWeb one.
        assertEquals(Arrays.asList("doEventRequestGold [2]", "doEventRequestGold [1]"), Calls);
    }

    // Answers the chooser UJFileChooserActivity starts for the page's file input; returns the chooser intent
    private static Intent Choose(int resultCode)
    {
        // Consumes the activity the app started for the file input and builds
        // UJFileChooserActivity from it.
        Intent started = shadowOf(AppDriver.Activity).getNextStartedActivity();
        UJFileChooserActivity chooser = Robolectric.buildActivity(UJFileChooserActivity.class, started).setup().get();
        // The intent the chooser started for a result, answered with PHOTO as data and the given
        // result code.
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        shadowOf(chooser).receiveResult(pick, resultCode, new Intent().setData(PHOTO));
        // The chooser must finish once it has passed the answer on.
        assertTrue(chooser.isFinishing());
        return pick;
    }

    // The file input's chooser parameters, as the WebView hands them over
    private static class Params extends WebChromeClient.FileChooserParams
    {
        /**
         * Single-file mode accepting images, with capture off and neither a title nor a file name
         * hint.
         */
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"); }
    }
}
