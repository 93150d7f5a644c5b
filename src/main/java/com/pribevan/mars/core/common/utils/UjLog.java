/*
 * Routes tagged messages to Android's log at error, warning, info and debug levels, dropping each
 * one unless the configured threshold is at or below its level. Error messages can also be sent to
 * the server through the network manager, at most once while the send flag stays cleared.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Log;

import com.pribevan.mars.core.MarsDefineBase;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

public class UjLog
{
    /**
     * Every message uses this one tag, so filtering logcat by it shows all output from these
     * methods.
     */
    private static final String TAG = "MARS";

    public static void LogErr(String msg)
    {
        LogErr(msg, false);
    }

    public static void LogErr(String msg, boolean toServer)
    {
        LogErr(msg, null, toServer);
    }

    public static void LogErr(String msg, Throwable tr)
    {
        LogErr(msg, tr, false);
    }

    public static void LogErr(String msg, Throwable tr, boolean toServer)
    {
        // The threshold is compared against Android's level constants, which rise from DEBUG to
        // ERROR; e.g. a threshold of Log.WARN keeps errors and warnings but drops info and debug.
        if (MarsDefineBase.Debug_Threadhold <= Log.ERROR)
        {
            if (tr != null)
            {
                Log.e(TAG, msg, tr);
            }
            else
            {
                Log.e(TAG, msg);
            }
            if (toServer)
            {
                // The flag is cleared after the first send, so later errors stay local until other
                // code sets it again; a send also needs the threshold check above to pass.
                if (MarsDefineBase.Debug_SendErrToServer)
                {
                    // The payload is the message, an empty string and "0", sent with the Mars
                    // agent's send-log protocol.
                    NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent,
                            MarsNetworkAgent.PROTOCOL_SEND_LOG_TO_SERVER,
                            new String[]{msg, "", "0"});
                    MarsDefineBase.Debug_SendErrToServer = false;
                }
            }
        }
    }

    public static void LogWarn(String msg)
    {
        LogWarn(msg, null);
    }

    public static void LogWarn(String msg, Throwable tr)
    {
        if (MarsDefineBase.Debug_Threadhold <= Log.WARN)
        {
            if (tr != null)
            {
                Log.w(TAG, msg, tr);
            }
            else
            {
                Log.w(TAG, msg);
            }
        }
    }

    public static void LogInfo(String msg)
    {
        LogInfo(msg, null);
    }

    public static void LogInfo(String msg, Throwable tr)
    {
        if (MarsDefineBase.Debug_Threadhold <= Log.INFO)
        {
            if (tr != null)
            {
                Log.i(TAG, msg, tr);
            }
            else
            {
                Log.i(TAG, msg);
            }
        }
    }

    /**
     * Unlike the other levels, debug has no Throwable overload.
     */
    public static void LogDebug(String msg)
    {
        if (MarsDefineBase.Debug_Threadhold <= Log.DEBUG)
        {
            Log.d(TAG, msg);
        }
    }
}
