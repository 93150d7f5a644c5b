/*
 * Fills PluginBase's processor table under ids 1 and 2: id 1 switches the view manager to frame 1,
 * and id 2 opens the login account panel. Instance() returns the most recently constructed plugin,
 * or null before the first one is built.
 */
package com.pribevan.mars.unity;

import android.app.Activity;

import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.core.view.MsgBody;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

/**
 * Plugin created by the Unity host with its activity; Unity calls reach the UI through its message processers.
 */
public class UnityPlugin extends PluginBase
{
	public static final int MESSAGE_OPEN_WEB_FRAME = 1;
	public static final int MESSAGE_OPEN_MAIN_FRAME = 2;

	private static UnityPlugin _instance = null;

	public UnityPlugin(Activity activity)
	{
		super(activity);
		_instance = this;
		_msgProcessers[MESSAGE_OPEN_WEB_FRAME] = new MessageProcesser()
		{
			@Override
			public void DoProcess(MsgBody body)
			{
				// Frame 1 is the id that ViewMgr.CreateFrame builds as a TestWebFraneView.
				ViewMgr.Instance().SwitchFrame(1);
			}
		};
		_msgProcessers[MESSAGE_OPEN_MAIN_FRAME] = new MessageProcesser()
		{
			@Override
			public void DoProcess(MsgBody body)
			{
				MarsPlatform.OpenLoginAccountPanel();
			}
		};
	}

	public static UnityPlugin Instance()
	{
		return _instance;
	}
}
