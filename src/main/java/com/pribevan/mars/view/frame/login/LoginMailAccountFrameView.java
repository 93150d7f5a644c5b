/*
 * Email-and-password login screen: the OK button validates the address and password, lowercases
 * the address in its field and logs in through LoginMgr.LoginByMobileMailAccount. When LoginMgr
 * already holds login info, it first asks to clear it. Two underlined links open frames 101 and
 * 103, each passing 102 as the argument. The return frame arrives in args[0] and is kept in a
 * static field that DoAfterVisible uses to choose between the back link and the exit button. Each
 * time the frame becomes visible it also prefills the stored mobile mail account.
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
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

import java.util.Locale;

public class LoginMailAccountFrameView extends LoginFrameViewBase {
	/**
	 * Static, so it persists across instances; a constructor without arguments keeps the earlier
	 * value, and -1 means there is no frame to return to.
	 */
	private static int		_lastFrame	= -1;
	
	private EditText	_editTextAcc	= null;	//電話或 信箱
	private EditText	_editTextPw	= null;
	ImageButton			_imgBtnOk		= null;
	Button 				_btnCreate	 	= null;	
	Button 				_btnForgot	 	= null;
 	Button				_back		= null;
 	ImageButton 		_imgExit 		= null;  

	public LoginMailAccountFrameView(Object[] args) {
		super("login_input_email_login");

        if (args != null && args.length > 0) {
            _lastFrame = (int) args[0];
        }
 
		_editTextAcc = (EditText) GetComponent("acc_input"); 
		_editTextPw = (EditText) GetComponent("pwd_input");  

		_imgBtnOk = 		(ImageButton) GetComponent("btn_login");  
		_btnCreate = 		(Button) GetComponent("btn_CreateUJAcc");
		_btnCreate.setPaintFlags(_btnCreate.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		_btnForgot = 		(Button) GetComponent("btn_ForgetUJAcc");
		_btnForgot.setPaintFlags(_btnForgot.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		_back = 			(Button) GetComponent("btn_back");
		_back.setPaintFlags(_back.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		_imgExit = 			(ImageButton) GetComponent("btn_exit"); 
		
		_editTextAcc.setTypeface(Typeface.MONOSPACE);
		_editTextAcc.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		_editTextAcc.setOnKeyListener(DefaultEditorTextkeyListener);

		_editTextPw.setTypeface(Typeface.MONOSPACE);
		_editTextPw.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
		_editTextPw.setOnKeyListener(DefaultEditorTextkeyListener);
		
		_imgExit.setOnClickListener(_listenBtnExit);	
		
		_imgBtnOk.setOnClickListener(_listenBtnOk);	
		_btnCreate.setOnClickListener(_listenBtnCreate);	
		_back.setOnClickListener(_listenBtnBack);	
		_btnForgot.setOnClickListener(_listenBtnForgot);	
	}

	@Override
	public void DoHide() {
		 
	}

	@Override
	public boolean IsProtected() {
		return false;
	}

	@Override
	public void DoDestroy() {
	}

	@Override
	protected void DoAfterVisible() { 
		_back.setVisibility(_lastFrame != -1 ? View.VISIBLE : View.INVISIBLE );
		_imgExit.setVisibility(_lastFrame != -1 ? View.INVISIBLE : View.VISIBLE );
	 
		// Prefill happens on every show, so text typed earlier is replaced whenever a non-empty
		// account is stored.
		if (!LoginMgr.Instance().GetMobileMailAccount().equals("")) {
			_editTextAcc.setText(LoginMgr.Instance().GetMobileMailAccount());
		}
 	}

	OnClickListener _listenBtnOk = new OnClickListener() {
		public void onClick(View view) {  //登入
			
			//確認格式是 MAIL
			if(UjTools.IsEmailAddress(_editTextAcc.getText().toString()) == false){
				UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
				UjTools.SafeToast( UjTools.GetStringResource("MailFormatError"));
				return;
			}
 
			//確認密碼格式是否相符
			if(UjTools.CheckPasswordFormat(_editTextPw.getText().toString()) == false){
				UjTools.SafeToast( UjTools.GetStringResource("PasswordFormatError"));
				return;
			}
			
			_editTextAcc.setText(_editTextAcc.getText().toString().toLowerCase(Locale.ROOT));
			
			if (LoginMgr.Instance().HasInfoForLogin()) { 
				UjAlertDialog.Event _event = new UjAlertDialog.Event() {
	       			@Override
	       			public void OnConfirm() {
	       				
	       				LoginMgr.Instance().ClearMarsInfoForLogin();
	       				// Field text is read again when the user confirms, not when OK was
	       				// clicked, so edits made while the dialog is open are what get sent.
	       				LoginMgr.Instance().LoginByMobileMailAccount(_editTextAcc.getText().toString(), _editTextPw.getText().toString());
	       			}

	       			@Override
	       			public void OnCancel() {
	       			}
				};
				UjAlertDialog.Instance().Create(UjTools.GetStringResource("ClearLoginInfoMessage"), _event);
				return;
			}
			else
				LoginMgr.Instance().LoginByMobileMailAccount(_editTextAcc.getText().toString(), _editTextPw.getText().toString());
		}
	};
	
	OnClickListener _listenBtnCreate = new OnClickListener() {
		public void onClick(View view) {
			UjLog.LogInfo("Switch to Create Account");
			
			// The trailing 102 is passed as the opened frame's argument array; the frames in this
			// package store args[0] as the frame to return to.
			ViewMgr.Instance().SwitchFrame(101, false, true,
                    new Object[]{102});
 		}
	};
	
	OnClickListener _listenBtnForgot = new OnClickListener() {
		public void onClick(View view) {
			UjLog.LogInfo("Switch to Get Forgot Account");
			
			ViewMgr.Instance().SwitchFrame(103, false, true,
                    new Object[]{102});
 		}
	};
	OnClickListener _listenBtnBack = new OnClickListener() {
		public void onClick(View view) {  //關閉註冊，回到Login
			UjLog.LogInfo("Back to Main");
			
			// With login info held, the click returns to the saved frame, or does nothing when
			// none is saved; otherwise the platform account panel opens.
			if (LoginMgr.Instance().HasInfoForLogin()) {
				if (_lastFrame != -1)
					ViewMgr.Instance().SwitchFrame(_lastFrame);
			} else {
				MarsPlatform.OpenLoginAccountPanel();
			}

		}
	};
	
	OnClickListener _listenBtnExit = new OnClickListener() {
		public void onClick(View view) {
			ViewMgr.Instance().SendMessageToViewMgr(0, null); 
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT , MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
		}
	};
	
}
