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
	public void SendMessage(String lpModuleName, String s, String[] param) 
    {
    	if(MarsDefine.SendMessages == false)
    		return;
    	
    	if(lpModuleName.equals("0"))
    		PermissionManager.Instance().DoMessageProcess(s, param);
    	else if(lpModuleName.equals("1"))
    		MarsPlatform.Instance().DoMessageProcess(s, param);
    	else if(lpModuleName.equals("2"))
    		GooglePlatform.Instance().DoMessageProcess(s, param);
    	else if(lpModuleName.equals("4"))
    		FacebookPlatform.Instance().DoMessageProcess(s, param);
    	else if(lpModuleName.equals("6"))
    		TwitterPlatform.Instance().DoMessageProcess(s, param);
    	else if(lpModuleName.equals("7"))
    		TelephoneVerifyPlatform.Instance().DoMessageProcess(s, param);
    	else if(lpModuleName.equals("8"))
    		InstagramPlatform.Instance().DoMessageProcess(s, param);
    	else if(lpModuleName.equals("9"))
    		MobileMailPlatform.Instance().DoMessageProcess(s, param);
    }
}
