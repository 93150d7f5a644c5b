/*
 * Holds the active host plugin and operation, reached through Instance. The plugin supplies the
 * Android context, activity, inflater and main layout, and the getters that return them call
 * straight into it, so SetPlugin must come first. The operation receives every message passed to
 * SendMessage, which needs SetOperation first. That setter also starts Facebook app event logging
 * and PartyTrack.
 */
package com.pribevan.mars.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.PartyTrack.PartyTrackPlugin;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.facebook.FacebookPlugin;

/****************************************************
 * 
 * This class is Mars main operator, it holds the current plugin and
 * operation
 * 
 ***************************************************/
public class MarsMain 
{
	/***************************************************************************
	 * 
	 * private static variable define
	 * 
	 **************************************************************************/
	protected static MarsMain _instance = null;
	
	/***************************************************************************
	 * 
	 * private variable define
	 * 
	 **************************************************************************/
	private PluginBase _plugin = null;
	private OperationBase _operation = null;
	
	/***************************************************************************
	 * 
	 * public function implementation
	 * 
	 **************************************************************************/
	public static MarsMain Instance() 
	{
		if(_instance == null)
		{
			_instance = new MarsMain();
		}
		return _instance;
	}
	
	//setting plugin
	public void SetPlugin(PluginBase plugin)
	{
		_plugin = plugin;
	}
	
	//setting operation, then start facebook app event logger and party track
	public void SetOperation(OperationBase operation)
	{
		_operation = operation;
		// These start-up calls run on every SetOperation call, not just the first, so setting a
		// new operation logs the activation event again.
		FacebookPlugin.Instance().InitAppEventLogger();
		FacebookPlugin.Instance().LogEvent("fb_mobile_activate_app");
		
		PartyTrackPlugin.Instance().ReadSettingFormXML();
		PartyTrackPlugin.Instance().Start();
	}
	
	public OperationBase GetOperation()
	{
		return _operation;
	}
	
	public PluginBase GetPlugin()
	{
		return _plugin;
	}
	
	public Context GetContext()
	{
		return _plugin.GetContext();
	}
	
	public Activity GetActivity()
	{
		return _plugin.GetActivity();
	}
	
	public LayoutInflater LayoutInflater()
	{
		return _plugin.GetLayoutInflater();
	}
	
	public FrameLayout MainLayout()
	{
		return _plugin.MainLayout();
	}
	
	// 1 for AndroidPlugin, 2 for any other plugin
	public int GetPluginType()
	{
		// The class is compared exactly, so a subclass of AndroidPlugin reports PLUGIN_UNITY.
		return (GetPlugin().getClass().equals(AndroidPlugin.class)) ? OperationBase.PLUGIN_NATIVE : OperationBase.PLUGIN_UNITY;
	}
	
	public void SendMessage(String platform, String msg, String[] paramList)
	{
		// No routing happens here: platform, message and parameters pass unchanged to the
		// operation.
		_operation.SendMessage(platform, msg, paramList);
	}

}
