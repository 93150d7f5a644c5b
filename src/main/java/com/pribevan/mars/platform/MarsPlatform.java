/*
 * Fronts the Mars account layer for the host app, with static entry points that forward to the
 * LoginMgr, NetMgr, ViewMgr, VoiceRecorder, VoicePlayer, DSSManager and SystemSetting singletons.
 * Results come back as string message codes. The lazily created singleton uses reflection in its
 * constructor to map each code to one of its public MsgProcess handlers. DoMessageProcess looks up
 * and invokes the handler, which passes the String[] payload to the static Callback, so Callback
 * must be set before any message is dispatched. BasePlatform's DoInitialize and DoLogin hooks
 * delegate to CB_init and CB_login.
 */
package com.pribevan.mars.platform;

import android.Manifest;
import android.os.Build;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.gameagent.GameNetworkAgent;
import com.pribevan.mars.recordofvoice.VoicePlayer;
import com.pribevan.mars.recordofvoice.VoiceRecorder;
import com.pribevan.mars.unity.UnityPlugin;
import com.pribevan.mars.view.ViewMgr;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements PlatformDelegate itself, so the CB_ hooks are supplied by the same object whose
 * DoInitialize and DoLogin overrides call them.
 */
public class MarsPlatform extends BasePlatform implements BasePlatform.PlatformDelegate {
    /**************************************************************
     *
     * Callback function for user
     *
     **************************************************************/
    public interface MessageProcess{
        /**
         * Each method receives the payload of one message code unchanged, and the constructor's
         * map fixes which code reaches which method; for example, code "4" ends in
         * doMsgProcessDelegateBindSuccess.
         */
        void doMsgProcessDelegateTest(String[] Msg);
        void doMsgProcessDelegateSuccess(String[] Msg);
        void doMsgProcessDelegateBindSuccess(String[] Msg);
        void doMsgProcessPasswordModified(String[] Msg);
        void doMsgProcessDelegateError(String[] Msg);
        void doMsgProcessDelegateNetError(String[] Msg);
        void doMsgProcessDelegateAdditionalProtocol(String[] Msg);
        void doMsgProcessClearUserInfo(String[] Msg);
        void doMsgProcessVoiceUploadSuccess(String[] Msg);
        void doMsgProcessVoicePlayComplete(String[] Msg);
        void doMsgProcessVoicePlayError(String[] Msg);
        void doMsgProcessLoginViewClose(String[] Msg);
    }

    /**
     * One static receiver shared by every handler; while it is null, a dispatched message throws
     * NullPointerException inside the reflective call, which DoMessageProcess catches and prints,
     * so that message is dropped.
     */
    public static MessageProcess Callback;

    /**
     * Created on the first Instance() call, and the constructor builds the dispatch map, so no
     * handler can be reached before that call.
     */
    private static MarsPlatform _instance = null;

    /**
     * Codes are used as map keys in DoMessageProcess, so a code must match one of these strings
     * exactly; the fields are public and not final, and the map keeps whatever values they held
     * when the singleton was built.
     */
    public static String MARS_PLATFORM_TEST_MSG = "0";
    public static String MARS_PLATFORM_MSG_SUCCESS = "1";
    public static String MARS_PLATFORM_MSG_ERROR = "2";
    public static String MARS_PLATFORM_MSG_NET_ERROR = "3";
    public static String MARS_PLATFORM_MSG_BIND_SUCCESS = "4";
    public static String MARS_PLATFORM_MSG_MODIFY_SUCCESS = "5";
    public static String MARS_PLATFORM_MSG_ADD_PROTOCOL = "9";
    public static String MARS_PLATFORM_MSG_CLEAR_USERINFO = "10";
    public static String MARS_PLATFORM_MSG_VOICE_UPLOAD_SUCCESS = "11";
    public static String MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE = "12";
    public static String MARS_PLATFORM_MSG_VOICE_PLAY_ERROR = "13";
    public static String MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE = "14";

    /**
     * Storage permissions that OpenLoginAccountPanel checks and, after the user agrees in its
     * dialog, requests together.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Message code to handler Method; filled once in the constructor and read by DoMessageProcess.
     */
    private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());

    //Override:
    @Override
    public void CB_init(Object[] params) {
            //You can write your platform init...
        UjLog.LogInfo("MarsPlatform : do init");

    }

    @Override
    public void CB_login(Object[] params) {
            //you can write your platform login...
        UjLog.LogInfo("MarsPlatform : do login");
        // params must hold at least two String elements: any other type throws ClassCastException,
        // and a shorter array throws ArrayIndexOutOfBoundsException.
        String id = (String) params[0];
        String password = (String) params[1];
        // The id and password travel as one comma-joined string, so "abc" and "pw1" become
        // "abc,pw1".
        LoginMgr.Instance().RequestHashedAccountIdBySnsV2(13,id+","+password);
    }

    @Override
    protected boolean DoInitialize(Object[] params) {
        // Returns true whatever CB_init does, since no result is checked here.
        CB_init(params);
        return true;
    }

    @Override
    protected boolean DoLogin(Object[] params) {
        // Returns true as soon as the request has been handed to LoginMgr; no outcome is awaited.
        CB_login(params);
        return true;
    }

    public static MarsPlatform Instance(){
        if(_instance == null){
            _instance = new MarsPlatform();
        }

        return _instance;
    }

    public static void AdditionalMarsProtocol(int addition_cmd, String[] strs)
    {
        // All three Additional*Protocol helpers send command 999 with the caller's sub-command and
        // strings, and differ only in the target agent.
        NetMgr.Instance().TransmitAdditionalCmd(NetworkDefine.AgentID.MarsAgent, 999, addition_cmd, strs);
    }

    public static void AdditionalGameProtocol(int addition_cmd, String[] strs)
    {
        NetMgr.Instance().TransmitAdditionalCmd(NetworkDefine.AgentID.GameAgent, 999, addition_cmd, strs);
    }

    public static void AdditionalApiProtocol(int addition_cmd, String[] strs)
    {
        NetMgr.Instance().TransmitAdditionalCmd(NetworkDefine.AgentID.ApiAgent, 999, addition_cmd, strs);
    }

    ///////////////////////////////////////
    // For Unity function call
    public static void UnityFC_OpenWebFrame()
    {
        // Both static UnityFC_ helpers send a null payload; only the message constant differs.
        UnityPlugin.Instance().SendMessageToPlugin(UnityPlugin.MESSAGE_OPEN_WEB_FRAME, null);
    }

    public static void UnityFC_OpenMainFrame()
    {
        UnityPlugin.Instance().SendMessageToPlugin(UnityPlugin.MESSAGE_OPEN_MAIN_FRAME, null);
    }

    /**
     * Unlike its static neighbours, this is an instance method, so callers go through Instance();
     * it sends message 0 straight to ViewMgr instead of going through UnityPlugin.
     */
    public void UnityFC_OpenMainFrame2()
    {
        ViewMgr.Instance().SendMessageToViewMgr(0, null);
    }
    ///////////////////////////////////////

    public static void WebBillingTest_SendTradeData()
    {
        UjLog.LogErr("!!!!! WebBillingTest_SendTradeData");
        // Sends the billing check protocol with an empty argument array rather than null.
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.GameAgent, GameNetworkAgent.PROTOCOL_WEB_BILLING_CHECK_DATA, new String[0]);
    }

    public static void OpenLoginAccountPanel() {
        // Runtime permission checks exist only from API 23 (M); older versions go straight to the
        // login UI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Built before the check, but used only if the user confirms the first dialog and the
            // request is made.
            PermissionManager.PermissionRequestCallbacks callback = new PermissionManager.PermissionRequestCallbacks() {
                @Override
                public void OnDenied(String[] permissions) {
                    UjAlertDialog.Event event = new UjAlertDialog.Event() {
                        @Override
                        public void OnConfirm() {
                            PermissionManager.Instance().OpenPermissionSetting();
                        }

                        @Override
                        public void OnCancel() {
                            OpenLoginUIProcess();
                        }
                    };
                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("gotopermissionsetting"), event);
                }

                @Override
                public void OnConfirm(String[] permissions) {
                    UjLog.LogInfo("permission request OnConfirm");
                    OpenLoginUIProcess();
                }

                @Override
                public void OnCancel(String[] permissions) {
                    UjLog.LogInfo("permission request OnCancel");
                    OpenLoginUIProcess();
                }
            };
            // Every path except the settings one ends in OpenLoginUIProcess, so the login UI opens
            // whether or not storage access is granted.
            if (!PermissionManager.Instance().CheckPermissions(PERMISSIONS_STORAGE)) {
                UjAlertDialog.Event event = new UjAlertDialog.Event() {
                    @Override
                    public void OnConfirm() {
                        PermissionManager.Instance().RequestPermissions(PERMISSIONS_STORAGE, callback, true);
                    }

                    @Override
                    public void OnCancel() {
                        OpenLoginUIProcess();
                    }
                };
                UjAlertDialog.Instance().Create(UjTools.GetStringResource("needpermission"), event);
            }
            else {
                OpenLoginUIProcess();
            }
        }
        else {
            OpenLoginUIProcess();
        }
    }

    public static void OpenLoginUIProcess() {
        // Marks the flow as driven by the built-in UI before any frame switch.
        LoginMgr.Instance().SetIsUJLoginUI(true);
        // Without braces, the last else pairs with this outer if, because the inner
        // if/else-if/else chain is complete. With stored login info, a Facebook binding picks
        // frame 112, then an email binding 1121, otherwise 111; with no stored info, frame 109 is
        // shown.
        if (LoginMgr.Instance().HasInfoForLogin())
            if (FacebookPlatform.IsBindFacebook())
                ViewMgr.Instance().SwitchFrame(112);
            else if (MobileMailPlatform.IsBindEmail())
                ViewMgr.Instance().SwitchFrame(1121);
            else
                ViewMgr.Instance().SwitchFrame(111);
        else
            ViewMgr.Instance().SwitchFrame(109);
    }
    /////////////////////////////
    // Voice recorder
    public static void RecordStart_SyncLock(int RecordSec) {
        // The toast appears before recording starts; the overload below does the same but passes
        // no duration.
        UjTools.SafeToast(UjTools.GetStringResource("VoiceRecord"));
        VoiceRecorder.Instance().RecordStart_SyncLock(RecordSec);
    }

    public static void RecordStart_SyncLock() {
        UjTools.SafeToast(UjTools.GetStringResource("VoiceRecord"));
        VoiceRecorder.Instance().RecordStart_SyncLock();
    }

    public static void RecordStop_SyncLock() {
        VoiceRecorder.Instance().RecordStop_SyncLock();
    }

    public static void RecordCancel_SyncLock() {
        VoiceRecorder.Instance().RecordCancel_SyncLock();
    }

    public static void AdjustVolumeShowUI() {VoiceRecorder.Instance().AdjustVolumeShowUI();}
    /////////////////////////////

    public static void DownloadAndPlayFile(String FileKey) {
        DSSManager.Instance().DownloadAndPlayFile(FileKey);
    }

    public static void SetValue_SystemSetting(String key, String value) {
        // Thin string-to-string wrappers over SystemSetting.
        SystemSetting.Instance().SetValue(key, value);
    }

    public static String GetValue_SystemSetting(String key) {
        return SystemSetting.Instance().GetValue(key);
    }

    public static int GetMAXVolume() {
        return VoiceRecorder.Instance().GetMAXVolume();
    }

    public static int GetVolume() {
        return VoiceRecorder.Instance().GetVolume();
    }

    /**
     * SetVolume goes to VoiceRecorder, while SetVoiceVolume goes to VoicePlayer's static setter,
     * so the two volumes are set separately.
     */
    public static void SetVolume(int iVolume) {
        VoiceRecorder.Instance().SetVolume(iVolume);
    }


    public static void SetVoiceVolume(int iVolume) {
        VoicePlayer.SetVoiceVolume(iVolume);
    }

    /**
     * getMethod searches only the public methods of the runtime class, static ones included. Every
     * handler named here must therefore stay public, with exactly one String[] parameter. A rename
     * makes getMethod throw; the stack trace is printed and that code stays unmapped. Each lookup
     * has its own try, so one missing handler does not stop the rest.
     */
    public MarsPlatform(){
        try {
            mMsgProcesses.put(MARS_PLATFORM_TEST_MSG, getClass().getMethod("MsgProcessTest", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            mMsgProcesses.put(MARS_PLATFORM_MSG_SUCCESS, getClass().getMethod("MsgProcessSuccess", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            mMsgProcesses.put(MARS_PLATFORM_MSG_ERROR, getClass().getMethod("MsgProcessError", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            mMsgProcesses.put(MARS_PLATFORM_MSG_BIND_SUCCESS, getClass().getMethod("MsgProcessDelegateBindSuccess", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            mMsgProcesses.put(MARS_PLATFORM_MSG_MODIFY_SUCCESS, getClass().getMethod("MsgProcessPasswordModified", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            mMsgProcesses.put(MARS_PLATFORM_MSG_NET_ERROR, getClass().getMethod("MsgProcessNetError", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            mMsgProcesses.put(MARS_PLATFORM_MSG_ADD_PROTOCOL, getClass().getMethod("MsgProcessAdditionalProtocol", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            mMsgProcesses.put(MARS_PLATFORM_MSG_CLEAR_USERINFO, getClass().getMethod("MsgProcessClearUserInfo", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_UPLOAD_SUCCESS, getClass().getMethod("MsgProcessVoiceUploadSuccess", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, getClass().getMethod("MsgProcessVoicePlayComplete", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_PLAY_ERROR, getClass().getMethod("MsgProcessVoicePlayError", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            mMsgProcesses.put(MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, getClass().getMethod("MsgProcessLoginViewClose", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * The String[] is wrapped in an Object[] so invoke passes it as one argument instead of
     * spreading its elements; static handlers ignore the Instance() receiver. Example: "3" finds
     * MsgProcessNetError and ends in Callback.doMsgProcessDelegateNetError(params). An unmapped
     * code such as "6" yields a null Method, and that NullPointerException is caught and printed,
     * as is any exception from the handler.
     */
    public void DoMessageProcess(String msg, String[] params)
    {
        try {
            Object[] param = {params};
            mMsgProcesses.get(msg).invoke(Instance(), param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Instance and static handlers are reached the same way through reflection, and each passes
     * params unchanged to the matching Callback method.
     */
    public void MsgProcessTest(String[] params){
        Callback.doMsgProcessDelegateTest(params);
    }

    public void MsgProcessSuccess(String[] params){
        Callback.doMsgProcessDelegateSuccess(params);
    }

    public void MsgProcessError(String[] params){
        Callback.doMsgProcessDelegateError(params);
    }

    public void MsgProcessNetError(String[] params){
        Callback.doMsgProcessDelegateNetError(params);
    }

    public static void MsgProcessDelegateBindSuccess(String[] params){
        Callback.doMsgProcessDelegateBindSuccess(params);
    }

    public static void MsgProcessPasswordModified(String[] params){
        Callback.doMsgProcessPasswordModified(params);
    }

    public static void MsgProcessAdditionalProtocol(String[] params){
        Callback.doMsgProcessDelegateAdditionalProtocol(params);
    }

    public static void MsgProcessClearUserInfo(String[] params){
        Callback.doMsgProcessClearUserInfo(params);
    }

    public static void MsgProcessVoiceUploadSuccess(String[] params){
        Callback.doMsgProcessVoiceUploadSuccess(params);
    }

    public static void MsgProcessVoicePlayComplete(String[] params){
        Callback.doMsgProcessVoicePlayComplete(params);
    }

    public static void MsgProcessVoicePlayError(String[] params){
        Callback.doMsgProcessVoicePlayError(params);
    }

    public static void MsgProcessLoginViewClose(String[] params){
        Callback.doMsgProcessLoginViewClose(params);
    }

    public static void UseSystemData(boolean flag){
        // Writes a global flag in MarsDefine; only reads of MarsDefine.USE_SYSTEM_DATA made after
        // this call see the new value.
        MarsDefine.USE_SYSTEM_DATA = flag;
    }

    public static void OpenModifyPasswordPanel() {
        // Panel openers set the UI flag to true, while direct requests such as ModifyMarsPassword
        // set it to false; MobileMailPlatform's helpers follow the same pattern.
        LoginMgr.Instance().SetIsUJLoginUI(true);
        ViewMgr.Instance().SwitchFrame(119);
    }

    public static void ModifyMarsPassword(String accountname, String password, String newpassword) {
        LoginMgr.Instance().SetIsUJLoginUI(false);
        LoginMgr.Instance().ModifyMarsPassword(password, newpassword, newpassword);
    }
}
