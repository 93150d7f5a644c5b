/*
 * Builds a log report for the server and decrypts the server's reply. GetTransmitData takes the
 * log text, stack trace and type from args, adds command 30 and the login session, and passes the
 * JSON to GetPostData. Network and response-code errors are ignored.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLogToServerHandler extends NetTaskHandlerBaseForMars 
{
    public SendLogToServerHandler(int type) 
    {
        super(type);
    }

    @Override
    public String GetTransmitData()
    { 
        String ErrorLog = args[0];
        String StackTrace = args[1];
        String LogType = args[2];
        
        JSONObject obj = new JSONObject();

        try 
        {
            obj.put("cmd", 30);
            obj.put("session", LoginMgr.Instance().GetLoginSession());
            // LogType must be a decimal integer string; otherwise Integer.valueOf throws
            // NumberFormatException, which the JSONException handler below does not catch.
            obj.put("l2s_type", Integer.valueOf(LogType));
            obj.put("l2s_log", ErrorLog);
            obj.put("l2s_stackTrace", StackTrace);
        }
        catch (JSONException j)
        {
            // After logging, the object is still posted with whatever fields were set before the
            // failure.
            UjLog.LogErr(getClass().getSimpleName(), j);
        }  

        return GetPostData(obj);
    }

    @Override
    public void OnNetReply() 
    {
        // Overwrites resData in place, so anything reading it after this callback gets the
        // decrypted form.
        resData = NetworkDefine.Decrypt_Reply(resData);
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
