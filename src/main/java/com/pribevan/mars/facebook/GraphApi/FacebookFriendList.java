/*
 * Fetches the current user's friends from the Graph API me/friends edge and caches them in a
 * static map from id to name. RequestFriendList must complete before the getters return anything;
 * they read whatever map the last successful fetch stored. The success message carries only
 * FRIENDLIST_API, so listeners read the data through the getters.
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

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendList {
	/**
	 * Replaced as a whole after each successful parse and never edited in place, so a key set
	 * handed out earlier keeps the old ids.
	 */
	private static Map<String, String> _friends = null;

	/** ids of the friends fetched so far; null until the list has been fetched */
	public static Set<String> GetFriendList()
	{
		return _friends == null ? null : _friends.keySet();
	}

	public static String GetFriendName(String id)
	{
		return _friends == null ? null : _friends.get(id);
	}

	public static void RequestFriendList()
	{
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),"me/friends"
		     , null, HttpMethod.GET, new GraphRequest.Callback()
		    {
		     public void onCompleted(GraphResponse response)
		     {
		     if(response.getError() ==null)
		     {
		    	 try
		    	 {
		    		 JSONArray data = new JSONObject(response.getRawResponse()).getJSONArray("data");
		    		 // Built aside and assigned only after the loop, so a parse error leaves the
		    		 // previous list in place; order follows the response, and a repeated id keeps
		    		 // its last name.
		    		 Map<String, String> friends = new LinkedHashMap<String, String>();
		    		 for(int i=0; i< data.length(); i++)
		    		 {
		    			 friends.put(data.getJSONObject(i).getString("id"), data.getJSONObject(i).getString("name"));
		    		 }
		    		 _friends = friends;
		    		 MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,new String[]{FacebookPlatform.FRIENDLIST_API});
		    	 }
		    	 catch (JSONException j)
		    	 {
		    		 // A malformed response is only logged; no message reaches the agent.
		    		 UjLog.LogErr("FacebookFriendList", j);
		    	 }
		     }
		     else
		     {
		    	 MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,new String[]{FacebookPlatform.FRIENDLIST_API,Integer.toString(response.getError().getErrorCode()),response.getError().getErrorMessage()});
		     }
		    }});

		    request.executeAsync();
	}
}
