/*
 * Lets the user request password recovery for a mail account: the confirm button checks the email
 * format, lowercases the address in its field and passes it to LoginMgr, while the back and exit
 * buttons leave the frame. The constructor reads the frame to return to from args[0] into the
 * shared static _lastFrame. DoAfterVisible uses that value to show either the back link (a return
 * frame exists) or the exit button (none, -1).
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
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

import java.util.Locale;

public class ForgotMailAccountFrameView extends LoginFrameViewBase {
	 /**
	  * Static, so it outlives each instance: a constructor called without arguments keeps whatever
	  * an earlier instance stored, and -1 means there is no frame to go back to.
	  */
	 private static int			_lastFrame	= -1;
	EditText			_editTextAcc	= null;	//電話或 信箱
 	ImageButton			_imgBtnOk		= null;
 	Button				_back		= null;
 	ImageButton 		_exit 			= null; 

	public ForgotMailAccountFrameView(Object[] args) {
		super("login_input_email_forgot");

        if (args != null && args.length > 0) {
            _lastFrame = (int) args[0];
        }
 
		_editTextAcc = (EditText) GetComponent("acc_input"); 
		_editTextAcc.setTypeface(Typeface.MONOSPACE);
		_editTextAcc.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		_editTextAcc.setOnKeyListener(DefaultEditorTextkeyListener);

		_imgBtnOk = (ImageButton) GetComponent("uj_btn_send_confirm");  
		_back = (Button) GetComponent("btn_back");
		_exit = (ImageButton) GetComponent("btn_exit"); 

		
		_imgBtnOk.setOnClickListener(_listenBtnOk);
		_back.setOnClickListener(_listenBtnBack);
		_back.setPaintFlags(_back.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		_exit.setOnClickListener(_listenBtnExit);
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
		_exit.setVisibility(_lastFrame != -1 ? View.INVISIBLE : View.VISIBLE );
 	}

	OnClickListener _listenBtnOk = new OnClickListener() {
		public void onClick(View view) {  //確定
			
			//確認格式是 MAIL
			if(UjTools.IsEmailAddress(_editTextAcc.getText().toString()) == false){
				UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
				UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
				return;
			}
			
			_editTextAcc.setText(_editTextAcc.getText().toString().toLowerCase(Locale.ROOT));
			
			LoginMgr.Instance().ForgotMobileMailAccountPassword(_editTextAcc.getText().toString());
		}
	};
	OnClickListener _listenBtnBack = new OnClickListener() {
		public void onClick(View view) {  //關閉註冊，回到Login
			UjLog.LogInfo("Back to Login");
			// With no return frame (-1) the click only logs and stays on this frame.
			if (_lastFrame != -1)
				ViewMgr.Instance().SwitchFrame(_lastFrame);
		}
	};
	
	
	OnClickListener			_listenBtnExit	= new OnClickListener() { 
		public void onClick(View view) { 
			ViewMgr.Instance().SendMessageToViewMgr(0, null);  
		}
	};
	
}
