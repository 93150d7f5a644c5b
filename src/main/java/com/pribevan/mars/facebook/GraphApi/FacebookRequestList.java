/*
 * Reads and deletes the current user's app requests through the Facebook Graph API. Each method
 * sends an asynchronous request with the current access token and returns immediately. The
 * callback reports to the Facebook platform agent through MarsMain, putting the API name first in
 * the payload and, on failure, the error code and message after it.
 */
package com.pribevan.mars.facebook.GraphApi;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookRequestList {
	public static void GetRequestList()
	{
		// This path has no leading slash, unlike the delete path, and the request sends no
		// parameters.
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),"me/apprequests"
		     , null, HttpMethod.GET, new GraphRequest.Callback()
		    {
		     public void onCompleted(GraphResponse response)
		     {
		     if(response.getError() ==null)
		     {
		    	 // The raw response text is stored on FacebookPlatform before the message is sent,
		    	 // so the stored value and the payload carry the same string.
		    	 String data = response.getRawResponse();
		    	 FacebookPlatform.Instance().SetFacebookRequestDate(data);
		    	 MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,new String[]{FacebookPlatform.SEND_REQUEST_DATA_API,data});
		     }
		     else
		     {
		    	 MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,new String[]{FacebookPlatform.SEND_REQUEST_DATA_API,Integer.toString(response.getError().getErrorCode()),response.getError().getErrorMessage()});
		     }
		    }});
		    
		    request.executeAsync();
	}
	public static void DeleteRequest(String requestID)
	{
		// The request ID forms the whole path, so the Graph API treats it as the object to delete.
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),"/" + requestID
		     , null, HttpMethod.DELETE, new GraphRequest.Callback()
		    {
		     public void onCompleted(GraphResponse response)
		     {
		     if(response.getError() ==null)
		     {
		    	 // The success payload is only the API name; the response body is not passed on.
		    	 MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,new String[]{FacebookPlatform.DELETE_REQUEST_API});
		     }
		     else
		     {
		    	 MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,new String[]{FacebookPlatform.DELETE_REQUEST_API,Integer.toString(response.getError().getErrorCode()),response.getError().getErrorMessage()});
		     }
		    }});
		    
		    request.executeAsync();
	}

}
