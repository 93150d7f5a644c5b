/*
 * Entry screen of the login flow, offering one-click, Facebook, password and account logins plus a
 * readme link and an exit button. Every login button first requires the checkbox to be ticked and
 * otherwise shows the NotCheckProvision toast. One-click and Facebook then set a progress message
 * and call LoginMgr directly, while the password and account buttons switch to frames 114 and 102.
 * Those frames and the readme frame 115 all receive 109 as their argument.
 */
package com.pribevan.mars.view.frame.login;

import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class MainFrameView extends LoginFrameViewBase {

	private ImageButton		_loginOC		= null;
	private ImageButton		_loginFB		= null;
	private ImageButton		_loginPWD		= null;
	private ImageButton		_loginUJ		= null;
	private ImageButton		_exit			= null;
	private CheckBox 		_checkBox       = null;
	private Button 			_readme       = null;

	public MainFrameView(Object[] args) {
		super("login_main");

		_loginOC = (ImageButton) GetComponent("btn_login_oc");
		_loginFB = (ImageButton) GetComponent("btn_login_fb");
		_loginPWD = (ImageButton) GetComponent("btn_login_pwd");
		_loginUJ = (ImageButton) GetComponent("btn_login_uj");
		_exit = (ImageButton) GetComponent("btn_exit");
		// The checkbox is only read, never set, by this class; its ticked state gates all four
		// login buttons.
		_checkBox = (CheckBox) GetComponent("checkbox");
		_readme = (Button) GetComponent("readme");
		_readme.setPaintFlags(_readme.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		_loginOC.setOnClickListener(_listenBtnOneClick);
		_loginFB.setOnClickListener(_listenBtnLoginFB);
		_loginPWD.setOnClickListener(_listenBtnLoginPWD);
		_loginUJ.setOnClickListener(_listenBtnLoginUJ);
		_readme.setOnClickListener(_listenBtnReadme);
		_exit.setOnClickListener(_listenBtnExit);

 	}

	@Override
	public boolean IsProtected() {
		return false;
	}

	@Override
	public void DoDestroy() {
		_loginOC = null;
		_loginFB = null;
		_loginPWD = null;
		_checkBox = null;
		_readme = null;
	}

	@Override
	public void DoHide() {
	} 

	@Override
	public void DoAfterVisible() {
		// The account button is shown only when MarsDefine.ENABLE_UJ_ACCOUNT equals 1; INVISIBLE
		// keeps its layout space, so the other buttons do not shift.
		_loginUJ.setVisibility(MarsDefine.ENABLE_UJ_ACCOUNT== 1 ? View.VISIBLE : View.INVISIBLE);
	}

	OnClickListener			_listenBtnOneClick	= new OnClickListener() {
														public void onClick(View view) { 
															if(_checkBox.isChecked() == false){
																UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
																return;
															}
															
															// Sets the progress text ahead of the login call;
															// the password and account buttons skip this because
															// they only switch frames.
															WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("GetingUserData"));
															
															LoginMgr.Instance().LoginByOneClickV2(); 
														}
													};
													
	OnClickListener			_listenBtnLoginFB	= new OnClickListener() {
														public void onClick(View view) { 
															if(_checkBox.isChecked() == false){
																UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
																return;
															}
															
															WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("GetingUserData"));
															
															LoginMgr.Instance().LoginByPribevanFacebook(); 
														}
													};

	OnClickListener			_listenBtnLoginPWD	= new OnClickListener() {
														public void onClick(View view) { 
															if(_checkBox.isChecked() == false){
																UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
																return;
															}
															// Opens frame 114 with 109 as the first element of
															// its argument array, which the login frames in this
															// package read as their return frame.
															ViewMgr.Instance().SwitchFrame(114, false, true,
						                                            new Object[]{109});
														}
													};

	OnClickListener			_listenBtnLoginUJ		= new OnClickListener() {
														public void onClick(View view) { 
															UjLog.LogErr("BtnLoginUJ Clicked");
															if(_checkBox.isChecked() == false){
																UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
																return;
															}
															
															ViewMgr.Instance().SwitchFrame(102, false, true,
						                                            new Object[]{109}); 
															
														}
													};

	OnClickListener			_listenBtnReadme		= new OnClickListener() {
														public void onClick(View view) { 
															// The readme switch has no checkbox check, so it
															// works whether or not the box is ticked.
															ViewMgr.Instance().SwitchFrame(115, false, true,
		                                                                                        new Object[]{109});
														}
													};
													
	OnClickListener			_listenBtnExit	= new OnClickListener() {
															public void onClick(View view) { 
																// Same exit sequence as the other login screens:
																// message 0 to the view manager, then
																// MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE to the platform
																// agent.
																ViewMgr.Instance().SendMessageToViewMgr(0, null);
																MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
															}
													};
}
