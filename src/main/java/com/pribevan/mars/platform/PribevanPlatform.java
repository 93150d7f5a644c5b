/*
 * Default platform hook plus static entry points. Init and login only log and report success. The
 * Open helpers switch the view manager to fixed frame ids. The web helpers send command 15 to the
 * Mars agent with a seven-string payload.
 */
package com.pribevan.mars.platform;

import android.os.Build;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.ViewMgr;

public class PribevanPlatform extends BasePlatform implements BasePlatform.PlatformDelegate{

	@Override
	public void CB_init(Object[] args) {
		UjLog.LogInfo("PribevanPlatform : do init");
	}

	@Override
	public void CB_login(Object[] args) {
		UjLog.LogInfo("PribevanPlatform : do login");
	}

	@Override
	protected boolean DoInitialize(Object[] args) {
		boolean result = true;
		CB_init(args);
		return result;
	}

	@Override
	protected boolean DoLogin(Object[] args) {
		boolean result = true;
		CB_login(args);
		return result;
	}

	public static void OpenFirstLoginPanel() {
		ViewMgr.Instance().SwitchFrame( 109 );
	}

	public static void OpenDevLoginPanel() {
		ViewMgr.Instance().SwitchFrame( 108 );
	}

	public static void OpenLoginUJAccountPanel() {
		ViewMgr.Instance().SwitchFrame( 102 );
	}

	public static void OpenCreateUJAccountPanel() {
		ViewMgr.Instance().SwitchFrame( 101 );
	}

	public static void OpenModifyUJPasswordPanel(){
		ViewMgr.Instance().SwitchFrame( 105 );
	}
	public static void OpenForgotWebview(){
		ViewMgr.Instance().SwitchFrame( 104 );
	}

	/**
	 * Sends the same payload as StartUJWeb would with redirectno "3" and an empty characterID.
	 */
	public static void StartWebBilling(String nickname , String setid , String lan , String ctype ){
		// Device type joins Build.BRAND and Build.MODEL with an underscore; for example, brand
		// "google" and model "Pixel 7" give "google_Pixel 7".
		String devicetype = Build.BRAND+"_"+Build.MODEL;
		NetMgr.Instance().TransmitCmd(
				NetworkDefine.AgentID.MarsAgent,
				15,
				new String[]{
						nickname,
						devicetype ,
						setid,
						lan,
						ctype ,
						"3",
						""
				} );

	}

	/**
	 * Both shorter overloads funnel into the six-argument form and fill missing values with empty
	 * strings, so this one sends an empty characterID.
	 */
	public static void StartUJWeb( String nickname, String setid, String redirectno, String lan, String ctype ) {
		StartUJWeb( nickname, setid, redirectno, lan, ctype, "" );
	}

	/**
	 * Sends empty lan and ctype so the seven-slot order stays the same.
	 */
	public static void StartUJWeb( String nickname, String setid, String redirectno, String characterID ) {
		StartUJWeb( nickname, setid, redirectno, "", "", characterID );
	}

	public static void StartUJWeb( String nickname, String setid, String redirectno, String lan, String ctype, String characterID )
	{
		String devicetype = Build.BRAND+"_"+Build.MODEL;
		NetMgr.Instance().TransmitCmd(
				NetworkDefine.AgentID.MarsAgent,
				15,
				new String[]{
				nickname,
				devicetype ,
				setid,
				lan,
				ctype,
				redirectno,
				characterID
		}
		);
	}

	public static void OpenGetBackPanel(){
		ViewMgr.Instance().SwitchFrame(1);
	}

	public static void CloseAllPanell(){
		ViewMgr.Instance().SendMessageToViewMgr( 0, null );
	}


}
