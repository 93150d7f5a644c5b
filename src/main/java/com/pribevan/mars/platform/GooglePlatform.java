/*
 * Connects a message channel and in-app purchase, Google Play achievement, local notification and
 * order-request services. The constructor maps each numeric message code to a public handler
 * method found by reflection. DoMessageProcess looks up the code and runs that handler on the
 * shared instance. Each handler reads its string arguments, may update isSupplied, and then calls
 * one event on the static Callback listener. The static methods only pass requests on to other
 * singletons or to the network manager, and keep no state of their own.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.GooglePlay.GooglePlayAPI;
import com.pribevan.mars.LocalNotification.LocalNotificationPlugin;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GooglePlatform {
	
	/**
	 * Each code is a key of mMsgProcesses, so the msg given to DoMessageProcess must match it
	 * exactly; for example "2" runs MsgProcessPurchaseFinished. The keys are read when the
	 * constructor runs, so assigning new values to these non-final fields later does not change
	 * the routing.
	 */
	public static String GOOGLE_PLATFORM_INIT_FINISHED_MSG = "1";			// Java 與 C# 溝通用						/不可刪除/
	public static String GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG = "2";		// Java 與 C# 溝通用						/不可刪除/
	public static String GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG = "3";			// Java 與 C# 溝通用						/不可刪除/
	public static String GOOGLE_PLATFORM_PURCHASE_FAIL_MSG = "4";			// Java 與 C# 溝通用						/不可刪除/
	public static String GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG = "5";	// Java 與 C# 溝通用	/不可刪除/
	public static String GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG = "6";		// Java 與 C# 溝通用						/不可刪除/
	public static String GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH = "7";	// Java 與 C# 溝通用						/不可刪除/
	public static String GOOGLE_PLATFORM_CHARACTER_NOT_EXIST_MSG = "8";		// Java 與 C# 溝通用						/不可刪除/
	public static String GOOGLE_PLATFORM_VERIFY_FAIL_MSG = "9";				// Java 與 C# 溝通用						/不可刪除/
	public static String GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST = "10";			// Java 與 C# 溝通用						/不可刪除/
	public static String GOOGLE_PLATFORM_GOOGLE_PLAY_API_INIT_RESULT_MSG = "11"; // Java 與 C# 溝通用					/不可刪除/
	
	/**
	 * Created on the first Instance() call. DoMessageProcess always invokes handlers on this
	 * object, so isSupplied changes land here even when DoMessageProcess is called on another
	 * instance made with the public constructor.
	 */
	private static GooglePlatform _instance = null;
	
	/**
	 * Set to true when the init result is 1, and set to false on any other init result or on an
	 * RSA key mismatch.
	 */
	private boolean isSupplied = false;
	
	public static GooglePlatform Instance(){
		if(_instance == null){
			_instance = new GooglePlatform();
		}
		return _instance;
	}
	
	// 初始化減低重複切換至 Reflection 開銷
	private Map<String, Method> 
	mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
		
	/**
	 * Construct
	 * **/
	public GooglePlatform(){
		
		try {			
			// getMethod needs a public method that takes exactly one String[] parameter. If one
			// lookup fails, the exception skips every put after it, and those codes stay unrouted.
			mMsgProcesses.put(GOOGLE_PLATFORM_INIT_FINISHED_MSG,			getClass().getMethod("MsgProcessInitFinished", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG,		getClass().getMethod("MsgProcessPurchaseFinished", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG,			getClass().getMethod("MsgProcessCancelPurchase", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_PURCHASE_FAIL_MSG,			getClass().getMethod("MsgProcessPurchaseFail", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG,	
																			getClass().getMethod("MsgProcessDeviceNotSupportGooglePlayService", new Class[]{String[].class}));
			
			mMsgProcesses.put(GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG,		getClass().getMethod("MsgProcessMissGoogleAccount", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH,		getClass().getMethod("MsgProcessRSAKeyNotMatch", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_VERIFY_FAIL_MSG,				getClass().getMethod("MsgProcessVerifyFail", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST,			getClass().getMethod("MsgProcessUJOrderListCount", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_CHARACTER_NOT_EXIST_MSG,		getClass().getMethod("MsgProcessCharacterNotExist", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_GOOGLE_PLAY_API_INIT_RESULT_MSG,	getClass().getMethod("MsgProcessGooglePlayApiInitResult", new Class[]{String[].class}));
			
		} catch (NoSuchMethodException e) {
			// The failure is only printed, so construction still succeeds with a partly filled
			// map.
			e.printStackTrace();
		}
	}
	
	/**
	 * Route Message
	 * 是 C# 呼叫的主要函式，內部透過反射決定對應呼叫哪一個 function
	 * 
	 * @param msg : 函式代號
	 * @param args : 參數陣列
	 * **/
	public void DoMessageProcess(String msg, String[] args){
		try {
			// Wrapping args in an Object[] makes invoke pass the whole String[] as the one
			// argument instead of spreading its elements as varargs.
			Object[] param = { args };							// 參數
			// An unknown code makes get return null, which throws a NullPointerException. An
			// exception thrown inside a handler arrives wrapped in InvocationTargetException. The
			// catch below prints both kinds and stops there.
			mMsgProcesses.get(msg).invoke(GooglePlatform.Instance(), param);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * C# 訊息處理函式
	 * 內部判斷對應處理哪些個事件，並在呼叫給 C# 
	 * **/
	
	public void MsgProcessInitFinished(String[] args){
		// args[0] must be an integer string. For {"1"}, isSupplied becomes true and
		// doEventInitSucceeded receives the full array. Any other number, such as {"0"}, takes the
		// failure branch.
		int result = Integer.parseInt(args[0]);

		if(result == 1){
			
			isSupplied = true;

			Callback.doEventInitSucceeded(args);
			
		}else{
			isSupplied = false;
			
			Callback.doEventInitFailed(args);
		}
	}
	
	public void MsgProcessPurchaseFinished(String[] args){
		
		Callback.doEventPurchaseSucceeded(args);
	}
	
	public void MsgProcessCancelPurchase(String[] args){
		
		Callback.doEventUserCanceled(args);
	}
	
	public void MsgProcessPurchaseFail(String[] args){
		// The parsed value is thrown away. A missing or non-numeric first argument still throws
		// here, so the failure callback is never reached in that case.
		Integer.parseInt(args[0]);
		
		Callback.doEventPurchaseFailed(args);
	}	
		
	public void MsgProcessUJOrderListCount(String[] args){
		// For {"3"}, listSize is 3 and doEventRequestGold runs. A count of zero or below raises no
		// event.
		int listSize = Integer.parseInt(args[0]);

		if(listSize > 0){
			
			Callback.doEventRequestGold(args);
		}
	}
	
	public void MsgProcessDeviceNotSupportGooglePlayService(String[] args){
		
		Callback.doEventDeviceNotSupportGooglePlayService(args);
	}
	
	public void MsgProcessMissGoogleAccount(String[] args){
		
		Callback.doEventMissGoogleAccount(args);
	}
	
	public void MsgProcessRSAKeyNotMatch(String[] args){
		
		// Clears the flag the same way a failed init does, before the error is logged and the
		// listener is told.
		isSupplied = false;
		
		UjLog.LogErr("Google RSA Key is not match between server and client.");
		
		Callback.doEventRSAKeyNotMatch(args);
	}
	
	public void MsgProcessCharacterNotExist(String[] args){
		
		Callback.doEventCharacterNotExist(args);
	}
	
	public void MsgProcessVerifyFail(String[] args){

		Callback.doEventVerifyFail(args);
	}
	
	public void MsgProcessGooglePlayApiInitResult(String[] args){
		
		// Only the value 1 counts as connected. Any other integer, such as 0 or 2, is treated as a
		// suspended connection.
		int CALLBACK_ONCONNECTED = 1;
		
		if(Integer.parseInt(args[0]) == CALLBACK_ONCONNECTED){
			Callback.doEventGooglePlayApiConnected(args);
			
		}else{
			Callback.doEventGooglePlayApiConnectionSuspended(args);
		}
		
	}
	
	/******************************* 內部訊息處理 Message Process Interface *******************************/
	
	public interface MessageProcess{
		public void doEventInitSucceeded(String[] args);
		public void doEventInitFailed(String[] args);
		public void doEventPurchaseSucceeded(String[] args);
		public void doEventPurchaseFailed(String[] args);
		public void doEventUserCanceled(String[] args);
		public void doEventRequestGold(String[] args);
		public void doEventDeviceNotSupportGooglePlayService(String[] args);
		public void doEventMissGoogleAccount(String[] args);
		public void doEventRSAKeyNotMatch(String[] args);
		public void doEventCharacterNotExist(String[] args);
		public void doEventVerifyFail(String[] args);
		public void doEventGooglePlayApiConnected(String[] args);
		public void doEventGooglePlayApiConnectionSuspended(String[] args);
	}
	
	/**
	 * Receives every event from the handlers above. It must be set before any message arrives, or
	 * the handler throws a NullPointerException that DoMessageProcess prints.
	 */
	public static MessageProcess Callback;
	
	public static void InitGoogleIAB(String publicKey){
		// The public key goes straight to the billing plugin's Init.
		GoogleIABPlugin.Instance().Init(publicKey);
	}
	
	public static void DoPurchase(String designID){
		
		UjLog.LogInfo("request uj order id");
		
		// Sends only an order request to the MarsAgent network agent, with the design ID as its
		// one argument. Any reply comes back through the network layer, not from this call.
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_UJ_ORDER, new String[]{ designID });
	}
	
	public static void DoPurchaseMultiChar(String designID, String serverIDChar, String characterIDChar){
		
		// The server and character IDs follow the design ID in this fixed order within the command
		// arguments.
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_UJ_ORDER_MULTI_CHAR, new String[]{ designID, serverIDChar, characterIDChar });
	}
	
	public static void RequestUJOrderList(){
		
		// Sends the list request with an empty argument array.
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_UJ_ORDER_LIST, new String[]{});
	}
	
	public static void RequestUJOrderListMultiChar(String serverIDChar, String characterIDChar){
		
		// Same request as RequestUJOrderList, but scoped by the server ID and then the character
		// ID.
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_UJ_ORDER_LIST_MULTI_CHAR, new String[]{ serverIDChar, characterIDChar });
	}
	
	public static void ConsumeAllForTest(){
		// Asks the billing plugin to consume all items.
		GoogleIABPlugin.Instance().ConsumeAll();
	}
	
	/*************************************** Google Play Api ***************************************/
	
	public static void InitGooglePlayApi() {
		
		// Starts the Google API client through the GooglePlayAPI singleton.
		GooglePlayAPI.Instance().InitGoogleApiClient();
		
	}
	
	public static void ShowArchievemet(){
		
		GooglePlayAPI.Instance().ShowArchievemet();
	}
	
	public static void UnlockAchievement(String achievementId, boolean showsCompletionNotification){
		
		// The flag passed on here controls whether a completion notification is shown for the
		// unlock.
		GooglePlayAPI.Instance().UnlockAchievement(achievementId, showsCompletionNotification);
	}

	public static void IncrementAchievements(String achievementId, int steps){
		
		// Passes the step count unchanged for the given achievement ID.
		GooglePlayAPI.Instance().IncrementAchievements(achievementId, steps);
	}
	
	/**************************************** Local Notify ****************************************/
	
	public static void Notify(String iconName, int notifyID, String title, String msg, long time) {
		
		// notifyID is also the key that CancelNotify uses later, and time is passed on unchanged
		// as a long.
		LocalNotificationPlugin.Instance().RegisterNotify(iconName, notifyID, title, msg, time);
	}
	
	public static void NotifyWithImage(String iconName, int notifyID, String title, String msg, long time, byte[] image) {
		
		// Same as Notify, with the image bytes passed unchanged to the plugin.
		LocalNotificationPlugin.Instance().RegisterNotifyWithImage(iconName, notifyID, title, msg, time, image);
	}
	
	public static void NotifyWithURL(String iconName, int notifyID, String title, String msg, long time, String URL) {
		
		// Same as Notify, with the URL string passed unchanged to the plugin.
		LocalNotificationPlugin.Instance().RegisterNotifyWithURL(iconName, notifyID, title, msg, time, URL);
	}
	
	public static void CancelNotify(int notifyID){
		
		// Cancels the notification registered under the same notifyID.
		LocalNotificationPlugin.Instance().CancelNotify(notifyID);
	}
	
	public static void CancelAllNotify(){
		
		// Cancels every notification through the plugin, with no ID needed.
		LocalNotificationPlugin.Instance().CancelAllNotify();
	}
}
