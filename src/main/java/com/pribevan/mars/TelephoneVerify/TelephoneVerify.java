/*
 * Keeps the phone-binding verification state for the platform layer as one shared instance: a
 * bound flag, a fail count, a fail history, and three deadlines held as absolute epoch seconds.
 * The deadline setters take a remaining duration and add the current second, and the getters
 * subtract it again, so callers deal only in seconds left. SendTelephoneVerifyStatus turns that
 * state into strings and, like the other Send methods, hands it through SendMessage to MarsMain
 * under the telephone-verify agent name. RequestTelephoneVerifyStatus instead asks the network
 * agent for fresh status.
 */
package com.pribevan.mars.TelephoneVerify;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

public class TelephoneVerify {
	/***************************************************************************
	 *
	 * variable define
	 *
	 **************************************************************************/
	private static TelephoneVerify _instance = null;
	
	private Boolean _isBinded = false;
	private int _bindFailCount = 0;
	
	private int _bindFailHistory = 0;

	/**
	 * The deadlines below are epoch seconds, and zero means none was set, so their getters then
	 * return minus the current time.
	 */
	private long _bindFailTime = 0;
	private long _verifyCodeExpiryTime = 0;	
	private long _passTime = 0;
	
	/***************************************************************************
	 * 
	 * public function
	 * 
	 **************************************************************************/
	public static TelephoneVerify Instance() 
	{
		if (_instance == null)
		{
			_instance = new TelephoneVerify();
		}
		
		return _instance;
	}
	
	public void SetBindStatus(boolean isBinded)
	{
		_isBinded = isBinded;
	}
	
	public boolean GetBindStatus()
	{
		return _isBinded;
	}
	
	public void SetBindFailCount(int bindFailCount)
	{
		_bindFailCount = bindFailCount;
	}
	
	public int GetBindFailCount()
	{
		return _bindFailCount;
	}
	
	public void SetBindFailTime(int remainTime)
	{
		// Example: remainTime 60 at second 1000 stores 1060, and GetBindFailTime at second 1070
		// then returns -10.
		_bindFailTime = GetSystemSecond() + remainTime;
	}
	
	public long GetBindFailTime()
	{
		return _bindFailTime - GetSystemSecond();
	}
	
	public void SetVerifyCodeExpiryTime(int remainTime)
	{
		_verifyCodeExpiryTime = GetSystemSecond() + remainTime;
	}
	
	public long GetVerifyCodeExpiryTime()
	{
		return _verifyCodeExpiryTime - GetSystemSecond();
	}
	
	public void SetPassTime(int remainTime)
	{
		_passTime = GetSystemSecond() + remainTime;
	}
	
	public long GetPassTime()
	{
		return _passTime - GetSystemSecond();
	}
	
	public boolean CheckPass()
	{
		// This is true up to and including the deadline second, so SetPassTime(0) passes only
		// within that same second.
		if (_passTime >= GetSystemSecond())
			return true;
		else
			return false;
	}
	
	public void SetBindFailHistory(int bindFailHistory)
	{
		_bindFailHistory = bindFailHistory;
	}
	
	public int GetBindFailHistory()
	{
		return _bindFailHistory;
	}
	
	public void RequestTelephoneVerifyStatus()
	{
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_TELEPHONE_VERIFY_STATUS, 
				new String[]{});
	}
	
	public void SendTelephoneVerifyStatus()
	{
		String isBindStr = "0";
		if (_isBinded == true)
			isBindStr = "1";
		
		String bindFailRemainTimeStr = String.valueOf(GetBindFailTime());
		String bindFailHistoryStr = String.valueOf(GetBindFailHistory());
		
		String verifyCodeExpiryTimeStr = String.valueOf(GetVerifyCodeExpiryTime());
		String passRemainTimeStr = String.valueOf(GetPassTime());
		String bindFailCountStr = String.valueOf(_bindFailCount);
		
		// The field order is the message format: bound flag, bind-fail seconds left, code-expiry
		// seconds left, pass seconds left, fail count, then fail history.
		SendMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG, new String[] {
				isBindStr,
				bindFailRemainTimeStr,
				verifyCodeExpiryTimeStr,
				passRemainTimeStr,
				bindFailCountStr,
				bindFailHistoryStr});
	}
	
	public void SendBindResult(boolean isBindSuccess)
	{
		if (isBindSuccess == true)
			SendMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, new String[] {"1"});
		else
			SendMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, new String[] {"0"});
	}
	
	public void SendRequestPassResult(boolean isRequestSuccess)
	{
		if (isRequestSuccess == true)
			SendMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, new String[] {"1"});
		else
			SendMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, new String[] {"0"});
	}
	
	public void SendSendVerifyCodeResult(int result)
	{
		// The result code is sent as its decimal text, so 2 becomes "2".
		SendMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, new String[] {result + ""});
	}
	
	/***************************************************************************
	 * 
	 * private function
	 * 
	 **************************************************************************/
	protected void SendMessage(final String message, String[] data) 
	{
		// This goes through MarsMain's current operation, so SetOperation there must have run
		// before any Send method is used.
		MarsMain.Instance().SendMessage(OperationBase.PLATFORM_TELEPHONE_VERIFY_AGENT, message, data);
	}
	
	private long GetSystemSecond()
	{
		// Integer division drops the milliseconds, so every deadline has one-second resolution.
		return System.currentTimeMillis() / 1000;
	}

}
