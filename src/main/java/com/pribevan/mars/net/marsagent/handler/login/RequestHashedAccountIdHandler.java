/*
 * Logs in by device id alone (command 40), sending a force-login flag, os 1 and regid "NOREGID".
 * ReplyDataHandler accepts a reply only when its code is not 56, its status is 0 and its
 * platformId is 9. It then stores the account and player ids in LoginMgr and clears the Sys UID.
 * OnNetReply decrypts the reply and calls LoginByHashAccountId only on that accepted case. Network
 * and response-code errors are ignored.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHashedAccountIdHandler extends NetTaskHandlerBaseForMars
{
    int status;
    String platformID = null;
    String replyType = null;
    private String replyToken = null;

    public RequestHashedAccountIdHandler(int requestID)
    {
        super(requestID);
    }

    @Override
    public String GetTransmitData()
    {
        // args must hold the device id and the force-login value; extra entries are ignored.
        String Did = args[0];
        String ForceLogin = args[1];

        JSONObject Obj = new JSONObject();

        try
        {
            Obj.put("cmd", 40);//cmd
            Obj.put("session", Did);    //session
            // ForceLogin is sent as the string it arrived as, with no conversion.
            Obj.put("f", ForceLogin);       //force login
            Obj.put("os", 1);                  //OS
            Obj.put("regid", "NOREGID");
        }
        catch (JSONException j)
        {
            UjLog.LogErr(getClass().getSimpleName(), j);
        }

        return GetPostData(Obj);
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

            // Each rejection below returns false before LoginMgr is touched, so a failed reply
            // keeps the previous login state.
            if (Integer.parseInt(replyType) == 56)
            {
                ServiceReplyResolver.ErrorResolve(Obj0);
                return false;
            }

            status = Integer.parseInt(Obj0.getString("status"));
            if (status != 0)
            {
                ServiceReplyResolver.StatusResolve(Obj0);
                return false;
            }

            platformID = Obj0.getString("platformId");
            // Any platformId other than 9 is logged and rejected, and a non-numeric value throws
            // NumberFormatException, which is not caught here.
            if (Integer.parseInt(platformID) != 9)
            {
                UjLog.LogErr("NG... platform is not onclick (platformID = " + platformID + ")");
                return false;
            }

            // Fields "0", "1" and "2" give the account id, player id and new-account flag. The
            // first two are also copied into the Sys fields.
            LoginMgr.Instance().SetAccountID(Obj0.getString("0"));
            LoginMgr.Instance().SetPlayerID(Obj0.getString("1"));
            LoginMgr.Instance().SetIsNewAccount(Obj0.getString("2"));
            LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);

            LoginMgr.Instance().SetSysAccount(Obj0.getString("0"));
            LoginMgr.Instance().SetSysPlayerID(Obj0.getString("1"));

            // Sets the Sys UID to an empty string, so a UID written by an earlier bind or SNS
            // login does not carry into this login.
            LoginMgr.Instance().SetSysPribevanUID("");


            UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
            UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
            UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
            return true;
        }
        catch (JSONException j)
        {
            UjLog.LogErr(getClass().getSimpleName(), j);
        }
        // Reached only after a JSONException.
        return false;
    }
}
