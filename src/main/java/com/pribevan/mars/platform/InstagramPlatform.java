/*
 * Shares a photo to Instagram through a proxy activity and routes the result back to a listener.
 * SharePhoto starts PlatformProxyActivity with the Instagram package, image path and share
 * protocol code. Results arrive as message codes in DoMessageProcess, which invokes the handler
 * method cached for that code, and each handler forwards the arguments to the static Callback.
 */
package com.pribevan.mars.platform;

import android.content.Intent;
import android.os.Bundle;

import com.pribevan.mars.core.MarsMain;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InstagramPlatform {

	public static final int INSTAGRAM_SHAREPHOTO = 1;
	
	public static String SharePhoto_API = "SharePhoto";
	
	public static String INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
	public static String INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
	public static String INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG = "3";
	
	private static InstagramPlatform _instance = null;
	
	// 初始化減低重複切換至 Reflection 開銷
	private Map<String, Method> 
		mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
	
	/**
	 * Construct
	 * **/
	public InstagramPlatform(){		
		
		try {			
			// Handlers are looked up by name with one String[] parameter; if one is missing, the
			// exception is printed and the remaining entries are never added.
			mMsgProcesses.put(INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG,		getClass().getMethod("MsgProcessOnSuccess", new Class[]{String[].class}));
			mMsgProcesses.put(INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG,			getClass().getMethod("MsgProcessOnCancel", new Class[]{String[].class}));
			mMsgProcesses.put(INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG,			getClass().getMethod("MsgProcessOnError", new Class[]{String[].class}));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the shared instance on first use; DoMessageProcess always invokes handlers on this
	 * instance.
	 */
	public static InstagramPlatform Instance(){
		if(_instance == null){
			_instance = new InstagramPlatform();
		}
		return _instance;
	}
	
	public void DoMessageProcess(String msg, String[] args){
		try {
			// Wrapping args keeps invoke from spreading the String[] as varargs.
			Object[] param = { args };							// 參數
			// An unknown code returns null here; the resulting exception is caught and printed, so
			// no handler runs.
			mMsgProcesses.get(msg).invoke(InstagramPlatform.Instance(), param);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void MsgProcessOnSuccess(String[] args){
		
		Callback.doInstagramCallbackOnSuccess(args);
	}
	
	public void MsgProcessOnCancel(String[] args){
		
		Callback.doInstagramCallbackOnCancel(args);
	}
	
	public void MsgProcessOnError(String[] args){
		
		Callback.doInstagramCallbackOnError(args);
	}
	
	public static void SharePhoto(final String imgpath){
		
		// Posting to the UI thread lets callers use any thread; the method returns before the
		// activity starts.
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			
				Intent intent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("appPackage", "com.instagram.android");
				bundle.putString("imgPath", imgpath);
				bundle.putInt("protocol", INSTAGRAM_SHAREPHOTO);
				
				intent.putExtras(bundle);
				MarsMain.Instance().GetActivity().startActivity(intent);
			}
		});
	}
	
	public interface MessageProcess{
		public void doInstagramCallbackOnSuccess(String[] args);
		public void doInstagramCallbackOnCancel(String[] args);
		public void doInstagramCallbackOnError(String[] args);
	}
	
	/**
	 * Must be set before a result arrives, or the handler's call fails and the error is only
	 * printed.
	 */
	public static MessageProcess Callback;
}
