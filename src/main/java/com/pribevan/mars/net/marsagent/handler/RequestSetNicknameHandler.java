/*
 * Asks the server to set the player's nickname with command 101 and applies it locally on success.
 * GetTransmitData takes the nickname from args[0] and remembers it in a field. ReplyDataHandler
 * later copies that field into LoginMgr.Nickname, so GetTransmitData must run before the reply is
 * handled. The reply's SVRCB entries are searched in index order for the first reply 102 entry.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSetNicknameHandler extends NetTaskHandlerBaseForMars
{
    /**
     * Set in GetTransmitData and read back when the reply arrives; it stays null if no request was
     * built.
     */
    String nickname = null;

    public RequestSetNicknameHandler(int type) 
    {
        super(type);
    }

    @Override
    public String GetTransmitData()
    { 
        // Throws if args is empty, since index 0 is read without a check.
        nickname = args[0];

        JSONObject obj = new JSONObject();

        try 
        {
            obj.put("cmd", 101);
            obj.put("session", LoginMgr.Instance().GetLoginSession());
            obj.put("nickname", nickname);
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
            JSONObject jsonObj = new JSONObject(res);
            JSONObject SVRCB = jsonObj.getJSONObject("SVRCB");
            boolean exit = false;
            int index = 0;
            while (!exit)
            {
                if (SVRCB.has(Integer.toString(index)) == true)
                {
                    JSONObject Obj = SVRCB.getJSONObject(Integer.toString(index));
                    // Only the first reply 102 entry is acted on; other reply ids are skipped by
                    // advancing the index.
                    if (Obj.getInt("reply") == 102)
                    {
                        int status = Integer.parseInt(Obj.getString("status"));

                        // A nonzero status logs the failure and returns, leaving LoginMgr.Nickname
                        // unchanged.
                        if (status != 0)
                        {
                            UjLog.LogErr(UjTools.GetStringResource("SettingNicknameFail"));
                            return;
                        }

                        LoginMgr.Nickname = nickname;
                        
                        UjLog.LogInfo(UjTools.GetStringResource("SettingNicknameFinish"));
                        // Runs only after a successful reply, and only after the new nickname has
                        // been stored.
                        LoginMgr.Instance().RequestSetNickname(false);
                        exit = true;
                    }
                    else
                    {
                        index++;
                    }
                }
                else
                {
                    // A missing index ends the search, so a reply without a 102 entry changes
                    // nothing and logs nothing.
                    exit = true;
                }
            }
        }
        catch (JSONException j)
        {
            UjLog.LogErr(getClass().getSimpleName(), j);
        }
    }

}
