/*
 * Turns a mail api result code into a MobileMailPlatform message. The success code sends the api
 * and code; any other code is logged, shown as a toast and sent as an error together with the text
 * shown.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MobileMailPlatform;

public class MobileMailErrorResolver 
{
    // Reports the outcome of a mail account api to MobileMailPlatform, toasting a failure
    public static void DoResolve(String api, String code)
    {
        // Only the exact success code counts. code must not be null, since equals is called on it.
        if (code.equals(MobileMailPlatformCode.SUCCESS))
        {
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MOBILEMAIL_AGENT, MobileMailPlatform.MOBILEMAIL_PLATFORM_MSG_SUCCESS, new String[]{api, code});
            return;
        }
        // The same text is toasted and sent as the third element, so the receiver gets what the
        // user saw: the UnknowError string followed by " : " and the code.
        String message = UjTools.GetStringResource("UnknowError") + " : " + code;
        UjLog.LogErr("[MobileMail] " + api + " fail, code = " + code);
        UjTools.SafeToast(message);
        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MOBILEMAIL_AGENT, MobileMailPlatform.MOBILEMAIL_PLATFORM_MSG_ERROR, new String[]{api, code, message});
    }
}
