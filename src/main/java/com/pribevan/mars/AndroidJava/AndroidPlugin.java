/*
 * Registers a new AndroidOperation with MarsMain when constructed and keeps the latest plugin as a
 * static instance. OpenDemo shows a ViewMgr frame in a full-screen transparent dialog.
 */
package com.pribevan.mars.AndroidJava;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.view.ViewMgr;

public class AndroidPlugin extends PluginBase 
{
	private static AndroidPlugin _instance = null;
	AndroidOperation _operation = null;
	
	public AndroidPlugin(Activity activity)
	{
		super(activity);
		_operation = new AndroidOperation();
		MarsMain.Instance().SetOperation(_operation);
		
		// Instance() returns null until a plugin is constructed, and each later construction
		// replaces it.
		_instance = this;
	}
	public static AndroidPlugin Instance()
	{
		return _instance;
	}
	public void OpenDemo()
	{
		FrameViewBase frame = ViewMgr.Instance().CreateFrame(117);
		
		// The dialog takes its context from MarsMain rather than the activity passed to the
		// constructor.
		Dialog dialog	= new Dialog(MarsMain.Instance().GetContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(frame.GetView());
		// The back key cannot dismiss the dialog.
		dialog.setCancelable(false);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Clearing the dim flag keeps the screen behind the dialog undarkened.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.show();
	}
}
