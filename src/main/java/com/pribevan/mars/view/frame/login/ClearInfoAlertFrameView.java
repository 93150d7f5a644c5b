/*
 * Confirmation screen for clearing saved login data: confirm wipes LoginMgr's stored login info,
 * tells the game to clear its user info, and switches to frame 109; cancel reopens the login
 * account panel.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class ClearInfoAlertFrameView extends LoginFrameViewBase
{
	private ImageButton _confirm = null;
	private ImageButton _cancel = null;
	
	/**
	 * args is not read; both buttons must exist in login_clearinfo_alert.
	 */
	public ClearInfoAlertFrameView(Object[] args)
	{
		super("login_clearinfo_alert");
		
		_confirm = (ImageButton) GetComponent("btn_confirm");
		_confirm.setOnClickListener(_listenBtnAgree);
		_cancel = (ImageButton) GetComponent("btn_cancel");
		_cancel.setOnClickListener(_listenBtnCancel);

	}
	
	OnClickListener _listenBtnAgree = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Local data is cleared before the game is told and before the frame switch, so frame
			// 109 opens with no stored login info.
			LoginMgr.Instance().ClearMarsInfoForLogin();
			// Notify game to clear user info
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_CLEAR_USERINFO, null);
			ViewMgr.Instance().SwitchFrame(109, true); 
		}
	};
	
	OnClickListener _listenBtnCancel = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			MarsPlatform.OpenLoginAccountPanel();
		}
	};
	
	@Override
	public boolean IsProtected()
	{
		return false;
	}

	@Override
	public void DoDestroy()
	{
		_confirm = null;
		_cancel = null;
	}

	@Override
	public void DoHide()
	{

	}

	@Override
	public void DoAfterVisible()
	{
	}
}
