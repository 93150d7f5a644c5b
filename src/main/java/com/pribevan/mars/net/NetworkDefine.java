/*
 * Holds the agent ids and the service URLs read from string resources, and wraps QuHash with fixed
 * keys. Outgoing strings and the protocol token are encrypted with REQUEST_KEY, and replies are
 * decrypted with REPLY_KEY.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetworkDefineBase;

public class NetworkDefine extends NetworkDefineBase
{
    public enum AgentID
    {
        MarsAgent,
        GameAgent,
        ApiAgent,
        VoiceUploadAgent,
        VoiceDownloadAgent,
    }

    /**
     * These are read when the class is initialised. They are not final, so they can be replaced at
     * run time.
     */
    public static String URL_MARS_SERVICE = UjTools.GetStringResource("MarsServiceURL");
    public static String URL_MARS_WEBAPI = UjTools.GetStringResource("MarsWebApiURL");
    public static String URL_VOICE_UPLOAD_API = UjTools.GetStringResource("VoiceUploadURL");
    public static String URL_VOICE_DOWNLOAD_API = UjTools.GetStringResource("VoiceDownloadURL");

    // codec keys shared with the Mars service
    public static final String REQUEST_KEY = "MarsRequestKey01";
    public static final String REPLY_KEY = "MarsReplyKey0001";
    public static final String PROTOCOL_TOKEN = "MarsProtocol";

    public static String En_EncryptString(String s)
    {
        return QuHash.Encrypt(s, REQUEST_KEY);
    }

    /**
     * Takes no argument: it always encrypts the same PROTOCOL_TOKEN under REQUEST_KEY.
     */
    public static String En_ProtoString()
    {
        return QuHash.Encrypt(PROTOCOL_TOKEN, REQUEST_KEY);
    }

    public static String Decrypt_Reply(String s)
    {
        return QuHash.Decrypt(s, REPLY_KEY);
    }
}
