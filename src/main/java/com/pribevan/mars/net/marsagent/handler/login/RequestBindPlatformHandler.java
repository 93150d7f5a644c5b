/*
 * Sends a bind-platform request (command 36) carrying the current login session, then reads the
 * server's reply and applies the bound identity to LoginMgr. GetTransmitData joins the device id,
 * platform id, option and token from args into one comma-separated "data" field. OnNetReply
 * decrypts the reply and passes it to ReplyDataHandler, which scans the numbered entries under
 * "SVRCB" for the one whose reply code is 37. Network and response-code errors are ignored.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.facebook.FacebookDefine;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBindPlatformHandler extends NetTaskHandlerBaseForMars
{

    public RequestBindPlatformHandler(int requestID)
    {
        super(requestID);
    }

    @Override
    public String GetTransmitData()
    {
        // args must hold at least four entries in this order; a shorter array throws
        // ArrayIndexOutOfBoundsException here, which nothing in this method catches.
        String DeviceID = args[0];
        String PlatformID = args[1];
        String Option = args[2];
        String Token = args[3];

        JSONObject Obj = new JSONObject();

        try
        {
            Obj.put("cmd", 36);//cmd
            Obj.put("session", LoginMgr.Instance().GetLoginSession());    //session
            // The values are joined without escaping, so a comma inside any of them shifts the
            // fields the server sees.
            Obj.put("data", DeviceID + "," + PlatformID + "," + Option + "," + Token); //data
        }
        catch (JSONException j)
        {
            // After a JSONException the partly filled object is still posted.
            UjLog.LogErr(getClass().getSimpleName(), j);
        }

        return GetPostData(Obj);
    }

    @Override
    public void OnNetReply()
    {
        // resData is overwritten with its decrypted form, so the log and the parser both see the
        // plain text.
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
            // If the text does not parse or has no "SVRCB", a JSONException jumps to the catch and
            // LoginMgr is left untouched.
            JSONObject SVRCB = (new JSONObject(Res)).getJSONObject("SVRCB");
            boolean exit = false;
            int index = 0;
            // Tries keys "0", "1", "2", … in order until a key is missing or a reply-37 entry is
            // handled. For example, with entry 0 at reply 12 and entry 1 at reply 37, index stops
            // at 1. A gap in the numbering ends the scan before later entries are reached.
            while (!exit)
            {
                if (SVRCB.has(Integer.toString(index)))
                {
                    JSONObject Obj = SVRCB.getJSONObject(Integer.toString(index));
                    if (Obj.getInt("reply") == 37)
                    {
                        // status arrives as a string, and a non-numeric value throws
                        // NumberFormatException, which the JSONException catch does not handle.
                        int status = Integer.parseInt(Obj.getString("status"));
                        if (status != 0)
                        {
                            // A non-zero status is passed to ServiceReplyResolver, and the handler
                            // stops before any LoginMgr change.
                            ServiceReplyResolver.StatusResolve(Obj);
                            return;
                        }

                        // Account and player mismatches are only logged, and the bind result is
                        // still applied.
                        if (!LoginMgr.Instance().GetAccountID().equals(Obj.getString("0")))
                            UjLog.LogErr("AccountId not match");

                        if (!LoginMgr.Instance().GetPlayerID().equals(Obj.getString("1")))
                            UjLog.LogErr("PlayerId not match");

                        UjTools.SafeToast(UjTools.GetStringResource("BindSuccess"));

                        int BindPlatformId = Obj.getInt("2");
                        int NeedRestart = Obj.getInt("3");

                        // Field "4" is stored both as the UJUID and as the Sys copy.
                        LoginMgr.Instance().SetUJUID(Obj.getString("4"));

                        LoginMgr.Instance().SetSysPribevanUID(Obj.getString("4"));

                        // When the Facebook plugin reports double login and the bound platform id
                        // is 16, read permissions are requested and the method returns. In that
                        // case no bind-success message is sent and the final log line is skipped.
                        if (FacebookPlugin.Instance().GetDoubleLogin() && BindPlatformId == 16)
                        {
                            FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_READ, new String[]{"public_profile", "user_friends"});
                            return;
                        }
                        else
                        {
                            // Any other platform id is broadcast through MarsMain to the
                            // mars-agent platform, with the player id and the bound platform id as
                            // string arguments.
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS, new String[]{LoginMgr.Instance().GetPlayerID(), Integer.toString(BindPlatformId)});
                        }

                        // NeedRestart is only logged and has no other effect.
                        UjLog.LogInfo("Platform " + BindPlatformId + " Is Bind, need restart? " + NeedRestart);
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
            UjLog.LogErr(getClass().getSimpleName(), j);
        }
    }
}
