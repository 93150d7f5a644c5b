/*
 * Publishes a post to the current user's feed through the Facebook Graph API and reports the
 * outcome to the rest of the program. PostMessage packs its six strings into request parameters,
 * sends an asynchronous POST to /me/feed with the current access token, and returns at once. The
 * callback later does one of two things: on a token-modified error it hands the same arguments
 * back to FacebookPlugin, and otherwise it shows a toast, logs, and sends a success or error
 * message to the Facebook platform agent through MarsMain.
 */
package com.pribevan.mars.facebook.GraphApi;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.facebook.FacebookDefine;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookPost {
	/**
	 * Returns before the post completes, so the outcome arrives only through the callback's
	 * message. The six parameters are final so that the callback can capture them for the resend.
	 */
	public static void PostMessage(final String msg,final String link,final String pic,final String decrip,final String name,final String Caption )
	{
		Bundle postParams = new Bundle();
	    postParams.putString("message", msg);
	    postParams.putString("link", link);
	    postParams.putString("picture",pic);
	    postParams.putString("description",decrip);
	    postParams.putString("name", name);
	    postParams.putString("caption",Caption);
	    // The token is read when the request is built, so the call uses whichever token is current
	    // at that moment.
	    GraphRequest requestPost = new GraphRequest(AccessToken.getCurrentAccessToken(),"/me/feed"
	     , postParams, HttpMethod.POST, new GraphRequest.Callback()
	    {
				public void onCompleted(GraphResponse response)
				{
					if(response.getError()!=null)
					{
						switch(response.getError().getErrorCode())
						{
						// This branch resends through FacebookPlugin with the captured arguments
						// instead of reporting an error, so it sends no message to the agent
						// itself.
						case FacebookDefine.CODE_ERROR_TOKENMODIFY_MESSAGE:
		     				UjLog.LogErr("Token Modified, maybe user do something by web facebook, try again");
		     				FacebookPlugin.Instance().PostMessage(msg,link,pic,decrip,name,Caption);
		     				break;
		     				
						case FacebookDefine.CODE_ERROR_PERMISSION_MESSAGE:
		     				UjTools.SafeToast(UjTools.GetStringResource("PermissionError"));
		     				UjLog.LogErr(UjTools.GetStringResource("PermissionError"));
		     				// The error payload is three strings: the API name, the error code as
		     				// decimal text, and Facebook's error message. The duplicate and
		     				// default branches send the same shape.
		     				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
		     						new String[]{FacebookPlatform.POSTMESSAGE_API,Integer.toString(response.getError().getErrorCode()),response.getError().getErrorMessage()});
		     				break;
		     				
						case FacebookDefine.CODE_ERROR_DUPLICATE_MESSAGE:
		     				UjTools.SafeToast(UjTools.GetStringResource("NotAllowDuplicatePosts"));
		     				UjLog.LogErr(UjTools.GetStringResource("NotAllowDuplicatePosts"));
		     				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
		     						new String[]{FacebookPlatform.POSTMESSAGE_API,Integer.toString(response.getError().getErrorCode()),response.getError().getErrorMessage()});
		        			break;
		        			
						// Unlike the named cases, the toast appends the raw code to a prefix
						// resource. For example, code 100 shows the FailErrorCode text followed by
						// 100.
						default:	//Undefined Error, dump msg and return ErrorMsg
		        			UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + Integer.toString(response.getError().getErrorCode()));
		        			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
		        					new String[]{FacebookPlatform.POSTMESSAGE_API,Integer.toString(response.getError().getErrorCode()),response.getError().getErrorMessage()});
		        			UjLog.LogErr("Undefined Facebook ErrorCode:" + response.getError().getErrorCode());
		        			break;
						}
					}
					else
					{
						UjLog.LogInfo(UjTools.GetStringResource("MessagePosted"));
						UjTools.SafeToast(UjTools.GetStringResource("MessagePosted"));
						// The success payload has two strings, the API name and CODE_SUCCESS as
						// text; nothing from the response body is passed on.
						MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,new String[]{FacebookPlatform.POSTMESSAGE_API,Integer.toString(FacebookDefine.CODE_SUCCESS)});
					}
	    	}
	    });
	    // Sends the request without blocking the caller, and onCompleted runs once the response
	    // arrives.
	    requestPost.executeAsync();
	}
}
