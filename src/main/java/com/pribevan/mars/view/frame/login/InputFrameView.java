/*
 * Collects a player ID and password and logs in with them through LoginMgr, after checking both
 * formats with UjTools. When LoginMgr already holds login info, it first asks the user to confirm
 * that the info may be cleared. The frame to return to comes from args[0] and is kept in a static
 * field; DoAfterVisible shows the back link when that field is set and the exit button when it is
 * -1. Back either returns to that frame or opens the platform's account panel, depending on
 * whether login info is held, and exit closes the view and tells the platform agent.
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
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class InputFrameView extends LoginFrameViewBase {
	/**
	 * Shared by all instances; a constructor called without arguments leaves the previous value in
	 * place.
	 */
	private static int _lastFrame = -1;

	private EditText _acc 				= null;
	private EditText _pwd 				= null;
	private ImageButton _login 				= null;
	private ImageButton _exit 				= null;
	private Button _back 				= null;

	public InputFrameView(Object[] args) {
		super("login_input");

		_acc = (EditText) GetComponent("acc_input");
		_pwd = (EditText) GetComponent("pwd_input");
		_login = (ImageButton) GetComponent("btn_login");
		_exit = (ImageButton) GetComponent("btn_exit");
		_back = (Button) GetComponent("btn_back"); 

		if (args != null && args.length > 0) {
			_lastFrame = (int) args[0];
		}

		_acc.setTypeface(Typeface.MONOSPACE);
		// Phone class input gives a phone-style keypad for the player ID.
		_acc.setInputType(InputType.TYPE_CLASS_PHONE);
 
		_acc.setOnKeyListener(DefaultEditorTextkeyListener);
	 

		_pwd.setTypeface(Typeface.MONOSPACE);
		_pwd.setInputType( InputType.TYPE_TEXT_VARIATION_PASSWORD  |InputType.TYPE_CLASS_TEXT );
 
		_pwd.setOnKeyListener(DefaultEditorTextkeyListener);
	
		
		_login.setOnClickListener(_listenBtnQuickLogin); 
	 	_back.setOnClickListener(_listenBtnBack);
		_back.setPaintFlags(_back.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		_exit.setOnClickListener(_listenBtnExit);
	}

	@Override
	public void DoHide() {
	}

	

	@Override
	public void DoAfterVisible() {
		_back.setVisibility(_lastFrame != -1 ? View.VISIBLE : View.INVISIBLE );
		_exit.setVisibility(_lastFrame != -1 ? View.INVISIBLE : View.VISIBLE );
	}

	@Override
	public boolean IsProtected() {
		return false;
	}

	@Override
	public void DoDestroy() {
		_acc = null;
		_pwd = null;
		_login = null;
	}

	OnClickListener			_listenBtnQuickLogin	= new OnClickListener() {
														public void onClick(View view) { 
															 
															// Text is captured once here, so the dialog's
															// confirm path logs in with the values seen at click
															// time even if the fields change meanwhile.
															final String acc = _acc.getText().toString();
															final String pwd = _pwd.getText().toString();
															 
															if(UjTools.CheckPlayerIdFormat(acc) == false){
																UjTools.SafeToast(UjTools.GetStringResource("MailAPI_WrongAccountFormat"));
																return;
															}
 
															//確認密碼格式是否相符
															if(UjTools.CheckPasswordFormat(pwd) == false){
																UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
																return;
															} 
															// Existing login info is cleared only after the user
															// confirms; cancelling abandons the login entirely.
															if (LoginMgr.Instance().HasInfoForLogin()) { 
																UjAlertDialog.Event _event = new UjAlertDialog.Event() {
													       			@Override
													       			public void OnConfirm() {
													       				
													       				LoginMgr.Instance().ClearMarsInfoForLogin();
													       				LoginMgr.Instance().LoginByPlayerIDWithPassword(acc, pwd);
													       			}
 
													       			@Override
													       			public void OnCancel() {
													       			}
																};
																UjAlertDialog.Instance().Create(UjTools.GetStringResource("ClearLoginInfoMessage"), _event);
																return;
															}
															else
															{

															// 快速登入
																LoginMgr.Instance().LoginByPlayerIDWithPassword(acc, pwd);
															}
					
														}
													};
 
	OnClickListener			_listenBtnBack		= new OnClickListener() {
														public void onClick(View view) {

															// When login info is held but no return frame was
															// given (-1), the click does nothing.
															if (LoginMgr.Instance().HasInfoForLogin()) {
																if (_lastFrame != -1)
																	ViewMgr.Instance().SwitchFrame(_lastFrame);
															} else {
																MarsPlatform.OpenLoginAccountPanel();
															}
															
														}
													};

	OnClickListener			_listenBtnExit	= new OnClickListener() { 
														public void onClick(View view) { 
															// Closes through the view manager first, then
															// reports MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE to the
															// platform agent with an empty argument array.
															ViewMgr.Instance().SendMessageToViewMgr(0, null);
															 
															MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT , MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
														}
													};
													
 	
}
