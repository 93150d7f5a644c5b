/*
 * Uploads a photo with a caption to a Facebook album through an asynchronous Graph API POST made
 * with the current access token. It then reports to the PLATFORM_FACEBOOK_AGENT: on success, the
 * POSTPHOTO_API name and CODE_SUCCESS as text; on error, the name, the Graph error code and its
 * message.
 */
package com.pribevan.mars.facebook.GraphApi;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.facebook.FacebookDefine;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookAlbum {
	public static void PostPhoto(String album, byte[] picture, String msg)
	{
		Bundle postParams = new Bundle();
		postParams.putByteArray("source", picture);
		postParams.putString("message", msg);
		// The album id forms the path, so album 123 posts to /123/photos with the bytes as source
		// and msg as message.
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),"/" + album + "/photos"
		     , postParams, HttpMethod.POST, new GraphRequest.Callback()
		    {
		     public void onCompleted(GraphResponse response)
		     {
		     if(response.getError() ==null)
		     {
		    	 MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,new String[]{FacebookPlatform.POSTPHOTO_API,Integer.toString(FacebookDefine.CODE_SUCCESS)});
		     }
		     else
		     {
		    	 MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,new String[]{FacebookPlatform.POSTPHOTO_API,Integer.toString(response.getError().getErrorCode()),response.getError().getErrorMessage()});
		     }
		    }});

		    request.executeAsync();
	}
}
