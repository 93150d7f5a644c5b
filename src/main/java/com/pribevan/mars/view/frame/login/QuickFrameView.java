/*
 * Shows the one-click account's player id with buttons to start the game, bind Facebook, change
 * the password, switch account or exit. Start, bind and change-password all run
 * LoginMgr.LoginByOneClickV2. Bind and change-password first store an after-login action in
 * LoginMgr. Switching account moves to another frame by id, and exit closes the login view.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class QuickFrameView extends LoginFrameViewBase 
{
	public QuickFrameView(Object[] data) 
	{
		super("login_quick");
		
		_startGame = (ImageButton)GetComponent("btn_startgame");
		_bindFB = (ImageButton)GetComponent("btn_fb");
		_modifyPassword = (ImageButton)GetComponent("btn_modifypwd_quick");
		_changeAccount = (ImageButton)GetComponent("btn_change_acc");
		_uid = (TextView)GetComponent("acc_value_text");
		_exit = (ImageButton)GetComponent("btn_exit");
		// Set once at construction; the label is not refreshed when the frame is shown again.
		_uid.setText(LoginMgr.Instance().GetPlayerID());
		
		_startGame.setOnClickListener(_listenBtnStartGame);
		_bindFB.setOnClickListener(_listenBtnBindFB);
		_changeAccount.setOnClickListener(_listenBtnChangeAccount);
		_modifyPassword.setOnClickListener(_listenBtnChangePassword);
		_exit.setOnClickListener(_listenBtnExit);
		
	}

	@Override
	public boolean IsProtected() 
	{
		return false;
	}

	@Override
	public void DoDestroy() 
	{
		_startGame = null;
		_bindFB = null;
		_uid = null;
		_bindFB = null;
		_exit = null;
	}
	private ImageButton _startGame = null;
	private ImageButton _bindFB = null;
	private ImageButton _modifyPassword = null;
	private ImageButton _changeAccount = null;
	private TextView  _uid = null;
	private ImageButton _exit = null;
	
	OnClickListener _listenBtnStartGame = new OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			LoginMgr.Instance().LoginByOneClickV2();
		}
	};	
	
	OnClickListener _listenBtnBindFB = new OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			
			// The action is stored before the login call, so it is already in LoginMgr when that
			// call runs.
			LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDFACEBOOK);
			LoginMgr.Instance().LoginByOneClickV2();
		}
	};
	
	OnClickListener _listenBtnChangePassword = new OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			// Same pattern as binding: record the modify-password action, then run the same
			// one-click login.
			LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_MODIFY_QUICKACCOUNT_PASSWORD);
			LoginMgr.Instance().LoginByOneClickV2();
		}
	};	
	
	OnClickListener _listenBtnChangeAccount = new OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			// Switches to frame 116 with 111 as the only data entry.
			ViewMgr.Instance().SwitchFrame(116, false, true, new Object[]{111});			
		}
	};
	
	OnClickListener _listenBtnExit = new OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			// Closes the login view: message 0 to ViewMgr, then the close message to the platform
			// agent.
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
		}
	};
	
	@Override
	public void DoHide() {

		
	}


	@Override
	public void DoAfterVisible() 
	{

	}
}
