/*
 * Builds the screen for changing the password of a quick (one-click) account. It shows the player
 * id and can prefill the current password. The constructor reads a return frame id and that
 * password from its data and keeps both in static fields that persist across instances. The
 * confirm handler checks the three masked fields in order before calling
 * LoginMgr.ModifyMarsPassword. The back handler hands the stored password back with the switch and
 * then forgets it.
 */
package com.pribevan.mars.view.frame.login;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class ModifyQuickAccountFrameView extends LoginFrameViewBase
{
	/**
	 * Both statics survive across instances: a new instance built with fewer than two data entries
	 * reuses the frame and password left by an earlier one.
	 */
	private static int _lastFrame = -1;
	private static String _passTemp = null;
	public ModifyQuickAccountFrameView(Object[] data)
	{
		super("login_input_quick_modifypassword");
		
		// Both entries are needed; with only one, neither is read. data[0] must be an Integer, and
		// data[1] is turned into text with toString.
		if(data != null && data.length > 1)
		{
			_lastFrame = (Integer)(data[0]);
			_passTemp = data[1].toString();
		}
		
		_ujuid = (TextView)GetComponent("acc_logined_text");
		_editTextPw = (EditText)GetComponent("pwd_value");
		_editTextNewPW = (EditText)GetComponent("new_pass_input");
		_editTextConfirm = (EditText)GetComponent("confirm_input");
		_imgBtnOk = (ImageButton)GetComponent("uj_btn_send_confirm");
		_back = (Button)GetComponent("btn_back");
		_back.setPaintFlags(_back.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		_imgExit = (ImageButton)GetComponent("btn_exit");

		//讓密碼欄位都是＊
		_editTextPw.setTypeface(Typeface.MONOSPACE);
		_editTextPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Prefills the old-password field, so the user need not type the current password again.
		if(_passTemp != null)
			_editTextPw.setText(_passTemp);
		_editTextPw.setOnKeyListener(DefaultEditorTextkeyListener);
		
		_editTextNewPW.setTypeface(Typeface.MONOSPACE);
		_editTextNewPW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		_editTextNewPW.setOnKeyListener(DefaultEditorTextkeyListener);
		
		_editTextConfirm.setTypeface(Typeface.MONOSPACE);
		_editTextConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		_editTextConfirm.setOnKeyListener(DefaultEditorTextkeyListener);
		
		// An empty player id leaves the label's layout text in place.
		if(!LoginMgr.Instance().GetPlayerID().equals(""))
			_ujuid.setText(LoginMgr.Instance().GetPlayerID());
		
		_imgExit.setOnClickListener(_listenBtnExit);
		_imgBtnOk.setOnClickListener(_listenBtnOk);
		_back.setOnClickListener(_listenBtnBack);
	}
    @Override
    public boolean IsProtected() {
        return false;
    }

    @Override
    public void DoDestroy() 
    {
       
    }

    @Override
    public void DoHide() 
    {
    	
    }
	@Override
	protected void DoAfterVisible()
	{				
		_back.setVisibility(_lastFrame != -1 ? View.VISIBLE : View.INVISIBLE);
		_imgExit.setVisibility(_lastFrame != -1 ? View.INVISIBLE : View.VISIBLE);
		// Same sizing rule as the mail screen: 18 below 22 characters, otherwise 19 minus
		// length/4, for example 26 characters give 13.
		if(_ujuid.length() < 22)
			_ujuid.setTextSize(18);
		else
			_ujuid.setTextSize(19 - _ujuid.getText().length() / 4);
	}	
	
	//ui
	TextView _ujuid = null;
	EditText _editTextPw = null;
	EditText _editTextNewPW = null;
	EditText _editTextConfirm = null;
	ImageButton _imgBtnOk = null;
	Button _back = null;
	ImageButton _imgExit = null;

	//listeners
	OnClickListener _listenBtnOk = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{	
			// The old password's format is checked only when LoginMgr holds a non-empty one-click
			// password; otherwise this step passes and the later checks decide.
			if(LoginMgr.Instance().GetOneClickPassword() != null && !LoginMgr.Instance().GetOneClickPassword().equals("") && !UjTools.CheckPasswordFormat(_editTextPw.getText().toString()))
			{
				UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
			}
			else if(!UjTools.CheckPasswordFormat(_editTextNewPW.getText().toString()))
			{
				UjTools.SafeToast(UjTools.GetStringResource("NewPasswordFormatError"));
			}
			else if(_editTextNewPW.getText().toString().equals(_editTextPw.getText().toString()))
			{
				UjLog.LogErr(UjTools.GetStringResource("SamePasswordError"));
				UjTools.SafeToast(UjTools.GetStringResource("SamePasswordError"));
			}
			else if(!_editTextNewPW.getText().toString().equals(_editTextConfirm .getText().toString()))
			{
				UjLog.LogErr(UjTools.GetStringResource("PasswordConfirmError"));
				UjTools.SafeToast(UjTools.GetStringResource("PasswordConfirmError"));
			}
			else{
				// No account is passed here; the three arguments are the old, new and confirmation
				// text.
				LoginMgr.Instance().ModifyMarsPassword(_editTextPw.getText().toString(), _editTextNewPW.getText().toString(), _editTextConfirm.getText().toString());
			}
		}
	};
	OnClickListener _listenBtnBack = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(_lastFrame != -1)
			{
				// Sends {119, password}, the two-entry form that SuccessFrameView's constructor
				// reads. The static copy is cleared afterwards so a later instance does not
				// prefill it.
				ViewMgr.Instance().SwitchFrame(_lastFrame, false, true, new Object[]{119, _passTemp});
				_passTemp = null;
			}
		}
	};
	
	OnClickListener _listenBtnExit = new OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
			// Closes the login view: message 0 to ViewMgr, then the close message to the platform
			// agent.
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
		}
	};
}
