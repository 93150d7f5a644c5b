/*
 * Robolectric-based harness that each test uses to bring the app up from a clean state and then
 * drive it. Start drains requests still in flight from the previous test, nulls static singletons
 * by reflection over the compiled classes, resets Facebook and storage state, starts StandInServer
 * on the port of the service URL, binds the billing service, builds MainActivity and then wraps
 * each platform callback in a recording proxy. The shared Calls list ties the harness together:
 * Record appends to it, Await and AwaitCall poll it while pumping the main looper, and tests
 * assert on its order. View, Click, AwaitFrame and Launch reach into frames by id and into
 * activities the app started.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.StandInBillingService;
import com.facebook.AccessToken;
import com.facebook.internal.StandInGraphStore;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.InstagramPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.standin.StandInServer;
import com.pribevan.mars.view.ViewMgr;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: starts the app as the README's start does (stand-in server, MainActivity), records callbacks and drives frames (117: the demo dialog).
 */
public class AppDriver
{
    /**
     * Every callback the app delivers, as "<method> [args]" in arrival order; the Record proxies
     * append to it, and Start and Login clear it.
     */
    public static final List<String> Calls = new ArrayList<>();
    public static MainActivity Activity;
    /**
     * Frame 117 is served from here by View rather than from ViewMgr.
     */
    public static Dialog Demo;
    public static StandInBillingService Billing;

    public static MainActivity Start() throws Exception
    {
        // Drain must come first: it reads the previous NetMgr instance, which ResetSingletons is
        // about to null.
        Drain();
        // Walks the compiled classes from the root with an empty prefix, so names grow as "com."
        // then "com.pribevan." and so on.
        ResetSingletons(new File("target/classes"), "");
        Calls.clear();
        StandInGraphStore.reset();
        AccessToken.setCurrentAccessToken(null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The port comes from the MarsServiceURL resource, so the server listens where the app
        // sends its requests.
        StandInServer.Start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.MarsServiceURL)).getPort());
        // Bound before the activity is built, so the app's bind for the billing action already
        // resolves to this service.
        Billing = BindBilling();
        Activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read right after setup, so this is the dialog the activity opened while starting.
        Demo = ShadowDialog.getLatestDialog();
        // Wrapped only after setup, since it is MainActivity's setup that registers the callbacks
        // being wrapped.
        MarsPlatform.Callback = Record(MarsPlatform.Callback, MarsPlatform.MessageProcess.class);
        FacebookPlatform.Callback = Record(FacebookPlatform.Callback, FacebookPlatform.MessageProcess.class);
        GooglePlatform.Callback = Record(GooglePlatform.Callback, GooglePlatform.MessageProcess.class);
        TwitterPlatform.Callback = Record(TwitterPlatform.Callback, TwitterPlatform.MessageProcess.class);
        InstagramPlatform.Callback = Record(InstagramPlatform.Callback, InstagramPlatform.MessageProcess.class);
        MobileMailPlatform.Callback = Record(MobileMailPlatform.Callback, MobileMailPlatform.MessageProcess.class);
        TelephoneVerifyPlatform.Callback = Record(TelephoneVerifyPlatform.Callback, TelephoneVerifyPlatform.MessageProcess.class);
        // Runs what setup and the first requests posted to the main looper before the test begins.
        Idle();
        return Activity;
    }

    // The host's part of the Play Store: bindService for the billing action gets the stand-in billing service
    public static StandInBillingService BindBilling()
    {
        StandInBillingService billing = new StandInBillingService(RuntimeEnvironment.getApplication());
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Robolectric answers a bindService whose intent matches this action and package with this
        // component and binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StandInBillingService.class.getName()), billing);
        return billing;
    }

    // Lets the requests of the last start finish (up to 3 s) before its singletons go, so no late reply reaches this start
    private static void Drain() throws Exception
    {
        // Private fields read by reflection: the NetMgr singleton and, for each agent, its pending
        // queue and its running tasks.
        Field instance = NetMgr.class.getDeclaredField("_instance"), queue = NetworkAgentBase.class.getDeclaredField("_queue"),
                running = NetworkAgentBase.class.getDeclaredField("_runningTask");
        instance.setAccessible(true);
        queue.setAccessible(true);
        running.setAccessible(true);
        // Null on the first start in a process, in which case the loop body never runs.
        NetMgr last = (NetMgr) instance.get(null);
        // Polls every 20 ms for at most 3000 ms; if the agents are still busy at the deadline, the
        // method returns and the reset goes ahead.
        for (long end = System.currentTimeMillis() + 3000; last != null && System.currentTimeMillis() < end; Thread.sleep(20))
        {
            // Pumps the main looper so work the agents posted there can run before the lists are
            // read.
            Idle();
            boolean idle = true;
            for (NetworkDefine.AgentID id : NetworkDefine.AgentID.values())
                idle &= ((List<?>) queue.get(last.GetAgent(id))).isEmpty() && ((List<?>) running.get(last.GetAgent(id))).isEmpty();
            if (idle)
                return;
        }
    }

    // Each test starts with fresh singletons, as a new app process would (the *Define constants stay)
    private static void ResetSingletons(File dir, String pkg) throws Exception
    {
        for (File file : dir.listFiles())
        {
            // pkg carries the dotted path of the parent directories, e.g.
            // com/pribevan/mars/MainActivity.class becomes com.pribevan.mars.MainActivity.class.
            String name = pkg + file.getName();
            // Directories recurse with the prefix plus a dot; files are kept only if they are
            // .class files under com.pribevan.mars. whose names contain neither Define nor
            // standin, so those classes keep their statics.
            if (file.isDirectory())
                ResetSingletons(file, name + ".");
            else if (name.endsWith(".class") && !name.contains("Define") && !name.contains("standin") && name.startsWith("com.pribevan.mars."))
            {
                // Strips the 6 characters of ".class"; the false argument loads the class without
                // running its static initializers.
                Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, AppDriver.class.getClassLoader());
                for (Field field : type.getDeclaredFields())
                {
                    int mod = field.getModifiers();
                    // Only static, non-final fields are cleared: those typed as their own
                    // declaring class, as a singleton instance is, plus any field named _json or
                    // _connectionProgress. Nested classes arrive as Outer$Inner and are checked
                    // the same way.
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && (field.getType() == type || field.getName().equals("_json") || field.getName().equals("_connectionProgress")))
                    {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }

    // Records each callback as "<method> [args]" and hands it on to the one MainActivity registered (none: throws, as the app would)
    @SuppressWarnings("unchecked")
    public static <T> T Record(T callback, Class<T> type)
    {
        // A dynamic proxy over the one interface type; each call is recorded first and then
        // forwarded.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // A first argument is expected to be an Object[], printed with Arrays.toString, e.g.
            // doEventInitSucceeded(new Object[]{1}) is recorded as "doEventInitSucceeded [1]".
            Calls.add(method.getName() + (args == null ? "" : " " + Arrays.toString((Object[]) args[0])));
            // The proxy returns what the wrapped callback returns; an exception it throws comes
            // back wrapped by the reflective call.
            return method.invoke(callback, args);
        });
    }

    // One-click login without the login frames (a new account unless one is stored); clears Calls first
    public static StandInServer.Account Login() throws InterruptedException
    {
        Calls.clear();
        LoginMgr.Instance().LoginByOneClickV2();
        // Waits for the recorded login success, then looks the account up on StandInServer by the
        // player id the app now holds.
        AwaitCall("doMsgProcessDelegateSuccess");
        return StandInServer.Instance().accountsByPid.get(LoginMgr.Instance().GetPlayerID());
    }

    public static String Text(int id)
    {
        return Activity.getString(id);
    }

    // Waits for the alert dialog with this message and presses its confirm button
    public static void Confirm(String message) throws InterruptedException
    {
        // Checks only the latest alert dialog; an earlier one with the same message that has since
        // been replaced is not matched.
        Await(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the click's handlers run before the caller continues.
        Idle();
    }

    // The login UI as the game opens it, storage permission already granted
    public static void OpenLoginPanel()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MarsPlatform.OpenLoginAccountPanel();
        Idle();
    }

    public static void Idle()
    {
        // Runs the tasks already due on the main looper; work that other threads post later needs
        // another call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void Await(String what, BooleanSupplier done) throws InterruptedException
    {
        // Polls every 20 ms for up to 15000 ms, pumping the main looper before each check so
        // callbacks posted there can fire.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20))
        {
            Idle();
            if (done.getAsBoolean())
            {
                // replies are handled on the agents' timer threads: let what they posted after the state change run too
                Thread.sleep(100);
                Idle();
                return;
            }
        }
        // The failure message lists every call recorded so far, which shows how far the flow got.
        fail("timed out waiting for " + what + "; calls: " + Calls);
    }

    public static void AwaitCall(String prefix) throws InterruptedException
    {
        // Matches by prefix, so a caller can wait on a method name alone or on a name plus its
        // first arguments, e.g. "doFacebookCallbackOnSuccess [Login".
        Await(prefix, () -> Calls.stream().anyMatch(c -> c.startsWith(prefix)));
    }

    // Robolectric only records startActivity: builds the next activity the app started, which must be of this type
    public static <T extends android.app.Activity> T Launch(Class<T> type) throws InterruptedException
    {
        // One-element array so the lambda can hand out the intent it found.
        Intent[] next = {null};
        // getNextStartedActivity removes the intent it returns, so each Launch consumes exactly
        // one started activity, in start order.
        Await(type.getSimpleName(), () -> (next[0] = shadowOf(Activity).getNextStartedActivity()) != null);
        // Fails if the next started activity is of another type, even if the expected one was
        // started after it.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // Built from the recorded intent, so the activity gets the extras the app put there.
        T activity = Robolectric.buildActivity(type, next[0]).setup().get();
        Idle();
        return activity;
    }

    public static void AwaitFrame(int frameID) throws InterruptedException
    {
        // The frame must both be registered with ViewMgr and have its dialog showing.
        Await("frame " + frameID, () -> ViewMgr.Instance().IsExistFrame(frameID) && ViewMgr.Instance().GetFrameById(frameID).isShowing());
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T View(int frameID, String id)
    {
        Dialog frame = frameID == 117 ? Demo : ViewMgr.Instance().GetFrameById(frameID);
        // Resolves the id name, such as "webview", to the app's resource id; the unchecked cast
        // relies on the caller naming the right view type.
        return (T) frame.findViewById(Activity.getResources().getIdentifier(id, "id", Activity.getPackageName()));
    }

    public static void Click(int frameID, String id)
    {
        // Idles so what the click posts runs before the next step.
        View(frameID, id).performClick();
        Idle();
    }
}
