/*
 * Shows the logged-in player id and a password after a successful login, with buttons to start the
 * game or change the password. The password shown is the one passed in data[1] when present,
 * otherwise LoginMgr's one-click password. Starting sends access token, session and pass key to
 * the platform agent and closes the view. Changing the password moves to frame 119 with this
 * frame's id and the shown password, and sets LoginMgr.ShowSuccessFrame, which DoAfterVisible
 * clears again.
 */
package com.pribevan.mars.view.frame.login;

import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class SuccessFrameView extends LoginFrameViewBase 
{
	public SuccessFrameView(Object[] data) 
	{
		super("login_success");
		
		// Both entries are needed; with fewer than two, no return frame is set and the one-click
		// password is shown instead.
		if(data != null && data.length > 1)
		{
			_lastFrame = (Integer)(data[0]);
			_modifiedPassword = data[1].toString();
		}
		
		_acc = (TextView)GetComponent("acc_value_text");
		_pwd = (TextView)GetComponent("pwd_value_text");
		_modifyPass = (Button)GetComponent("modify_password");

		_startGame = (ImageButton)GetComponent("btn_startgame");
		_acc.setText(LoginMgr.Instance().GetPlayerID());
		if(_modifiedPassword != null)
		{
			_pwd.setText(_modifiedPassword);
			// Cleared right after display, so the passed password lives only in the label from
			// here on.
			_modifiedPassword = "";
		}
		else
			_pwd.setText(LoginMgr.Instance().GetOneClickPassword());
		
		_modifyPass.setPaintFlags(_modifyPass.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		_startGame.setOnClickListener(_listenBtnStartGame);
		_modifyPass.setOnClickListener(_listenBtnModifyPassword);

	}

	@Override
	public boolean IsProtected() 
	{
		return false;
	}

	@Override
	public void DoDestroy() 
	{
		_acc = null;
		_pwd = null;
		_startGame = null;
		_modifiedPassword = null;
	}
	
	private TextView _acc = null;
	private TextView _pwd = null;
	private ImageButton _startGame = null;
	private Button _modifyPass = null;

	int _lastFrame = -1;
	String _modifiedPassword = null;
	
	OnClickListener _listenBtnStartGame = new OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			// The platform gets the three credentials first, then the success toast appears, then
			// ViewMgr message 0 closes the view.
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, 
					new String[]{LoginMgr.Instance().GetAccessToken(), LoginMgr.Instance().GetLoginSession(), LoginMgr.Instance().GetPassKey()});
			
			UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
			

			ViewMgr.Instance().SendMessageToViewMgr(0, null);
		}
	};
	
	OnClickListener _listenBtnModifyPassword = new OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			// Sends 110 as the return frame and the password text currently shown, in the
			// two-entry form ModifyQuickAccountFrameView's constructor reads.
			ViewMgr.Instance().SwitchFrame(119, false, true, new Object[]{110, _pwd.getText()});

			LoginMgr.ShowSuccessFrame = true;
		}
	};	
	
	@Override
	public void DoHide() 
	{
		
	}

	/**
	 * Password text size steps down with length: 0 to 9 characters get 18, 10 to 12 get 15, 13 and
	 * up get 12, so an 11-character password shows at 15.
	 */
	@Override
	public void DoAfterVisible()
	{
		// Shrink the password text as it gets longer
		if(_pwd.length() < 10)
			_pwd.setTextSize(18);
		else if(_pwd.length() < 13 && _pwd.length() >= 10)
			_pwd.setTextSize(15);
		else 
			_pwd.setTextSize(12);
			
		// One-shot: a screenshot is taken only while the flag is set, and the flag is then cleared
		// so the next showing does not repeat it.
		if(LoginMgr.DoScreenshot)
		{			
			UjTools.Screenshot("", false);
			LoginMgr.DoScreenshot = false;
		}
		// Cleared every time the frame is shown, undoing the true set by the modify-password
		// button.
		LoginMgr.ShowSuccessFrame = false;
	}
}
