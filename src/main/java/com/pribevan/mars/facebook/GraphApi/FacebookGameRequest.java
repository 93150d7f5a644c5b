/*
 * Reads the current user's pending app requests from the Graph API me/apprequests edge and sends
 * all their ids to the PLATFORM_FACEBOOK_AGENT in one message. Graph errors are forwarded with
 * their code and message.
 */
package com.pribevan.mars.facebook.GraphApi;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookGameRequest {
	public static void GetInviteID()
	{
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),"me/apprequests"
		     , null, HttpMethod.GET, new GraphRequest.Callback()
		    {
		     public void onCompleted(GraphResponse response)
		     {
		     if(response.getError() ==null)
		     {
		    	 try
		    	 {
		    		 JSONArray data = new JSONObject(response.getRawResponse()).getJSONArray("data");
		    		 // One extra slot holds the API name at index 0, so two requests give
		    		 // {GAMEREQUEST_API, id0, id1}, and an empty list still sends a one-element
		    		 // array.
		    		 String[] ids = new String[data.length() + 1];
		    		 ids[0] = FacebookPlatform.GAMEREQUEST_API;
		    		 for(int i=0; i< data.length(); i++)
		    		 {
		    			 ids[i + 1] = data.getJSONObject(i).getString("id");
		    		 }
		    		 MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,ids);
		    	 }
		    	 catch (JSONException j)
		    	 {
		    		 // A parse failure is only logged, and no message is sent.
		    		 UjLog.LogErr("FacebookGameRequest", j);
		    	 }
		     }
		     else
		     {
		    	 MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,new String[]{FacebookPlatform.GAMEREQUEST_API,Integer.toString(response.getError().getErrorCode()),response.getError().getErrorMessage()});
		     }
		    }});

		    request.executeAsync();
	}
}
