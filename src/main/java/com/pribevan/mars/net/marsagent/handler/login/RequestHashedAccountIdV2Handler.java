/*
 * Same device-id login as command 40, but sent as command 69. An accepted reply also stores the
 * password from field "3" and, when the account is new, raises LoginMgr.ShowSuccessFrame.
 * OnNetReply decrypts the reply and calls LoginByHashAccountId only when ReplyDataHandler returns
 * true. A reply is accepted only when its code is not 56, its status is 0 and its platformId is 9.
 * Network and response-code errors are ignored.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHashedAccountIdV2Handler extends NetTaskHandlerBaseForMars
{
    int status;
    String platformID = null;
    String replyType = null;
    private String replyToken = null;
    String secret = null;

    public RequestHashedAccountIdV2Handler(int requestID)
    {
        super(requestID);
    }

    @Override
    public String GetTransmitData()
    {
        String Did = args[0];
        String ForceLogin = args[1];

        JSONObject obj = new JSONObject();

        try
        {
            obj.put("cmd", 69);//cmd
            // The device id is sent bare as the session, unlike the comma-joined SNS session
            // strings.
            obj.put("session", Did);    //session
            obj.put("f", ForceLogin);       //force login
            obj.put("os", 1);                  //OS
            obj.put("regid", "NOREGID");
        }
        catch (JSONException j)
        {
            UjLog.LogErr(getClass().getSimpleName(), j);
        }

        return GetPostData(obj);
    }

    @Override
    public void OnNetReply()
    {
        resData = NetworkDefine.Decrypt_Reply(resData);

        UjLog.LogInfo("ResData : " + resData);

        //重新注册使用帳號id 來註冊
        if (ReplyDataHandler(resData))
        {
            LoginMgr.Instance().LoginByHashAccountId();
        }
    }

    @Override
    public void OnNetError(String url)
    {
    }

    @Override
    public void OnResponseCodeError(String url, int rescode)
    {
    }

    public boolean ReplyDataHandler(String Res)
    {
        try
        {
            // Only entry "0" under "SVRCB" is read, and a missing entry throws into the catch.
            JSONObject Obj0 = (new JSONObject(Res)).getJSONObject("SVRCB").getJSONObject("0");
            replyType = Obj0.getString("reply");

            // Reply code 56 returns at once after ErrorResolve.
            if (Integer.parseInt(replyType) == 56)
            {
                ServiceReplyResolver.ErrorResolve(Obj0);
                return false;
            }

            status = Integer.parseInt(Obj0.getString("status"));
            // A non-zero status or a wrong platform id only resolves or logs, then reaches the
            // final return false with LoginMgr unchanged.
            if (status != 0)
            {
                ServiceReplyResolver.StatusResolve(Obj0);
            }
            else
            {
                platformID = Obj0.getString("platformId");
                // A non-numeric platformId throws NumberFormatException, which the JSONException
                // catch does not handle.
                if (Integer.parseInt(platformID) != 9)
                {
                    UjLog.LogErr("NG... platform is not onclick (platformID = " + platformID + ")");
                }
                else
                {
                    LoginMgr.Instance().SetAccountID(Obj0.getString("0"));
                    LoginMgr.Instance().SetPlayerID(Obj0.getString("1"));
                    LoginMgr.Instance().SetIsNewAccount(Obj0.getString("2"));
                    // Field "3" is stored whatever its value, so an empty string overwrites any
                    // saved password. A missing key throws and leaves the earlier setters applied.
                    LoginMgr.Instance().SetOnClickPassword(Obj0.getString("3"));
                    LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);

                    LoginMgr.Instance().SetSysAccount(Obj0.getString("0"));
                    LoginMgr.Instance().SetSysPlayerID(Obj0.getString("1"));
                    // The Sys UID is set to an empty string, replacing any UID from a bind or SNS
                    // login.
                    LoginMgr.Instance().SetSysPribevanUID("");


                    UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
                    UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
                    UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
                    // Reads the flag back through LoginMgr after setting it from the string in
                    // field "2".
                    if (LoginMgr.Instance().IsNewAccount())
                    {
                        // The flag is only ever raised here, never cleared, so it stays true from
                        // any earlier new-account login.
                        LoginMgr.ShowSuccessFrame = true;
                    }
                    return true;
                }
            }
        }
        catch (JSONException j)
        {
            UjLog.LogErr(getClass().getSimpleName(), j);
        }
        // Reached after a rejected status, a wrong platform id or a JSONException.
        return false;
    }
}
