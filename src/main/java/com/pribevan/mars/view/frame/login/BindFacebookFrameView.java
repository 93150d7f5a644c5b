/*
 * Login screen for an account bound to Facebook: shows the player ID from LoginMgr and offers
 * start game, change account and exit. Start game runs the one-click login, change account opens
 * frame 116, and exit sends message 0 to the view manager and tells the game the login view
 * closed.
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

public class BindFacebookFrameView extends LoginFrameViewBase
{
	private ImageButton _startgame = null;
	private ImageButton _changeaccount = null;
	private ImageButton _exit = null;
	private TextView _ujuid = null;
	
	
	/**
	 * The args array is not read. Components are looked up by name in the login_bind_facebook
	 * layout and must exist, since each is used straight away.
	 */
	public BindFacebookFrameView(Object[] args)
	{
		super("login_bind_facebook");
		_startgame = (ImageButton) GetComponent("btn_startgame");
		_changeaccount = (ImageButton) GetComponent("btn_change_acc");
		_exit = (ImageButton) GetComponent("btn_exit");
		_ujuid = (TextView) GetComponent("acc_value_text");

		_ujuid.setText(LoginMgr.Instance().GetPlayerID());
		_startgame.setOnClickListener(_listenBtnStartGame);
		_changeaccount.setOnClickListener(_listenBtnChangeAccount);
		_exit.setOnClickListener(_listenBtnExit);
	}
	
	OnClickListener _listenBtnStartGame = new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			LoginMgr.Instance().LoginByOneClickV2();
		}
	};
	
	
	OnClickListener _listenBtnChangeAccount = new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Passes 112 as the first argument; the change-account and create-mail frames store
			// args[0] as the frame their back button returns to.
			ViewMgr.Instance().SwitchFrame(116, false, true, new Object[]{112});
		}
	};
	
	OnClickListener _listenBtnExit = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
			// Notify game to close login view
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, 
					new String[] {});
		}
	};
	
	@Override
	public boolean IsProtected()
	{
		return false;
	}

	/**
	 * Drops the button references; the player ID text view is kept.
	 */
	@Override
	public void DoDestroy()
	{
		_startgame = null;
		_changeaccount = null;
		_exit = null;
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
