/*
 * Base for screens that host a web view named webview. Back on that web view opens a closeWebview
 * confirmation, and confirming sets SendRequestGold and sends message 0 to the view manager. Its
 * visibility, hide and destroy hooks do nothing.
 */
package com.pribevan.mars.view.frame.base;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.view.ViewMgr;

abstract public class WebviewFrameViewBase extends FrameViewBase
{
	WebView _webview;
	public boolean SendRequestGold = false;
	
	public WebviewFrameViewBase(String layoutName)
	{
		super(layoutName);
		// Overrides the field's false initializer, so each instance starts with the flag true.
		SendRequestGold = true;
		_layoutName = layoutName;
		_webview = (WebView) GetComponent("webview");
		// The frame itself can take no focus, in touch mode or not; key handling goes through the
		// web view's listener instead.
		_view.setFocusable(false);
		_view.setFocusableInTouchMode(false);
		SetOnKeyListener(_keyListener);
	}

	public boolean IsProtected()
	{
		return false;
	}
	
	protected void DoDestroy()
	{
	}
	
	protected void DoVisible()
	{
	}
	
	protected void DoHide()
	{
		;
	}
	
	View.OnKeyListener _keyListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			// Back is consumed on every action, down and up; any other key is never consumed.
			boolean consume = keyCode == KeyEvent.KEYCODE_BACK;
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					UjAlertDialog.Event _event = new UjAlertDialog.Event()
					{
						@Override
						public void OnConfirm()
						{
							SendRequestGold = true;
							ViewMgr.Instance().SendMessageToViewMgr(0, null);
						}
						
						@Override
						public void OnCancel() {
						}
					};					
					UjAlertDialog.Instance().Create(UjTools.GetStringResource("closeWebview"), _event);
				}
				else
					consume = false;
			}
			
			return consume;
		}
	};
	
	String _layoutName;
	
	/**
	 * Needs the web view found in the constructor; when GetComponent gave null it logs an error
	 * and attaches nothing.
	 */
	public void SetOnKeyListener(android.view.View.OnKeyListener keyListener)
	{
		if (keyListener != null)
		{
			if (_webview != null)
				_webview.setOnKeyListener(keyListener);
			else
				UjLog.LogErr("Couldn't set key listener to a null webview");
		}
	}
}
