/*
 * Routes messages from the plugin operation layer to the permission manager or to one of several
 * platform singletons, picked by module name, and drops every message while the global send flag
 * is off. Construction also builds a handler that refers back to the operation weakly.
 */
package com.pribevan.mars.AndroidJava;

import android.os.Handler;
import android.os.Message;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.InstagramPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.platform.TwitterPlatform;

import java.lang.ref.WeakReference;

public class AndroidOperation extends OperationBase
{
    private final MyHandler _Handler;
    public AndroidOperation()
    {
        _Handler = new MyHandler(this);
    }
    private static class MyHandler extends Handler
    {
        /**
         * Held weakly so that messages still queued on this handler do not keep the operation
         * reachable.
         */
        private final WeakReference<AndroidOperation>mAndroidOperation; 
        public MyHandler(AndroidOperation obj)
        {
            mAndroidOperation = new WeakReference<AndroidOperation>(obj);
        }
        @Override
        public void handleMessage(Message msg)
        {
            AndroidOperation obj = mAndroidOperation.get();
        }
    }
    @Override
	public void SendMessage(String lpModuleName, String message, String[] param) 
    {
    	// With the global flag off, nothing is routed, whatever the module name.
    	if(MarsDefine.SendMessages == false)
    		return;
    	
    	// The first matching constant wins, and a name that matches none is silently ignored. A
    	// null module name throws NullPointerException here.
    	if(lpModuleName.equals(PERMISSIONMANARGER_AGENT))
    		PermissionManager.Instance().DoMessageProcess(message, param);
    	else if(lpModuleName.equals(PLATFORM_MARS_AGENT))
    		MarsPlatform.Instance().DoMessageProcess(message, param);
    	else if(lpModuleName.equals(PLATFORM_GOOGLE_AGENT))
    		GooglePlatform.Instance().DoMessageProcess(message, param);
    	else if(lpModuleName.equals(PLATFORM_FACEBOOK_AGENT))
    		FacebookPlatform.Instance().DoMessageProcess(message, param);
    	else if(lpModuleName.equals(PLATFORM_TWITTER_AGENT))
    		TwitterPlatform.Instance().DoMessageProcess(message, param);
    	else if(lpModuleName.equals(PLATFORM_TELEPHONE_VERIFY_AGENT))
    		TelephoneVerifyPlatform.Instance().DoMessageProcess(message, param);
    	else if(lpModuleName.equals(PLATFORM_INSTAGRAM_AGENT))
    		InstagramPlatform.Instance().DoMessageProcess(message, param);
    	else if(lpModuleName.equals(PLATFORM_MOBILEMAIL_AGENT))
    		MobileMailPlatform.Instance().DoMessageProcess(message, param);
    }
}
