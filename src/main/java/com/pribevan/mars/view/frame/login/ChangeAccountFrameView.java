/*
 * Account switching screen. It offers Facebook login, one-click login as a new account, password
 * login, and UJ account login when enabled, plus back or exit. Facebook and new one-click both go
 * through a ClearLoginInfoMessage confirmation that wipes stored login info before logging in.
 * Password and UJ login open frames 114 and 102, each passed 116 as its first argument. The frame
 * to return to comes in args[0] and is kept in a static field, and DoAfterVisible shows back or
 * exit depending on whether one was given.
 */
package com.pribevan.mars.view.frame.login;

import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class ChangeAccountFrameView extends LoginFrameViewBase
{
	/**
	 * Static, so it outlives the instance: a later instance built with null or empty args keeps
	 * the value from an earlier one. -1 means no frame to return to.
	 */
	private static int _lastFrame = -1;
	private ImageButton _loginFB = null;
	private ImageButton _loginPwd = null;
	private ImageButton _loginNewOC = null;
	private ImageButton _loginUJ = null;
	private Button _back = null;
	private ImageButton _exit = null;
	
	public ChangeAccountFrameView(Object[] args)
	{
		super("login_change_account");
		// args[0] must be an Integer, or the cast throws ClassCastException.
		if (args != null && args.length > 0)
			_lastFrame = (Integer)args[0];
		
		_loginFB = (ImageButton) GetComponent("btn_login_fb");
		_loginPwd = (ImageButton) GetComponent("btn_login_pwd");
		_loginUJ = (ImageButton) GetComponent("btn_login_uj");
		_loginNewOC = (ImageButton) GetComponent("btn_new_quick_login");
		_back = (Button) GetComponent("btn_back");
		// Adds an underline to the back button's text without dropping its existing paint flags.
		_back.setPaintFlags(_back.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		_exit = (ImageButton) GetComponent("btn_exit");
		_loginFB.setOnClickListener(_listenBtnLoginFB);
		_loginPwd.setOnClickListener(_listenBtnLoginPwd);
		_loginNewOC.setOnClickListener(_listenBtnNewOneClick);
		_loginUJ.setOnClickListener(_listenBtnLoginUJ);
		_back.setOnClickListener(_listenBtnBack);
		_exit.setOnClickListener(_listenBtnExit);
	}
	
	OnClickListener _listenBtnLoginFB = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
	        // Nothing is cleared until the dialog is confirmed; cancel leaves the stored login
	        // info as it was.
	        UjAlertDialog.Event event = new UjAlertDialog.Event()
	        {
				@Override
				public void OnConfirm()
				{
					// Clearing comes before the login call, so that login starts with no stored
					// Mars login info.
					LoginMgr.Instance().ClearMarsInfoForLogin();
					LoginMgr.Instance().LoginByPribevanFacebook();
				}
				
				@Override
				public void OnCancel()
				{					
				}
			};					
			UjAlertDialog.Instance().Create(UjTools.GetStringResource("ClearLoginInfoMessage"), event);
		}
	};
	
	OnClickListener _listenBtnLoginPwd = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ViewMgr.Instance().SwitchFrame(114, false, true, new Object[] {116});		
		}
	};
	
	OnClickListener _listenBtnNewOneClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			UjAlertDialog.Event event = new UjAlertDialog.Event()
	        {
				@Override
				public void OnConfirm()
				{
					LoginMgr.Instance().ClearMarsInfoForLogin();
					LoginMgr.Instance().LoginByOneClickV2();		
				}
				
				@Override
				public void OnCancel()
				{					
				}
			};					
			UjAlertDialog.Instance().Create(UjTools.GetStringResource("ClearLoginInfoMessage"), event);		
		}
	};
	
	OnClickListener _listenBtnLoginUJ = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			UjLog.LogErr("BtnLoginUJ Clicked");
			ViewMgr.Instance().SwitchFrame(102, false, true, new Object[] {116});
		}
	};
	
	OnClickListener _listenBtnBack = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// With stored login info the back button returns to _lastFrame, and does nothing when
			// that is -1; without it the login account panel opens whatever _lastFrame holds.
			if (LoginMgr.Instance().HasInfoForLogin())
			{
				if (_lastFrame != -1)
					ViewMgr.Instance().SwitchFrame(_lastFrame);
			}
			else
			{
				// No login info yet, go back to the login account panel
				MarsPlatform.OpenLoginAccountPanel();
			}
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

	@Override
	public void DoDestroy()
	{
		_loginFB = null;
		_loginPwd = null;
		_loginUJ = null;
		_back = null;
		_exit = null;
	}

	@Override
	public void DoHide()
	{
	}

	@Override
	public void DoAfterVisible()
	{
		// Uses INVISIBLE, not GONE, so hidden buttons keep their space in the layout. Back and
		// exit are never shown together: a return frame shows back, none shows exit.
		_loginUJ.setVisibility(MarsDefine.ENABLE_UJ_ACCOUNT == 1 ? View.VISIBLE : View.INVISIBLE);
		_back.setVisibility(_lastFrame != -1 ? View.VISIBLE : View.INVISIBLE);
		_exit.setVisibility(_lastFrame != -1 ? View.INVISIBLE : View.VISIBLE);
	}

}
