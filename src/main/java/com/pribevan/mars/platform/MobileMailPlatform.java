/*
 * Handles email-and-password accounts. Static helpers validate input, lowercase the address and
 * hand the request to LoginMgr, while the Open* helpers switch ViewMgr to the matching panel. The
 * lazily built singleton uses reflection to map result codes "1" and "2" to MsgProcessSuccess and
 * MsgProcessError, which pass the payload to the static Callback, so Callback must be set before
 * DoMessageProcess runs. Login through BasePlatform first checks the network in DoLogin, then
 * CB_login sends the device ID, address and password to the Mars agent.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.ViewMgr;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MobileMailPlatform extends BasePlatform implements BasePlatform.PlatformDelegate {
    /**************************************************************
     *
     * Callback function for user
     *
     **************************************************************/
    public interface MessageProcess{
        void doMobileMailCallbackOnSuccess(String[] params);
        void doMobileMailCallbackOnError(String[] params);
    }

    public static MessageProcess Callback;

    public static String LOGIN = "Login";
    public static String CREATE_ACCOUNT = "CreateAccount";
    public static String MODIFY_PASSWORD = "ModifyPassword";
    public static String FORGOT_PASSWORD = "ForgotPassword";

    /**************************************************************
     *
     * Message keys for Success or Error
     *
     **************************************************************/
    public static String MOBILEMAIL_PLATFORM_MSG_SUCCESS = "1";
    /**
     * Dispatch keys for DoMessageProcess; the map keeps the values these fields held when the
     * singleton was built.
     */
    public static String MOBILEMAIL_PLATFORM_MSG_ERROR = "2";

    private static MobileMailPlatform _instance = null;

    /**
     * Code-to-handler map, filled once by the constructor and only read afterwards.
     */
    private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());

    //Override:
    @Override
    public void CB_init(Object[] params) {
        //You can write your platform init...
        UjLog.LogInfo("MobileMailPlatform : do init");

    }

    @Override
    public void CB_login(Object[] params) {
        //you can write your platform login...
        UjLog.LogInfo("MobileMailPlatform : do login");
        // toString() accepts any element type, unlike MarsPlatform's cast, but a null element
        // throws NullPointerException.
        String mail = params[0].toString();
        String pass = params[1].toString();
        // Payload order is device ID, then address, then password.
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_BY_MOBILE_MAIL_ACCOUNT,new String[]{LoginMgr.Instance().GetDeviceID(), mail, pass});
    }

    @Override
    protected boolean DoInitialize(Object[] params) {
        CB_init(params);
        return true;
    }

    @Override
    protected boolean DoLogin(Object[] params) {
        /////////////
        // Check network
        boolean bNetModuleActive = NetMgr.Instance().NetworkDetect();

        if (bNetModuleActive == true) {
            CB_login(params);
            return true;
        }

        return false;
    }


    /**
     * getMethod finds only public methods, so renaming either handler prints the exception and
     * leaves its code unmapped.
     */
    public MobileMailPlatform(){
        try {
            mMsgProcesses.put(MOBILEMAIL_PLATFORM_MSG_SUCCESS, getClass().getMethod("MsgProcessSuccess", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            mMsgProcesses.put(MOBILEMAIL_PLATFORM_MSG_ERROR, getClass().getMethod("MsgProcessError", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    public static MobileMailPlatform Instance(){
        if(_instance == null){
            _instance = new MobileMailPlatform();
        }

        return _instance;
    }

    /**
     * As in MarsPlatform, the array goes inside an Object[] so it reaches the handler as a single
     * argument. Any code other than "1" or "2" finds no Method, and the resulting
     * NullPointerException is caught and printed.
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

    public void MsgProcessSuccess(String[] params){
        Callback.doMobileMailCallbackOnSuccess(params);
    }

    public void MsgProcessError(String[] params){
        Callback.doMobileMailCallbackOnError(params);
    }

    /**********************************************************************
     *
     * Public utility function for Custom Panel
     *
     **********************************************************************/
    public static boolean IsBindEmail() {
        // Appending "" turns a null UJUID into the text "null", so contains never receives null;
        // the result is true if the UJUID contains "@qq", otherwise it depends on the system
        // account check.
        return ((LoginMgr.Instance().GetUJUID() + "").contains("@qq") || IsBindSysEmail());
    }

    public static boolean IsBindSysEmail() {
        boolean isbind = false;
        // The system UJUID is consulted only when LoginMgr reports the system account in use;
        // otherwise the result is false.
        if (LoginMgr.Instance().CheckUseSysAccount()) {
            isbind = LoginMgr.Instance().GetSysUJUID().contains("@qq");
            if (isbind == true) {
                UjLog.LogInfo("System.Settings, IsBindSysEmail => " + LoginMgr.Instance().GetSysUJUID());
            }
        }
        return isbind;
    }

    /**
     * The address is checked first, then the password, and the first failure shows a toast and
     * returns without a request. Unlike the create, login, modify and forgot helpers, this one
     * leaves the UI flag untouched.
     */
    public static void BindEmailAccount(String accountname, String pwd) {
        if ( UjTools.IsEmailAddress(accountname) == false )
        {
            String strError = UjTools.GetStringResource("MailFormatError");
            UjLog.LogErr(strError);
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return;
        }
        if ( UjTools.CheckPasswordFormat(pwd) == false )
        {
            UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
            return;
        }
        LoginMgr.Instance().BindBySNS(19, 0, new String[] {accountname.toLowerCase(Locale.ROOT), pwd});
    }

    public static void CreateEmailAccount(String accountname, String pwd) {
        if ( UjTools.IsEmailAddress(accountname) == false )
        {
            String strError = UjTools.GetStringResource("MailFormatError");
            UjLog.LogErr(strError);
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return;
        }
        if ( UjTools.CheckPasswordFormat(pwd) == false )
        {
            UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
            return;
        }
        // The flag is cleared only after validation passes, so rejected input leaves it as it was.
        LoginMgr.Instance().SetIsUJLoginUI(false);
        LoginMgr.Instance().CreateMobileMailAccount(accountname.toLowerCase(Locale.ROOT), pwd);
    }

    public static void LoginEmailAccount(String accountname, String pwd) {
        if ( UjTools.IsEmailAddress(accountname) == false )
        {
            String strError = UjTools.GetStringResource("MailFormatError");
            UjLog.LogErr(strError);
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return;
        }
        if ( UjTools.CheckPasswordFormat(pwd) == false )
        {
            UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
            return;
        }
        LoginMgr.Instance().SetIsUJLoginUI(false);
        LoginMgr.Instance().LoginByMobileMailAccount(accountname.toLowerCase(Locale.ROOT), pwd);
    }

    public static void ModifyEmailAccountPassword(String accountname, String oldpwd, String newpwd) {
        if ( UjTools.IsEmailAddress(accountname) == false )
        {
            String strError = UjTools.GetStringResource("MailFormatError");
            UjLog.LogErr(strError);
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return;
        }
        if ( UjTools.CheckPasswordFormat(oldpwd) == false )
        {
            UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
            return;
        }

        // The new password is checked separately and has its own message, so the user can tell
        // which field failed.
        if ( UjTools.CheckPasswordFormat(newpwd) == false )
        {
            UjTools.SafeToast(UjTools.GetStringResource("NewPasswordFormatError"));
            return;
        }

        LoginMgr.Instance().SetIsUJLoginUI(false);
        LoginMgr.Instance().ModifyMobileMailAccountPassword(accountname.toLowerCase(Locale.ROOT), oldpwd, newpwd);
    }

    public static void ForgotEmailAccountPassword(String accountname) {
        if ( UjTools.IsEmailAddress(accountname) == false )
        {
            String strError = UjTools.GetStringResource("MailFormatError");
            UjLog.LogErr(strError);
            UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
            return;
        }
        // Only the address is validated, since no password is involved.
        LoginMgr.Instance().SetIsUJLoginUI(false);
        LoginMgr.Instance().ForgotMobileMailAccountPassword(accountname.toLowerCase(Locale.ROOT));
    }

    /**
     * Each Open*Panel sets the UI flag to true before switching frame.
     */
    public static void OpenLoginPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        ViewMgr.Instance().SwitchFrame(102);
    }
    public static void OpenCreatePanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        ViewMgr.Instance().SwitchFrame(101);
    }
    public static void OpenModifyPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        ViewMgr.Instance().SwitchFrame(105);
    }
    public static void OpenForgotPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        ViewMgr.Instance().SwitchFrame(103);
    }
    /**
     * Pass-throughs to the mail account stored by LoginMgr.
     */
    public static String GetMobileMailAccount(){
        return LoginMgr.Instance().GetMobileMailAccount();
    }
    public static void SetMobileMailAccount(String mailaccount){
        LoginMgr.Instance().SetMobileMailAccount(mailaccount);
    }
}
