/*
 * Turns the failure fields of decrypted server reply entries into a toast, a log line and a
 * platform error message. ErrorResolve handles entries with reply id 56. It maps the numeric code
 * in field "0" to a localized string resource. StatusResolve does the same for a nonzero "status"
 * field. After the user is told, both forward the code through MarsMain.SendMessage as
 * MARS_PLATFORM_MSG_ERROR on the PLATFORM_MARS_AGENT channel. Both methods are static and keep no
 * state, and RequestAdditionalMarsProtocolHandler calls ErrorResolve when it meets a reply 56
 * entry.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceReplyResolver 
{
    /**
     * Expects one SVRCB entry object and acts only when its "reply" field parses to 56. Each known
     * error code gets its own string resource, which is shown as a toast and then logged as an
     * error.
     */
    public static void ErrorResolve(JSONObject replyObj)
    {
        try
		{
            // The reply id is read as a string and then parsed, so a numeric string value such as
            // "56" is what this code expects.
            int replyType = Integer.parseInt(replyObj.getString("reply"));
            // Any other reply id only writes an info log line; no toast is shown and no platform
            // message is sent.
            if(replyType != 56)
            {
                UjLog.LogInfo("reply id : "+ Integer.toString(replyType) +" is Run in error handler... NG!!");
            }
            else
            {
                // The raw text is kept so it can be forwarded unchanged at the end, while the
                // parsed int picks the branch. For example, field "0" = "22" shows the
                // PlayerIdNotFound toast and then sends {"22"}.
                String error_Code_String = replyObj.getString("0");
                int error_Code = Integer.parseInt(replyObj.getString("0"));
                if(error_Code == 21)
                {
                    // Codes 21 and 28 also read field "1". If that field is absent, getString
                    // throws and the catch below ends the method, so no toast appears and no
                    // platform message is sent.
                    String error_String = replyObj.getString("1");
                    // Code 21 is only logged, with the server's detail text; unlike the other
                    // codes it shows no toast.
                    UjLog.LogErr("Server表格錯誤 : " + error_String);
                }
                else if(error_Code == 23)
                {
                    UjTools.SafeToast(UjTools.GetStringResource ("PlayerIdInvalid"));
                    UjLog.LogErr (UjTools.GetStringResource ("PlayerIdInvalid"));
                }
                else if(error_Code == 24)
                {
                    UjTools.SafeToast(UjTools.GetStringResource ("PlayerIdFormError"));
                    UjLog.LogErr (UjTools.GetStringResource ("PlayerIdFormError"));
                }
                else if(error_Code == 22)
                {
                    UjTools.SafeToast(UjTools.GetStringResource ("PlayerIdNotFound"));
                    UjLog.LogErr (UjTools.GetStringResource ("PlayerIdNotFound"));
                }
                else if(error_Code == 12)
                {
                    UjTools.SafeToast(UjTools.GetStringResource ("SessionTimeOut"));
                    UjLog.LogErr (UjTools.GetStringResource ("SessionTimeOut"));
                }
                else if(error_Code == 20)
                {
                    UjTools.SafeToast(UjTools.GetStringResource ("ServerInMaintain"));
                    UjLog.LogErr (UjTools.GetStringResource ("ServerInMaintain"));
                }
                else if(error_Code == 28)
                {
                    String error_String = replyObj.getString("1");
                    UjTools.SafeToast(UjTools.GetStringResource ("RedisAuthError"));
                    // The server's detail text goes into the log only, not into the toast.
                    UjLog.LogErr (UjTools.GetStringResource ("RedisAuthError") + " : " + error_String);
                }
                else if(error_Code == 30)
                {
                    UjTools.SafeToast(UjTools.GetStringResource ("VersionNotMatch"));
                    UjLog.LogErr (UjTools.GetStringResource ("VersionNotMatch"));
                }
                else if(error_Code == 17)
                {
                    UjTools.SafeToast(UjTools.GetStringResource ("IllegalSession"));
                    UjLog.LogErr (UjTools.GetStringResource ("IllegalSession"));
                }
                else if(error_Code == 19)
                {
                    UjTools.SafeToast(UjTools.GetStringResource ("IllegalPasskey"));
                    UjLog.LogErr (UjTools.GetStringResource ("IllegalPasskey"));
                }
                else
                {
                    // Unknown codes append the number to the UnResolvedError text, so code 99
                    // yields that text followed by "99" in both the toast and the log.
                    UjTools.SafeToast(UjTools.GetStringResource ("UnResolvedError") + Integer.toString (error_Code));
                    UjLog.LogErr(UjTools.GetStringResource ("UnResolvedError") + Integer.toString (error_Code));
                }

                // Every branch of the reply 56 path reaches this line, known and unknown codes
                // alike, so listeners always get the code after the user feedback.
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String []{error_Code_String});
            }
        }
        catch (JSONException j) {  j.printStackTrace(); }
    }

    /**
     * Reads a numeric "status" from a reply object. Zero means success and is left alone. Listed
     * nonzero codes log a status name and show a matching toast before the platform error message
     * goes out.
     */
    public static void StatusResolve(JSONObject replyObj)
    {
        // The catch below takes every Exception, including missing keys and non-numeric text. It
        // prints a stack trace and sends no platform message.
        try
        {
            int status = Integer.parseInt(replyObj.getString("status"));
            if (status != 0)
            {
                if (status == 41001)
                {
                    UjLog.LogErr("STATUS_INPUT_PARAMS_ERROR (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource ("AccountIdFormError"));
                }
                else if (status == 41002)
                {
                    UjLog.LogErr("STATUS_PARAM_COUNT_ERROR (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource ("AccountIdCountError"));
                }
                else if (status == 41003)
                {
                    UjLog.LogErr("STATUS_GET_ACCOUNT_ID_FAIL (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource ("AccountIdInvalid"));
                }
                else if (status == 41004)
                {
                    UjLog.LogErr("STATUS_GET_PLATFORM_MGR_EXCEPTION (code = " + status + ")");
                    // "platformErrorCode" is read only for status 41004, so other statuses need
                    // not carry it.
                    int code = Integer.parseInt(replyObj.getString("platformErrorCode"));
                    switch (code)
                    {
                        // Sub-codes 1 to 4 send a two-element message {status, sub-code}, for
                        // example {"41004","2"} for a wrong password. They then return early, so
                        // the single-element send at the end does not fire a second time.
                        case 1:
                            // Case 1 sends the message before the toast and writes no log line
                            // beyond the 41004 one above; cases 2 to 4 log and toast first.
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(code)});
                            UjTools.SafeToast(UjTools.GetStringResource ("AccountInvalid"));
                            return;
                        case 2:
                            UjLog.LogErr("STATUS_CHECK_PASSWORD_FAIL (code = " + status + ")");
                            UjTools.SafeToast(UjTools.GetStringResource ("AccountPasswordError"));
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(code)});
                            return;
                        case 3:
                            UjLog.LogErr("STATUS_BLOCKED_TEMPORARILY (code = " + status + ")");
                            UjTools.SafeToast(UjTools.GetStringResource ("AccountBlocked"));
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(code)});
                            return;
                        case 4:
                            UjLog.LogErr("STATUS_PARAM_ERROR (code = " + status + ")");
                            UjTools.SafeToast(UjTools.GetStringResource ("ParamError"));
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(code)});
                            return;
                        default:
                            // Any other sub-code leaves after only the 41004 log line, with no
                            // toast and no platform message.
                            return;
                    }
                }
                else if (status == 71001)
                {
                    UjLog.LogErr("STATUS_PASSWORD_FORMAT_INVALID (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource ("PasswordFormatError"));
                }
                else if (status == 71002)
                {
                    UjLog.LogErr("STATUS_PASSWORD_NOT_MATCH (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource ("PasswordNotMatch"));
                }
                else if (status == 71003)
                {
                    UjLog.LogErr("STATUS_PASSWORD_IS_EMPTY (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource ("PasswordIsEmpty"));
                }
                else if (status == 71004)
                {
                    UjLog.LogErr("STATUS_PLAYER_ID_NOT_EXISTS (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource ("AccountInvalid"));
                }
                else if (status == 36001)
                {
                    // Codes 36001 and 36002 share the ParamError toast and differ only in the
                    // logged name.
                    UjLog.LogErr("STATUS_INPUT_BIND_PARAMS_ERROR (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource ("ParamError"));
                }
                else if (status == 36002)
                {
                    UjLog.LogErr("STATUS_PARAM_BIND_COUNT_ERROR (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource ("ParamError"));
                }
                else if (status == 36003)
                {
                    UjLog.LogErr("STATUS_ALREADY_BIND (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource ("AlreadyBind"));
                }
                else if (status == 36007)
                {
                    UjLog.LogErr("STATUS_ALREADY_BIND_OTHER (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource ("AlreadyBindOther"));
                }
                else if (status == 36004)
                {
                    UjLog.LogErr("STATUS_UNKNOWN_BIND_OPTION (code = " + status + ")");
                    // Codes 36004 to 36006 append the status to the BindFail text, giving, for
                    // example, the BindFail text followed by " : 36005".
                    UjTools.SafeToast(UjTools.GetStringResource ("BindFail") + " : " + status);
                }
                else if (status == 36005)
                {
                    UjLog.LogErr("STATUS_CREATE_PLAYER_ENTITY_FAIL (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource ("BindFail") + " : " + status);
                }
                else if (status == 36006)
                {
                    UjLog.LogErr("STATUS_EXECUTE_FUNCTION_FAIL (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource ("BindFail") + " : " + status);
                }
                else if (status == 41005)
                {
                    UjLog.LogErr("STATUS_GET_UNKNOWN_EXCEPTION (code = " + status + ")");
                    UjTools.SafeToast(UjTools.GetStringResource ("UnknowError"));
                }
                // Reached for every nonzero status except 41004. An unlisted value such as 50000
                // gets no log or toast here but still sends {"50000"}.
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status)});
            }
        }
        catch (Exception j) {  j.printStackTrace(); }
    }

}
