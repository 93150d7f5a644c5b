/*
 * Bridges a social-login plugin to game code: result messages arrive through DoMessageProcess, are
 * matched by id against handlers found by reflection, and are forwarded unchanged to the static
 * Callback. It also supplies BasePlatform's initialize and login hooks, which only log. Of the
 * static helpers, only Compose does work, by delegating to TwitterPlugin; the others do nothing or
 * return fixed values.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.twitter.TwitterPlugin;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TwitterPlatform extends BasePlatform implements BasePlatform.PlatformDelegate {
    public static String TWITTER_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
    public static String TWITTER_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
    public static String TWITTER_PLATFORM_CALLBACK_ONERROR_MSG = "3";

    public static String LOGIN_API = "login";
    public static String COMPOSE_API = "Compose";

    public interface MessageProcess {
        void doTwitterCallbackOnSuccess(String[] args);
        void doTwitterCallbackOnCancel(String[] args);
        void doTwitterCallbackOnError(String[] args);
    }

    public static MessageProcess Callback;

    private static TwitterPlatform _instance = null;

    public static TwitterPlatform Instance() {
        if (_instance == null) {
            _instance = new TwitterPlatform();
        }
        return _instance;
    }

    /**
     * Maps each message id to a public handler; getMethod fails for non-public methods, so the
     * handlers must stay public and take String[].
     */
    private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());

    public TwitterPlatform() {
        try {
            mMsgProcesses.put(TWITTER_PLATFORM_CALLBACK_ONSUCCESS_MSG, getClass().getMethod("MsgProcessOnSuccess", String[].class));
            mMsgProcesses.put(TWITTER_PLATFORM_CALLBACK_ONCANCEL_MSG, getClass().getMethod("MsgProcessOnCancel", String[].class));
            mMsgProcesses.put(TWITTER_PLATFORM_CALLBACK_ONERROR_MSG, getClass().getMethod("MsgProcessOnError", String[].class));

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void DoMessageProcess(String msg, String[] args) {
        try {
            Object[] param = {args};
            // An id outside "1" to "3" yields a null Method; that case, and any exception from
            // Callback including an unset one, is caught and printed.
            mMsgProcesses.get(msg).invoke(Instance(), param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void MsgProcessOnSuccess(String[] args) {
        Callback.doTwitterCallbackOnSuccess(args);
    }

    public void MsgProcessOnCancel(String[] args) {
        Callback.doTwitterCallbackOnCancel(args);
    }

    public void MsgProcessOnError(String[] args) {
        Callback.doTwitterCallbackOnError(args);
    }

    @Override
    public void CB_init(Object[] args) {
        UjLog.LogInfo("FacebookPlatform : do init");
    }

    @Override
    public void CB_login(Object[] args) {
        UjLog.LogInfo("FacebookPlatform : do login");
        String[] arg = (String[]) args;
    }

    @Override
    protected boolean DoInitialize(Object[] args) {
        boolean result = true;
        CB_init(args);
        return result;
    }

    @Override
    protected boolean DoLogin(Object[] args) {
        boolean result = true;
        // Login fails at once when NetworkDetect reports no connection; otherwise CB_login runs
        // and true is returned.
        if (!NetMgr.Instance().NetworkDetect()) {
            result = false;
        } else {
            CB_login(args);
        }
        return result;
    }

    public static void LogOut() {
    }
    public static void Compose(String message , String ImageUrl ) {
        TwitterPlugin.Instance().Compose(message,ImageUrl);
    }

    public static void SetDoubleLogin(String flag) {
    }

    /**
     * Fixed results: the user id is always empty and the account is never reported as bound.
     */
    public static String GetTwitterUserID() {
        return "";
    }

    public static boolean IsBindTwitter() {
        return false;
    }
}
