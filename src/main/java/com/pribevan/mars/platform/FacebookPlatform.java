/*
 * Exposes Facebook features to the rest of the app as static calls, most of which forward directly
 * to FacebookPlugin or the GraphApi classes. A lazily created singleton holds two pieces of state:
 * a map from callback message codes to handler methods found by reflection, and the list of game
 * requests filled by SetFacebookRequestDate. DoMessageProcess routes a code through that map to
 * the static MessageProcess Callback, which must be assigned first. Login goes through
 * BasePlatform, so DoInitialize runs once, and DoLogin proceeds only when a network check passes.
 */
package com.pribevan.mars.platform;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.PackageManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.facebook.FacebookDefine;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.facebook.FacebookPrefs;
import com.pribevan.mars.facebook.FacebookRequestData;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.facebook.GraphApi.FacebookRequestList;
import com.pribevan.mars.net.NetMgr;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlatform extends BasePlatform implements BasePlatform.PlatformDelegate
{
	/**
	 * Must be assigned before DoMessageProcess runs, since each MsgProcess method calls it
	 * directly.
	 */
	public static MessageProcess Callback;
	/**
	 * These three codes are the keys of mMsgProcesses and the only values DoMessageProcess can
	 * route.
	 */
	public static String FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
	public static String FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
	public static String FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG = "3";
	
	public static String APPINVITE_API  = "AppInvite";
	public static String GAMEREQUEST_API = "GameRequest";
	public static String SHARER_API = "Sharer";
	public static String SHAREPHOTO_API = "SharePhoto";
	public static String LOGIN_API = "Login";
	public static String REQUEST_PERMISSION_API = "Request_Pemissions";
	public static String SEND_GAME_REQUEST_API = "Send_Game_Request";
	public static String SEND_REQUEST_DATA_API = "Send_Request_Data";
	public static String DELETE_REQUEST_API = "Delete_Request";
	public static String POSTPHOTO_API = "PostPhoto";
	public static String POSTMESSAGE_API = "PostMessage";
	public static String FRIENDLIST_API = "FriendList";
	
	private static FacebookPlatform _instance = null;
	private ArrayList<FacebookRequestData> mRequestDataList = new ArrayList<FacebookRequestData>();
	/**
	 * Each entry maps a message code to the method that handles it. The map is wrapped so that
	 * single get and put calls are synchronized.
	 */
	private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
	
	public FacebookPlatform()
	{
		try{
			// getMethod finds only public methods, so the three handlers must stay public and take
			// a single String[]. If one lookup fails, the puts after it in this block are skipped
			// too, leaving those codes unmapped.
			mMsgProcesses.put(FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, this.getClass().getMethod("MsgProcessOnSuccess", new Class[]{String[].class}));
			mMsgProcesses.put(FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, this.getClass().getMethod("MsgProcessOnCancel", new Class[]{String[].class}));
			mMsgProcesses.put(FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, this.getClass().getMethod("MsgProcessOnError", new Class[]{String[].class}));
		}catch (NoSuchMethodException e){e.printStackTrace();}
	}
	
	/**
	 * The instance is created on the first call, and the same one is returned afterwards.
	 */
	public static FacebookPlatform Instance()
	{
		if(null == _instance)
		{
			_instance = new FacebookPlatform();
		}
		
		return _instance;
	}
	
	public void DoMessageProcess(String msg, String[] params)
	{
		try{
			// Wrapping params in an Object[] makes invoke pass the whole array as the one String[]
			// argument instead of spreading its elements.
			Object[] argument = new Object[] { params };
			// The handler runs on Instance(), not this. An unknown code makes get return null, and
			// the resulting exception is caught and only printed.
			mMsgProcesses.get(msg).invoke(Instance(), argument);
		}catch (Exception e){e.printStackTrace();}
	}
	
	public void MsgProcessOnSuccess(String[] params)
	{
		Callback.doFacebookCallbackOnSuccess(params);
	}
	
	public void MsgProcessOnCancel(String[] params)
	{
		Callback.doFacebookCallbackOnCancel(params);
	}
	
	public void MsgProcessOnError(String[] params)
	{
		Callback.doFacebookCallbackOnError(params);
	}
	
	public void SetFacebookRequestDate(String json)
	{
		// The old list is cleared first, so a JSON error partway through leaves only the entries
		// parsed before it.
		mRequestDataList.clear();		
		try{
			JSONObject obj = new JSONObject(json);
			JSONArray data = obj.getJSONArray("data");
			for(int i=0; i< data.length(); i++)
			{
				JSONObject o = data.getJSONObject(i);
				// Only entries with a from object are kept. Each one must also have id,
				// created_time and a to object with id and name, or the parse stops with
				// JSONException.
				if(o.has("from"))
				{
					FacebookRequestData requestData = new FacebookRequestData();
					requestData.Request_ID = o.getString("id");
					JSONObject to = o.getJSONObject("to");
					requestData.To_User_ID = to.getString("id");
					requestData.To_User_Name = to.getString("name");
					JSONObject from = o.getJSONObject("from");
					requestData.From_User_ID = from.getString("id");
					requestData.From_User_Name = from.getString("name");
					requestData.Create_Time = o.getString("created_time");
	
					mRequestDataList.add(requestData);
				}
			}
		}catch (JSONException j){
			UjLog.LogErr(getClass().getSimpleName(), j);
		}		
	}
	
	public ArrayList<FacebookRequestData> GetFacebookRequestDataList()
	{
		// This is the same list that the next SetFacebookRequestDate clears and refills.
		return mRequestDataList;
	}

	@Override		
	public void CB_init(Object[] args)
	{
		UjLog.LogInfo("FacebookPlatform : do init");
	}

	@Override
	public void CB_login(Object[] args)
	{
		UjLog.LogInfo("FacebookPlatform : do login");
		
		// The cast needs an actual String[]; an Object[] that merely holds strings throws
		// ClassCastException.
		String[] param = (String[]) args;
		FacebookPlugin.Instance().ForceLogin(param, 1);
	}

	@Override
	protected boolean DoInitialize(Object[] args)
	{
		CB_init( args );
		return true;
	}
	
	@Override
	protected boolean DoLogin(Object[] args)
	{	
    	// Returns false without attempting login when no network is detected.
    	if(!NetMgr.Instance().NetworkDetect())
    		return false;
    	else
    	{
    		CB_login(args);
    		return true;
    	}
	}
	
	
	public static void LogOut()
	{
		FacebookPlugin.Instance().ForceLogOut();
	}
    
    public static void AppInvite(String url, String img)
    {
    	FacebookPlugin.Instance().AppInvite(url, img);
    }
    
    public static void Sharer(String title, String url, String img, String des)
    {
    	Sharer(title, url, img, des, true);    	
    }
    
    /**
     * mode true shares through the activity. If the app package it checks is not installed, it
     * starts installation instead and does not share. mode false uses the API path. With no
     * network, nothing happens.
     */
    public static void Sharer(String title, String url, String img, String des, boolean mode)
    {    	
    	if(NetMgr.Instance().NetworkDetect() == true)
    	{
			/* True to activity, False to api */
	    	if(true == mode && false == PackageManager.VerificateApp("com.facebook.katana"))
	    	{
	    		PackageManager.InstallAPP("com.facebook.katana");
	    	}
	    	else
	    	{
	    		if(true == mode)
		        	FacebookPlugin.Instance().DoSharerWithActivity(title, url, img, des);
		        else
		        	FacebookPlugin.Instance().DoSharerWithAPI(title, url, img, des);
	    	}
    	}
    }
       
    public static void SharePhoto(byte[] imagedata)
    {
    	SharePhoto(imagedata, true);
    }
    
    /**
     * Follows the same rules as Sharer: with mode true and the package missing, it installs
     * instead of sharing, and with no network it does nothing.
     */
    public static void SharePhoto(byte[] imagedata, boolean mode)
    {
    	if(NetMgr.Instance().NetworkDetect() == true)
    	{
	    	/* True to activity, False to api */
	    	if(true == mode && false == PackageManager.VerificateApp("com.facebook.katana"))
	    	{
	    		PackageManager.InstallAPP("com.facebook.katana");
	    	}
	    	else
	    	{
	    		if(true == mode)
	    			FacebookPlugin.Instance().DoSharePhotoWithActivity(imagedata);
	    		else
	    			FacebookPlugin.Instance().DoSharePhotoWithAPI(imagedata);
	    	}
    	}
    }
       
    public static void RequestFriendList()
    {
    	FacebookPlugin.Instance().GetFriendLists();
    }
    
    public static Object[] GetFriendList()
    {
    	// Returns an array built from the friend list at the moment of the call.
    	return FacebookFriendList.GetFriendList().toArray();
    }
    
    public static String GetFriendName(String uid)
    {
    	return FacebookFriendList.GetFriendName(uid);
    }
    
    public static void PostMessage(String msg, String link, String pic, String decrip, String name, String Caption)
    {
    	FacebookPlugin.Instance().PostMessage(msg, link, pic, decrip, name, Caption);
    }    
    
    public static void PostPhoto(String albumID, byte[] photo, String message)
    {    	
    	FacebookPlugin.Instance().PostPhoto(albumID, photo, message);
    }
    
    
    public static void SetLoginFacebookAppId(String appId)
    {
    	// Each of these setters overwrites a static field in FacebookDefine, so the value is
    	// shared across the whole process.
    	FacebookDefine.FACEBOOK_MARS_APP_ID = appId;
    }
    
    public static void SetGameFacebookAppId(String appId)
    {
    	FacebookDefine.FACEBOOK_GAME_APP_ID = appId;
    }
    
    public static void SetLoginFacebookAppName(String appname)
    {
    	FacebookDefine.FACEBOOK_MARS_APP_NAME = appname;
    }
    
    public static void SetGameFacebookAppName(String appname)
    {
    	FacebookDefine.FACEBOOK_GAME_APP_NAME = appname;
    }
    
    public static void SetLoginFacebookAppLinkUrl(String url)
    {
    	FacebookDefine.FACEBOOK_APP_LINK_URL = url;
    }
    
    public static void SetLoginFacebookAppLinkImg(String url)
    {
    	FacebookDefine.FACEBOOK_APP_LINK_IMG = url;
    }
    
    public static void SendGameRequest(String title, String message, boolean repeat)
    {
    	FacebookPlugin.Instance().ShowFacebookInviteFriends(title, message, repeat);
    }
    
    public static void SetDoubleLogin(boolean isDoubleLogin)
    {
    	FacebookPlugin.Instance().SetDoubleLogin(isDoubleLogin);
    }

    public static void GetGameRequestList()
    {
    	FacebookPlugin.Instance().GetGameRequestList();    	
    }
    
    public static void DeleteGameRequest(String requestID)
    {
    	FacebookRequestList.DeleteRequest(requestID);  	
    }
    
    public static String GetGameFBUserID()
    {
    	// Reads the token stored under FB_Game_token. When none is stored, the result is an empty
    	// string.
    	AccessToken token = FacebookPrefs.Instance().GetToken("FB_Game_token", "");
    	if(token == null)
    		return "";
    	else
    		return token.getUserId();
    }
    
    public static boolean IsBindFacebook()
    {
    	// Prefixing "" turns a null UID into the text null, so contains does not throw. Otherwise
    	// the system-account check decides.
    	return ("" + LoginMgr.Instance().GetUJUID()).contains("@fb") || IsBindSysFacebook();    	
    }
    
    public static boolean IsBindSysFacebook()
    {
    	boolean result = false;
    	// True only when the system account is in use and its UID contains @fb.
    	if(LoginMgr.Instance().CheckUseSysAccount() && LoginMgr.Instance().GetSysUJUID().contains("@fb"))
    	{
    		result = true;
    		UjLog.LogInfo("System.Settings, IsBindSysFacebook => " + LoginMgr.Instance().GetSysUJUID());
    	}
    	return result;
    }
    
    public static void InitAppEventLogger()
    {
    	FacebookPlugin.Instance().InitAppEventLogger();
    }
    
	/**
	 * An empty json gives a null Bundle. Otherwise Integer values go in with putInt and every
	 * other value goes in as text. For example, {"level":3,"mode":"x"} puts level as the int 3 and
	 * mode as "x". Malformed json prints the error and logs no event. A non-empty parm must parse
	 * as a number: "9.99" logs the event with a sum of 9.99.
	 */
	public static void LogEvent(String eventName, String parm, String json)
    {
        Bundle parameters = null;
        if(!json.equals(""))
        {
        	parameters = new Bundle();
        	try
        	{
        		JSONObject jobj = new JSONObject(json);
        		Iterator<String> iterator = jobj.keys();
            	Object obj;
            	String Key, Value;
            	while (iterator.hasNext()) 
            	{
            		Key = iterator.next();
            		obj = jobj.get(Key);
            		if(obj instanceof Integer)
            		{
            			parameters.putInt(Key, (Integer)obj);
            		}
            		else
            		{
            			parameters.putString(Key, obj.toString());
            		}
                }
            } catch (JSONException e) 
        	{
				e.printStackTrace();
				return;
			}
        }
        
        if(!parm.equals(""))
        {
        	double sum = Double.valueOf(parm).doubleValue();
        	FacebookPlugin.Instance().LogEvent(eventName, sum, parameters);
        }
        else
        	FacebookPlugin.Instance().LogEvent(eventName, parameters);
    }
    
    /**
     * Receives the params passed to DoMessageProcess, one method per callback code.
     */
    public interface MessageProcess
    {
    	abstract void doFacebookCallbackOnSuccess(String[] params);
    	abstract void doFacebookCallbackOnCancel(String[] params);
    	abstract void doFacebookCallbackOnError(String[] params);
    }
}
