package com.pribevan.mars.TelephoneVerify;

public class TelephoneVerifyDefine 
{
	// Telephone Verify action define

	public static final int Action_RequestVerifyCode = 1; //Request verify code
	public static final int Action_DoVerify = 2; //Do telephone verify
	
}
