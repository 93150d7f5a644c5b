/*
 * Android entry activity for the Mars demo. It wraps itself in an AndroidPlugin, installs one
 * listener in each platform class's static Callback field, and then opens the demo screen.
 * Registration runs before OpenDemo, so every listener is in place when the demo starts. Most
 * handlers only log the string arrays they receive. The Mars success handler also asks LoginMgr to
 * check a nickname request. Pressing Back asks the user to confirm, and confirming ends the whole
 * process.
 */
package com.pribevan.mars;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.InstagramPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.platform.TwitterPlatform;

import java.util.Arrays;

public class MainActivity extends Activity
{
    /**
     * Holds the plugin built in onCreate in a public static field, so code without an activity
     * reference can reach it. Each onCreate, including one after the activity is recreated,
     * replaces the old instance.
     */
    public static AndroidPlugin _androidPlugin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Sets the global debug value first, so it already applies to anything logged later in
        // this method, such as the version line.
        MarsDefine.Debug_Threadhold = 2;
        
        // The plugin is given this activity, and it must exist before OpenDemo is called on it
        // further down.
        _androidPlugin = new AndroidPlugin(this);
        
        // 註冊各平台callback
        RegistCallbacks();
        
        // 呼叫demo畫面
        _androidPlugin.OpenDemo();
        UjLog.LogInfo("VERSION : " + MarsDefine.VERSION);
    }
    
    /**
     * Each Regist method assigns a new anonymous listener to a different static field. Calling
     * this again replaces the listeners rather than adding more, and the seven calls can run in
     * any order.
     */
    public void RegistCallbacks() {
        RegistMarsCallbacks();
        RegistFacebookCallbacks();
        RegistIABCallbacks();
        RegistTwitterCallbacks();
        RegistInstagramCallbacks();
        RegistMobileMailCallback();
        RegistTelephoneVerifyCallbacks();
    }
    
    public void RegistMarsCallbacks(){
        // Every handler receives its event data as a String array. A handler that reads param[n]
        // needs at least n+1 entries, or it throws ArrayIndexOutOfBoundsException.
        MarsPlatform.Callback = new MarsPlatform.MessageProcess(){
            @Override
            public void doMsgProcessDelegateTest(String[] param) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessDelegateTest : " + Arrays.toString(param));
            }

            @Override
            public void doMsgProcessDelegateSuccess(String[] param) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessDelegateSuccess : " + Arrays.toString(param));
                String message = "";
                String arg;
                // Builds one line per argument. For example, {"7","ok"} becomes
                // "arg[0]:7\narg[1]:ok\n". An empty array leaves message empty.
                for (int index = 0; index < param.length; index++) {
                    arg = param[index];
                    message = message + "arg[" + index + "]:" + arg + "\n";
                }
                
                UjLog.LogInfo("[doMsgProcessDelegateSuccess] result:\n" + message);
                // This is the only handler in the file that acts beyond logging. It passes the
                // current player ID and LoginMgr's static Nickname to the nickname-request check.
                LoginMgr.Instance().CheckRequestSetNickname(LoginMgr.Instance().GetPlayerID(), LoginMgr.Nickname);
            }

            @Override
            public void doMsgProcessDelegateError(String[] param) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessDelegateError : " + Arrays.toString(param));
                // Compares the error code as a string. Only this code gets the extra log line,
                // which prints param[1] under the label the code gives it. Any other code is
                // logged only by the line above.
                if(param[0].equals("41004")){
                    UjLog.LogInfo("STATUS_GET_PLATFORM_MGR_EXCEPTION, ErrorCode: " + param[1]);
                }
            }
            
            @Override
            public void doMsgProcessDelegateNetError(String[] param) {
                // Dispatches on two levels: param[0] is the category (exception or error code) and
                // param[1] is the sub-code. The exception branch reads up to param[4], so it needs
                // five entries. In both branches the two cases differ only in their log text.
                if(param[0].equals(NetworkDefine.NETWORK_ERROR_EXCEPTION)){
                    if(param[1].equals(NetworkDefine.NETWORK_CONNECT_HOST_FAIL)){
                        UjLog.LogErr("[doMsgProcessDelegateNetError] Code = " + param[1] + " ,couldn't connect to host.  ,NetError Exception : " + param[2]);
                        UjLog.LogErr("Code = " + param[1] + " ,NetError Exception : " + param[2] + ", " + param[3] + " , " + param[4]);
                    }else{
                        UjLog.LogErr("[doMsgProcessDelegateNetError] Code = " + param[1] + " ,NetError Exception : " + param[2]);
                        UjLog.LogErr("Code = " + param[1] + " ,NetError Exception : " + param[2] + ", " + param[3] + " , " + param[4]);
                    }
                }
                // This is a separate if, not else-if, so both checks run. If param[0] matches
                // neither constant, nothing is logged at all.
                if(param[0].equals(NetworkDefine.NETWORK_ERROR_CODE)){
                    // The error-code branch reads up to param[3], so it needs four entries.
                    if(param[1].equals(NetworkDefine.NETWORK_NOT_FOUND)){
                        UjLog.LogErr("Network not found , code : " + param[1] + ", " + param[2] + ", " + param[3]);
                    }else{
                        UjLog.LogErr("Network error , code : " + param[1] + ", " + param[2] + ", " + param[3]);
                    }
                }
            }

            @Override
            public void doMsgProcessDelegateBindSuccess(String[] param) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessDelegateBindSuccess : " + Arrays.toString(param));
            }

            @Override
            public void doMsgProcessPasswordModified(String[] param) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessPasswordModified : " + Arrays.toString(param));
            }

            @Override
            public void doMsgProcessDelegateAdditionalProtocol(String[] param) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessDelegateAdditionalProtocol : " + Arrays.toString(param));
            }

            // Logs a fixed message and ignores param, so an empty array is fine here.
            @Override
            public void doMsgProcessClearUserInfo(String[] param) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessClearUserInfo (none args)");
            }                  
            
            @Override
            public void doMsgProcessVoiceUploadSuccess(String[] param){
                // Per its log text, param[0] carries the download key of the uploaded voice clip.
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessVoiceUploadSuccess, downloadkey : " + param[0]);
            }
            
            @Override
            public void doMsgProcessVoicePlayComplete(String[] param){
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessVoicePlayComplete, downloadkey : " + param[0]);
            }
            
            @Override
            public void doMsgProcessVoicePlayError(String[] param){
                // Reads three entries: the download key, then the two error detail values, logged
                // as they arrive.
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessVoicePlayError, downloadkey : " + param[0] + ", what = "+ param[1] + ", exstra = " + param[2]);
            }

            @Override
            public void doMsgProcessLoginViewClose(String[] param) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessLoginViewClose (none args)");
            }

        };
    }
    
    public void RegistFacebookCallbacks(){
        // param[0] names the API call that finished, and each branch compares it with a
        // FacebookPlatform constant. Names that match none of them get only the first log line.
        FacebookPlatform.Callback =new FacebookPlatform.MessageProcess(){
            @Override
            public void doFacebookCallbackOnSuccess(String[] param) {
                UjLog.LogInfo("[AndroidPlugin FacebookPlatform] doMsgProcessCallbackOnSuccess : " + Arrays.toString(param));
                if(param[0].equals(FacebookPlatform.LOGIN_API)){
                    UjLog.LogInfo("Facebook Login Success, Do something");
                    UjLog.LogInfo("Facebook Uid = " + param[1]);
                }else if(param[0].equals(FacebookPlatform.FRIENDLIST_API)){
                    String message = "";
                    // The friend data comes from FacebookFriendList, not from param. Each key is
                    // looked up for its name and added as "[name:key]\n". If the list is empty,
                    // only "FriendList =" is logged.
                    for (String key : FacebookFriendList.GetFriendList()) {
                        message += "[" + FacebookFriendList.GetFriendName(key) + ":" + key + "]\n";
                    }
                    UjLog.LogInfo("FriendList =" + message );
                }else if(param[0].equals(FacebookPlatform.POSTMESSAGE_API)){
                    UjLog.LogInfo("PostMessage Success, Do something");
                }else if(param[0].equals(FacebookPlatform.POSTPHOTO_API)){
                    UjLog.LogInfo("Postphoto Success, Do something");
                }
            }

            @Override
            public void doFacebookCallbackOnCancel(String[] param) {
                UjLog.LogInfo("[AndroidPlugin FacebookPlatform] doMsgProcessCallbackOnCancel : " + Arrays.toString(param));
            }

            @Override
            public void doFacebookCallbackOnError(String[] param) {
                UjLog.LogInfo("[AndroidPlugin FacebookPlatform] doMsgProcessCallbackOnError : " + Arrays.toString(param));
            }
        };
    }
    
    public void RegistIABCallbacks(){
        // The Google billing listener logs a fixed line for each event and never reads param.
        GooglePlatform.Callback = new GooglePlatform.MessageProcess(){
            @Override
            public void doEventInitSucceeded(String[] param) {
                UjLog.LogInfo("IAB Init Succeeded");
            }

            @Override
            public void doEventInitFailed(String[] param) {
                UjLog.LogInfo("IAB Init failed");
            }

            @Override
            public void doEventPurchaseSucceeded(String[] param) {
                UjLog.LogInfo("IAB purchase Successed");
            }

            @Override
            public void doEventUserCanceled(String[] param) {
                UjLog.LogInfo("IAB user canceled");
            }

            @Override
            public void doEventPurchaseFailed(String[] param) {
                UjLog.LogInfo("IAB purchase faild");
            }

            @Override
            public void doEventRequestGold(String[] param) {
                UjLog.LogInfo("IAB Request Gold");
            }
            
            @Override
            public void doEventDeviceNotSupportGooglePlayService(String[] param) {
                UjLog.LogInfo("IAB Device Not Support GooglePlay Service");
            }
            
            @Override
            public void doEventMissGoogleAccount(String[] param) {
                UjLog.LogInfo("IAB Miss Google Account");
            }
            
            @Override
            public void doEventRSAKeyNotMatch(String[] param) {
                UjLog.LogInfo("IAB RSA Key Not Match");
            }
            
            // This event is received but ignored, and nothing is logged.
            @Override
            public void doEventCharacterNotExist(String[] param) {
            }

            @Override
            public void doEventVerifyFail(String[] param) {
                UjLog.LogInfo("IAB Verify Fail");
            }

            @Override
            public void doEventGooglePlayApiConnected(String[] param) {
                UjLog.LogInfo("IAB GooglePlay Api Connected");
            }

            @Override
            public void doEventGooglePlayApiConnectionSuspended(String[] param) {
                UjLog.LogInfo("IAB GooglePlay Api Connection Suspended");
            }

        };
    }
    
    public void RegistTelephoneVerifyCallbacks(){
        // All nine handlers take no arguments and have empty bodies. The field still ends up
        // holding an object that does nothing when any of these events arrives.
        TelephoneVerifyPlatform.Callback = new TelephoneVerifyPlatform.MessageProcess(){

            @Override
            public void doEventHasBinded() {
            }

            @Override
            public void doEventBindSucceeded() {
            }

            @Override
            public void doEventBindFailed() {
            }

            @Override
            public void doEventTelephoneNumberRepeat() {
            }

            @Override
            public void doEventVerifyCodeTimeout() {
            }

            @Override
            public void doEventBindFailLock() {
            }

            @Override
            public void doEventRequestPassSucceeded() {
            }

            @Override
            public void doEventRequestPassFailed() {
            }

            @Override
            public void doEventVerifyCodeReady() {
            }};
    }
    
    public void RegistTwitterCallbacks(){
        // Branches on param[0] against the Twitter API constants. On login, param[1] is logged as
        // the user ID.
        TwitterPlatform.Callback = new TwitterPlatform.MessageProcess(){
            @Override
            public void doTwitterCallbackOnSuccess(String[] param) {
                UjLog.LogInfo("[AndroidPlugin TwitterPlatform] doMsgProcessCallbackOnSuccess : " + Arrays.toString(param));
                if(param[0].equals(TwitterPlatform.LOGIN_API)){
                    UjLog.LogInfo("Facebook Login Success, Do something");
                    UjLog.LogInfo("Facebook Uid = " + param[1]);
                }else if(param[0].equals(TwitterPlatform.COMPOSE_API)){
                    UjLog.LogInfo("PostMessage Success, Do something");
                }
            }

            @Override
            public void doTwitterCallbackOnCancel(String[] param) {
                UjLog.LogInfo("[AndroidPlugin TwitterPlatform] doMsgProcessCallbackOnCancel : " + Arrays.toString(param));
            }

            @Override
            public void doTwitterCallbackOnError(String[] param) {
                UjLog.LogInfo("[AndroidPlugin TwitterPlatform] doMsgProcessCallbackOnError : " + Arrays.toString(param));
            }
        };
    }
    
    public void RegistInstagramCallbacks(){
        // Matches param[0] against TwitterPlatform's LOGIN_API and COMPOSE_API constants, with the
        // same branching and log lines as the Twitter listener above.
        InstagramPlatform.Callback = new InstagramPlatform.MessageProcess(){
            @Override
            public void doInstagramCallbackOnSuccess(String[] param) {
                UjLog.LogInfo("[AndroidPlugin Instagram] doMsgProcessCallbackOnSuccess : " + Arrays.toString(param));
                if(param[0].equals(TwitterPlatform.LOGIN_API)){
                    UjLog.LogInfo("Facebook Login Success, Do something");
                    UjLog.LogInfo("Facebook Uid = " + param[1]);
                }else if(param[0].equals(TwitterPlatform.COMPOSE_API)){
                    UjLog.LogInfo("PostMessage Success, Do something");
                }
            }

            @Override
            public void doInstagramCallbackOnCancel(String[] param) {
                UjLog.LogInfo("[AndroidPlugin Instagram] doMsgProcessCallbackOnCancel : " + Arrays.toString(param));
            }

            @Override
            public void doInstagramCallbackOnError(String[] param) {
                UjLog.LogInfo("[AndroidPlugin Instagram] doMsgProcessCallbackOnError : " + Arrays.toString(param));
            }
        };
    }
    
    public void RegistMobileMailCallback(){
        // The array layout is API name, result code, and, for errors only, a message. So success
        // needs two entries and error needs three.
        MobileMailPlatform.Callback = new MobileMailPlatform.MessageProcess(){

            @Override
            public void doMobileMailCallbackOnSuccess(String[] param) {
                UjLog.LogInfo("[MobileMailCallback] OnSuccess  API:"+param[0] + " , code:"+param[1]);
                
            }

            @Override
            public void doMobileMailCallbackOnError(String[] param) {
                UjLog.LogInfo("[MobileMailCallback] OnError  API:"+param[0] + " , code:"+param[1] + " , message:"+param[2]);
            }
            
        };
    }
    
    
    @Override
    public void onBackPressed() 
    {
        // Does not call super.onBackPressed(), so the activity is not finished by default; the
        // dialog is the only outcome. The dialog is built on the context held by MarsMain, not on
        // this activity.
        doQuit(MarsMain.Instance().GetContext());
    }
    
    public void doQuit(Context para_context) 
    {
        AlertDialog.Builder quiter = new AlertDialog.Builder(para_context);
        quiter.setTitle("火星");
        // Not cancelable, so tapping outside the dialog or pressing Back again leaves it open.
        // Only the two buttons close it.
        quiter.setCancelable(false);
        quiter.setMessage("確定要離開 ?");
        // The dialog asks whether to leave. The negative button has a null listener, so it just
        // dismisses the dialog and the app keeps running.
        quiter.setNegativeButton("取消", null);
        quiter.setPositiveButton("確定", new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int id) 
            {
                // Ends the whole process at once with status 0 rather than finishing the activity.
                // The remaining activity lifecycle callbacks therefore do not run.
                System.exit(0);
            }
        });
        
        // Shows the dialog and returns straight away. The quit decision happens later, in the
        // button listeners.
        AlertDialog mAlert = quiter.create();
        mAlert.show();
    }
}
