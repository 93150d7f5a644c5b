/*
 * Asks the service for a hashed account id using a social-platform token (command 41). On a clean
 * reply it stores the returned account and player ids in LoginMgr and starts LoginByHashAccountId.
 * args supplies the device id, platform id and token, which become one "session" string.
 * OnNetReply decrypts the reply, and only a true result from ReplyDataHandler leads to the login
 * call. Network and response-code errors are ignored.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHashedAccountIdBySnsHandler extends NetTaskHandlerBaseForMars
{
    /**
     * Together with replyType and status, this is set by ReplyDataHandler from the latest reply.
     */
    String platformID = null;
    String replyType = null;
    int status;

    public RequestHashedAccountIdBySnsHandler(int requestID)
    {
        super(requestID);
    }

    @Override
    public String GetTransmitData()
    {
        String Did = args[0];
        String PlatformId = args[1];
        String Token = args[2];

        JSONObject obj = new JSONObject();

        try
        {
            obj.put("cmd", 41);//cmd
            // For example, Did "d1", PlatformId "5" and Token "t" give "d1,5,1,NOREGID,t".
            obj.put("session", Did + "," + PlatformId + ",1,NOREGID," + Token); //session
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
        // A false result means an error reply, a bad status or a parse failure, and login is not
        // attempted.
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
            // Only entry "0" under "SVRCB" is examined, and a missing entry throws into the catch.
            JSONObject Obj0 = (new JSONObject(Res)).getJSONObject("SVRCB").getJSONObject("0");
            replyType = Obj0.getString("reply");

            // Reply code 56 goes to ErrorResolve and then reaches the final return false.
            if (Integer.parseInt(replyType) == 56)
            {
                ServiceReplyResolver.ErrorResolve(Obj0);
            }
            else
            {
                status = Integer.parseInt(Obj0.getString("status"));
                // A non-zero status is handed to StatusResolve before any LoginMgr field changes.
                if (status != 0)
                {
                    ServiceReplyResolver.StatusResolve(Obj0);
                    return false;
                }
                // Fields "0", "1" and "2" give the account id, player id and new-account flag. The
                // first two are also stored as Sys copies below.
                LoginMgr.Instance().SetAccountID(Obj0.getString("0"));
                LoginMgr.Instance().SetPlayerID(Obj0.getString("1"));
                LoginMgr.Instance().SetIsNewAccount(Obj0.getString("2"));
                // Records the service URL as the one this login used.
                LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);

                platformID = Obj0.getString("platformId");

                LoginMgr.Instance().SetSysAccount(Obj0.getString("0"));
                LoginMgr.Instance().SetSysPlayerID(Obj0.getString("1"));

                UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
                UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
                UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
                return true;
            }
        }
        catch (JSONException j)
        {
            UjLog.LogErr(getClass().getSimpleName(), j);
        }
        // Reached after reply 56 or a JSONException.
        return false;
    }
}
