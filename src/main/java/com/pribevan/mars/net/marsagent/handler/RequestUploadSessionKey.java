/*
 * Requests a session key from the server with command 94 and the current login session. It then
 * passes the returned key to DSSManager. Only SVRCB entry "1" is read, and a nonzero status is
 * ignored without a log line.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUploadSessionKey extends NetTaskHandlerBaseForMars
{
    public RequestUploadSessionKey (int type)
    {
        super(type);
    }

    @Override
    public String GetTransmitData()
    {
        JSONObject obj = new JSONObject();

        try
        {
            obj.put("cmd", 94);
            obj.put("session", LoginMgr.Instance().GetLoginSession());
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
        try
        {
            JSONObject jsonObj = new JSONObject(resData);
            JSONObject SVRCB = jsonObj.getJSONObject("SVRCB");
            // The key is read from index "1" only; if that entry is absent, getJSONObject throws
            // and the error is logged below.
            JSONObject replyObj = SVRCB.getJSONObject("1");

            int status = Integer.parseInt(replyObj.getString("status"));
            // Only status 0 carries a "sessionKey", so any other status leaves the DSSManager key
            // unchanged.
            if (status == 0)
            {
                String sessionKey = replyObj.getString("sessionKey");
                DSSManager.Instance().SetSessionKey(sessionKey);
            }
        }
        catch (JSONException j)
        {
            UjLog.LogErr(getClass().getSimpleName(), j);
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

}
