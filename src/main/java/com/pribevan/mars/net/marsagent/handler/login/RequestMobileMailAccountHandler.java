/*
 * Sends a cmd 80 request carrying a session value, a mobile-mail account and a password, and logs
 * the account. The reply is decrypted, and its "SVRCB" entries are scanned under keys "0", "1" and
 * up, until a key is missing or an entry with reply 801 is found. For that entry, a nonzero status
 * goes to ServiceReplyResolver.StatusResolve. Otherwise the code is passed to
 * MobileMailErrorResolver with CREATE_ACCOUNT. On SUCCESS a toast is shown, and when the login UI
 * is active a confirm-only dialog is also shown, whose confirm switches to frame 102.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MobileMailErrorResolver;
import com.pribevan.mars.net.marsagent.MobileMailPlatformCode;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMobileMailAccountHandler extends NetTaskHandlerBaseForMars
{

    /**
     * Set from the second argument in GetTransmitData and written to the log.
     */
    private String UJAccount = "";

    public RequestMobileMailAccountHandler(int requestID)
    {
        super(requestID);
    }

    @Override
    public String GetTransmitData()
    {
        // Argument order is session value, account, then password; only the account is logged.
        String Did = args[0];
        UJAccount = args[1];
        String UJPassword = args[2];


        UjLog.LogInfo("UJAccount : " + UJAccount);

        JSONObject obj = new JSONObject();

        try
        {
            obj.put("cmd", 80);//cmd
            obj.put("session", Did);
            obj.put("mobilemailaccount", UJAccount);
            obj.put("mobilemailpassword", UJPassword);
        }
        catch (JSONException j)
        {
            // On failure the stack trace is printed and the partly built obj is still posted.
            j.printStackTrace();
        }

        return GetPostData(obj);
    }

    @Override
    public void OnNetReply()
    {
        resData = NetworkDefine.Decrypt_Reply(resData);
        UjLog.LogInfo("ResData : " + resData);
        ReplyDataHandler(resData);
    }

    @Override
    public void OnNetError(String url)
    {
    }

    @Override
    public void OnResponseCodeError(String url, int rescode)
    {
    }

    public void ReplyDataHandler(String Res)
    {
        try
        {
            JSONObject SVRCB = (new JSONObject(Res)).getJSONObject("SVRCB");
            // Example: with keys "0" (reply 12) and "1" (reply 801), index 0 is skipped and index
            // 1 is handled. With keys "0" and "2" only, the scan stops at missing "1".
            boolean exit = false;
            int index = 0;
            while (!exit)
            {
                if (SVRCB.has(Integer.toString(index)))
                {
                    JSONObject Obj = SVRCB.getJSONObject(Integer.toString(index));
                    // A missing or non-numeric "reply" throws JSONException, which ends the scan
                    // through the catch below.
                    if (Obj.getInt("reply") == 801)
                    {
                        // Status arrives as a string and is parsed here, so a non-numeric value
                        // throws NumberFormatException rather than JSONException.
                        int status = Integer.parseInt(Obj.getString("status"));
                        if (status != 0)
                        {
                            ServiceReplyResolver.StatusResolve(Obj);
                            return;
                        }

                        String code = Obj.getString("code");
                        UjLog.LogInfo("API Reply Code : " + code);

                        // Every code, including success, goes through the resolver before the
                        // success check.
                        MobileMailErrorResolver.DoResolve(MobileMailPlatform.CREATE_ACCOUNT, code);
                        if (code.equals(MobileMailPlatformCode.SUCCESS))
                        {
                            UjTools.SafeToast(UjTools.GetStringResource("mailauthtoast"));

                            // The toast shows whenever the code is success, but the dialog shows
                            // only while the login UI is active.
                            if (LoginMgr.Instance().IsLoginUI())
                            {
                                UjAlertDialog.Event _event = new UjAlertDialog.Event()
                                {
                                    @Override
                                    public void OnConfirm()
                                    {
                                        ViewMgr.Instance().SwitchFrame(102);
                                    }

                                    @Override
                                    public void OnCancel()
                                    {

                                    }
                                };
                                UjAlertDialog.Instance().Create(UjTools.GetStringResource("mailgoregist"), _event, UjAlertDialog.Type.ConfirmOnly);
                            }
                        }
                        // Only the first entry with reply 801 is handled; any later entries are
                        // not read.
                        exit = true;
                    }
                    else
                        index++;
                }
                else
                    exit = true;
            }

        }
        catch (JSONException j)
        {
            j.printStackTrace();
        }
    }
}
