/*
 * Sends the plugin's activity lookup and game messages through MarsMain, with "2" as the message's
 * first argument.
 */
package com.pribevan.mars.GoogleIAB;

import android.app.Activity;

import com.pribevan.mars.core.MarsMain;

public class GoogleIABPluginBase {
	
	protected Activity GetActivity(){
		
		return MarsMain.Instance().GetActivity();
		
	}

	protected void SendMessage(String m, String[] p)
	{
		
		MarsMain.Instance().SendMessage("2", m, p);
	}
	
}
