/*
 * Gathers the constants the networking code shares: task limits and polling wait, string response
 * codes, request type codes, timer timing and a task state enum.
 */
package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.utils.UjTools;

public class NetworkDefineBase
{
	public static final int NETWORK_ASYNC_TASK_MAX 				= 1; //設定AsyncTask 同時間最大執行數量
	public static final long NETWORK_ASYNC_TASK_WAIT_RESPONSE 	= 200; //等待response的間隔 (毫秒)
	/**
	 * Unlike its neighbours, this value is read through UjTools when the class is initialized, so
	 * it is not a compile-time constant inlined into callers.
	 */
	public static final int NETWORK_ASYNC_TASK_TIMEOUT 			= UjTools.GetIntResource("timeout"); //連線時間 (毫秒)

	// Network action, response callback define
	public static final String NETWORK_ERROR_EXCEPTION			= "1";
	public static final String NETWORK_ERROR_CODE				= "2";
	public static final String NETWORK_CONNECT_HOST_FAIL		= "-100";
	public static final String NETWORK_NOT_FOUND				= "-1";
	public static final int NETWORK_SLEEP_SEC					= 10;
	public static final int NETWORK_WEAKUP						= 0;

	// request type define (for request get, post method)
	public static final int REQUESTTYPE_GET						= 1001;
	public static final int REQUESTTYPE_POST					= 1002;
	public static final int REQUESTTYPE_UPLOADFILE_POST			= 1003;
	public static final int REQUESTTYPE_DOWNLOADFILE_POST		= 1004;

	public static final long NETWORK_TIMER_DELAY						= 33;
	public static final long NETWORK_TIMER_PEROID						= 100;

	public enum NetState{
		None,
		Idle,
		Doing,
		Done,
	}
}
