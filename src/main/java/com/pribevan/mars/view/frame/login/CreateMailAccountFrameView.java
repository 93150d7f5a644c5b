/*
 * Screen for creating an account keyed by mail address and password. OK checks the address format,
 * the password format and that both password fields match, stopping at the first failure with a
 * toast. On success it lowercases the address and asks LoginMgr to create the account. A return
 * frame passed in args[0] is kept in a static field and decides whether back or exit is shown.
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

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

import java.util.Locale;

public class CreateMailAccountFrameView extends LoginFrameViewBase
{
	/**
	 * Shared across instances and left unchanged when args is null or empty, so an earlier
	 * screen's value carries over. -1 means no return frame.
	 */
	private static int _lastFrame = -1;
	
	EditText _editTextAcc = null;
	EditText _editTextPw = null;
	EditText _editTextComfirm = null;
	
	ImageButton _imgBtnOk = null;
	Button _back = null;
	ImageButton _imgExit = null;
	
	
	public CreateMailAccountFrameView(Object[] args)
	{
		super("login_input_email_create");
		
		if (args != null && args.length > 0)
		{
			_lastFrame = (Integer)args[0];
		}
		
		_editTextAcc = (EditText) GetComponent("acc_input");
		_editTextPw = (EditText) GetComponent("pwd_input");
		_editTextComfirm = (EditText) GetComponent("confirm_input");
		_imgBtnOk = (ImageButton) GetComponent("uj_btn_send_confirm");
		_back = (Button) GetComponent("btn_back");
		_imgExit = (ImageButton) GetComponent("btn_exit");
		
		_editTextAcc.setTypeface(Typeface.MONOSPACE);
		// TYPE_CLASS_TEXT with the email variation; the password fields below use the password
		// variation, which masks the text. All three use monospace and the shared listener that
		// moves focus away on back.
		_editTextAcc.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		_editTextAcc.setOnKeyListener(DefaultEditorTextkeyListener);
		
		_editTextPw.setTypeface(Typeface.MONOSPACE);
		_editTextPw.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		_editTextPw.setOnKeyListener(DefaultEditorTextkeyListener);
		
		_editTextComfirm.setTypeface(Typeface.MONOSPACE);
		_editTextComfirm.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		_editTextComfirm.setOnKeyListener(DefaultEditorTextkeyListener);
		
		_back.setPaintFlags(_back.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		_imgExit.setOnClickListener(_listenBtnExit);
		_imgBtnOk.setOnClickListener(_listenBtnOk);
		_back.setOnClickListener(_listenBtnBack);
	}
	
	OnClickListener _listenBtnOk = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Checks run in order: mail format, password format, then match. The first failure
			// toasts its message and returns, so later checks do not run. Mail and match errors
			// are also logged; password format errors only toast.
			if (!UjTools.IsEmailAddress(_editTextAcc.getText().toString()))
			{
				UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
				UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
				return;
			}
			
			if (!UjTools.CheckPasswordFormat(_editTextPw.getText().toString()))
			{
				UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
				return;
			}
			
			// Compares exact strings, so a difference in case or a trailing space fails the match.
			if (!_editTextComfirm.getText().toString().equals(_editTextPw.getText().toString()))
			{
				UjLog.LogErr(UjTools.GetStringResource("PasswordConfirmError"));
				UjTools.SafeToast(UjTools.GetStringResource("PasswordConfirmError"));
				return;
			}
			
					
			_editTextAcc.setText(_editTextAcc.getText().toString().toLowerCase(Locale.ROOT));
			LoginMgr.Instance().CreateMobileMailAccount(_editTextAcc.getText().toString(), _editTextPw.getText().toString());
		}
	};
	
	OnClickListener _listenBtnBack = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			UjLog.LogInfo("Back to Main");
			// With no return frame the back button does nothing; DoAfterVisible hides it in that
			// case.
			if (_lastFrame != -1)
				ViewMgr.Instance().SwitchFrame(_lastFrame);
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
	protected void DoAfterVisible()
	{
		// Back and exit are exclusive: a stored return frame shows back, -1 shows exit.
		_back.setVisibility(_lastFrame != -1 ? View.VISIBLE : View.INVISIBLE);
		_imgExit.setVisibility(_lastFrame != -1 ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public boolean IsProtected()
	{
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
}
