/*
 * Builds a cmd 43 request whose session value is the first argument, then decrypts the reply and
 * reads entry "0" of its "SVRCB" object. A reply code of 56 goes to
 * ServiceReplyResolver.ErrorResolve. Any other code stores fields "0" to "3" in LoginMgr as
 * account, player, new-account flag and device IDs, and copies three of them into the Sys fields.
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

public class RequestHashedAccountIdByPlayerIdHandler extends NetTaskHandlerBaseForMars
{
    /**
     * Holds the raw reply code string from the last ReplyDataHandler call and stays null until a
     * reply is parsed.
     */
    String replyType = null;
    public RequestHashedAccountIdByPlayerIdHandler(int requestID)
    {
        super(requestID);
    }

    @Override
    public String GetTransmitData()
    {
        // The first argument is sent as the "session" value under this key.
        String PlayerID = args[0];

        JSONObject obj = new JSONObject();

        try
        {
            obj.put("cmd", 43);//cmd
            obj.put("session", PlayerID);    //session
        }
        catch (JSONException j)
        {
            UjLog.LogErr(getClass().getSimpleName(), j);
        }

        // If a put fails, the error is only logged and whatever obj holds is still posted.
        return GetPostData(obj);
    }

    @Override
    public void OnNetReply()
    {
        // resData is overwritten with the decrypted text, so it holds plaintext from here on.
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

    public void ReplyDataHandler(String res)
    {
        try
        {
            // A missing "SVRCB", "0" or "reply" key throws JSONException, which is caught below,
            // so LoginMgr is left untouched.
            JSONObject SVRCB = (new JSONObject(res)).getJSONObject("SVRCB");
            JSONObject Obj0 = SVRCB.getJSONObject("0");
            replyType = Obj0.getString("reply");

            if (Integer.parseInt(replyType) == 56)
            {
                ServiceReplyResolver.ErrorResolve(Obj0);
            }
            else
            {
                // The setters run in order, so a missing later key such as "3" throws after
                // account, player and flag are already stored.
                LoginMgr.Instance().SetAccountID(Obj0.getString("0"));
                LoginMgr.Instance().SetPlayerID(Obj0.getString("1"));
                LoginMgr.Instance().SetIsNewAccount(Obj0.getString("2"));
                LoginMgr.Instance().SetDeviceID(Obj0.getString("3"));

                // Only account, player and device are mirrored into the Sys fields; the
                // new-account flag "2" is not.
                LoginMgr.Instance().SetSysAccount(Obj0.getString("0"));
                LoginMgr.Instance().SetSysPlayerID(Obj0.getString("1"));
                LoginMgr.Instance().SetSysDeviceID(Obj0.getString("3"));

                UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
                UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
                UjLog.LogInfo("Reply_DeviceID : " + LoginMgr.Instance().DeviceID());
                UjLog.LogInfo("Reply_IsNewAccount : " + LoginMgr.Instance().IsNewAccount());
            }
        }
        catch (JSONException j)
        {
            UjLog.LogErr(getClass().getSimpleName(), j);
        }
    }
}
