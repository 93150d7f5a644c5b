/*
 * Runs a queued HTTP dispatcher on Android. A caller enqueues a subclass-supplied handler with
 * AddNetworkTaskData and gets a handle ID back. A daemon Timer then moves queued handlers, at most
 * one per pass, into SendHttpATask instances. Each task performs a GET, form POST, multipart
 * upload or download, then reports through the handler's callbacks. The queue, running list and
 * per-ID state map are shared between the timer thread, the UI thread and callers, and are guarded
 * by _syncLock. A handle's state moves Idle, Doing, Done; once SafeDeleteByID releases the ID,
 * GetNetState returns None.
 */
package com.pribevan.mars.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.ObjectIDGenerator;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class NetworkAgentBase {

	/**
	 * Pending handlers in FIFO order; ExtractData always takes index 0.
	 */
	private List<NetTaskHandlerBase> _queue					= null;								// 網路資料排程
	/**
	 * Started tasks not yet swept by RemoveNetTaskAndAddDone; its size is checked against
	 * NETWORK_ASYNC_TASK_MAX before a new task is started.
	 */
	private List<SendHttpATask> _runningTask				= null;								// 目前執行任務
	/**
	 * Handlers of finished tasks whose ID was still present in _netState when the sweep saw them,
	 * keyed by handle ID.
	 */
	private Map<Integer, NetTaskHandlerBase> _doneNetHandler = null;							// 完成的任務列表
	/**
	 * Lifecycle state per handle ID; an absent key is reported as None.
	 */
	private Map<Integer, NetworkDefineBase.NetState> _netState = null;
	/**
	 * Static, so one callback serves every agent; SafeDeleteByID calls it unconditionally, so it
	 * must be assigned before any request completes or is deleted.
	 */
	public static DoAfterSafeDeleteProcesser doAfterSafeDeleteProcesser = null;

	/**
	 * Base URL; a handler's non-empty subUrl is appended after File.separator.
	 */
	private String AgentURL = "";
	/**
	 * Tick countdown, -1 when idle. While it is positive, the three-argument AddNetworkTaskData
	 * stays silent on offline rejections.
	 */
	private int _waitCloseProgress = -1;
	/**
	 * Ticks left before the timer's next queue pass; the constructor sets it to NETWORK_SLEEP_SEC,
	 * so the first pass waits that many ticks.
	 */
	private int _updateSleepCount;

	private final Object _syncLock = new Object();

	public String agentID = "";
	public NetworkAgentBase(String url) { 

		AgentURL = url;

		_queue = new ArrayList<>();
		_runningTask = new ArrayList<>();

		_doneNetHandler = Collections.synchronizedMap(new HashMap<Integer, NetTaskHandlerBase>());
		_netState = new HashMap<Integer, NetworkDefineBase.NetState>();
		_queue.clear();
		_runningTask.clear();
		_doneNetHandler.clear();
		_netState.clear();

		_updateSleepCount = NetworkDefineBase.NETWORK_SLEEP_SEC;
		// The timer starts here, so queue processing is live as soon as the object is built.
		RunTask();
	}

	/**
	 * The returned object is mutated (cmd, args, handleID) and queued, so returning one shared
	 * instance would let two requests overwrite each other.
	 */
	abstract public NetTaskHandlerBase GetHandler(int cmdID);
	abstract public NetTaskHandlerBase GetHandler(int cmdID, int requestType) ;

	private void RunTask() {
		Timer _networkTimer = new Timer(true);
		_networkTimer.schedule(new NetworkUpdate(), NetworkDefineBase.NETWORK_TIMER_DELAY, NetworkDefineBase.NETWORK_TIMER_PEROID);
	}

	// cmdID = api's id
	public int AddNetworkTaskData(int cmdID, String[] args) {
		synchronized (_syncLock) {
			// The handler is obtained before the connectivity check, so one is created even when
			// the request is rejected.
			NetTaskHandlerBase handle = GetHandler(cmdID);
			if (!isConnected()) {
				// Unlike the overload below, this always toasts and reports. It also opens a 2 *
				// NETWORK_SLEEP_SEC tick window during which that overload stays quiet.
				_waitCloseProgress = NetworkDefineBase.NETWORK_SLEEP_SEC * 2;
				WaitProgress.Instance().DismissProgress();
				UjTools.SafeToast(UjTools.GetStringResource("NetworkConError")); //"尚未連線，請檢查網路連線狀態！"
				// 網路錯誤
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[]{NetworkDefineBase.NETWORK_ERROR_CODE,
								NetworkDefineBase.NETWORK_NOT_FOUND/*status*/,
								"agentID="+agentID/*info*/,
								"cmdID="+Integer.toString(cmdID)/*callbackparam*/
						});
				// -1 means nothing was queued and no ID was taken; callers must not pass it to
				// GetNetState or SafeDeleteByID expecting a live request.
				return -1;
			} else {
				handle.cmd = cmdID;
				handle.args = args;
				// The ID stays reserved until SafeDeleteByID returns it to the generator.
				handle.handleID = ObjectIDGenerator.Instance().GetFreeID();
				_queue.add(handle);
				// Idle until a timer pass moves it to Doing.
				InitNetState(handle.handleID);
				return handle.handleID;
			}
		}
	}

	public int AddNetworkTaskData(int cmdID, int requestType, String[] args) {
		synchronized (_syncLock) {
			NetTaskHandlerBase handle = GetHandler(cmdID, requestType);
			if (!isConnected()) {
				// Reports only when no window is open. For example, if NETWORK_SLEEP_SEC were 5,
				// the window would start at 10 and reach 0 after 10 ticks. Offline calls during
				// those ticks return -1 silently, and the call at 0 reports again.
				if (_waitCloseProgress <= 0) {
					_waitCloseProgress = NetworkDefineBase.NETWORK_SLEEP_SEC * 2;
					WaitProgress.Instance().DismissProgress();
					UjTools.SafeToast(UjTools.GetStringResource("NetworkConError")); //"尚未連線，請檢查網路連線狀態！"
					// 網路錯誤
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
							MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
							new String[]{NetworkDefineBase.NETWORK_ERROR_CODE,
									NetworkDefineBase.NETWORK_NOT_FOUND/*status*/, "agentID="+agentID/*info*/,
									"cmdID="+Integer.toString(cmdID)/*callbackparam*/});
				}
				return -1;
			} else {
				handle.cmd = cmdID;
				handle.args = args;
				handle.handleID = ObjectIDGenerator.Instance().GetFreeID();
				_queue.add(handle);
				InitNetState(handle.handleID);
				return handle.handleID;
			}
		}
	}

	// 讀取_queue中的資料到_runningTask
	private void ExtractData(){
		// Called under _syncLock only when the queue is non-empty, and starts at most one request
		// per pass.
		if(_runningTask.size() < NetworkDefineBase.NETWORK_ASYNC_TASK_MAX){
			// 非同步執行
			final NetTaskHandlerBase handle = _queue.get(0);
			_queue.remove(0);
			// Marked Doing now, although the task is created later on the UI thread.
			DoingNetState(handle.handleID);
			try {
				// AsyncTask.execute must be invoked on the UI thread, so creation is posted there.
				MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SendHttpATask task = new SendHttpATask();
						task.execute(handle);
						// Locked because this Runnable runs on the UI thread while the timer
						// thread reads the same list.
						synchronized (_syncLock) {
							_runningTask.add(task);
						}
					}
				});
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	// 移除_runningTask中完成的任務，其ID尚未釋放者將其handler加入 _doneNetHandler
	private void RemoveNetTaskAndAddDone()
	{
		// index advances only past kept tasks, because removing at index shifts the next task into
		// that slot. Trace [done, running, done]: remove at 0 → [running, done]; keep, index 1;
		// remove at 1 → [running].
		int index = 0;
		int max = _runningTask.size();
		for(int count=0;count <max; count++)
		{
			SendHttpATask task = _runningTask.get(index);
			if(task.is_done()){
				NetTaskHandlerBase handler = task.GeHandler();
				// onPostExecute calls SafeDeleteByID before setting _done, so on every shown path
				// the ID has already left _netState. The handler is then not stored, and a
				// released ID is not brought back.
				if (_netState.containsKey(handler.handleID)) {
					_doneNetHandler.put(handler.handleID, handler);
					DoneNetState(handler.handleID);
				}
				_runningTask.remove(index);
			}
			else{
				index++;
			}
		}
	}

	private void InitNetState(int handleID){
		_netState.put(handleID, NetworkDefineBase.NetState.Idle);
	}

	private void DoingNetState(int handleID){
		_netState.put(handleID, NetworkDefineBase.NetState.Doing);
	}

	private void DoneNetState(int handleID){
		_netState.put(handleID, NetworkDefineBase.NetState.Done);
	}

	public NetworkDefineBase.NetState GetNetState(int handleID)
	{
		synchronized (_syncLock) {
			// None covers both IDs never issued and IDs already deleted.
			return _netState.containsKey(handleID) ? _netState.get(handleID) : NetworkDefineBase.NetState.None;
		}
	}

	public void SafeDeleteByID(int handleID){
		synchronized (_syncLock) {
			// State and stored handler are dropped before the ID goes back to the generator, and
			// the callback runs last, still under the lock.
			_netState.remove(handleID);
			_doneNetHandler.remove(handleID);
			ObjectIDGenerator.Instance().ReleaseFreeIDByID(handleID);
			doAfterSafeDeleteProcesser.DoProcess(handleID);
		}
	}

	/**
	 * Static and stateless, so it can be checked before any agent exists. TelephonyManager is
	 * consulted only for log output.
	 */
	public static boolean isConnected(){
		ConnectivityManager cm = (ConnectivityManager)MarsMain.Instance().GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// get telephony type
		TelephonyManager telephonyManager = (TelephonyManager)MarsMain.Instance().GetContext().getSystemService(Context.TELEPHONY_SERVICE);

		if (activeNetwork == null) {
			UjLog.LogInfo("Non Network Info.");
		} else {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				UjLog.LogInfo("WIFI Network.");
				UjLog.LogInfo("Network Type = " + activeNetwork.getType() + ", Telephony Type = " + telephonyManager.getNetworkType());
			}
			else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
				UjLog.LogInfo("Mobile Network.");
				UjLog.LogInfo("Network Type = " + activeNetwork.getType() + ", Telephony Type = " + telephonyManager.getNetworkType());
				// Only HSPAP is logged as 3G and only LTE as 4G; other mobile subtypes get no
				// label.
				if(telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPAP){
					UjLog.LogInfo("3G");
				}
				else if(telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE){
					UjLog.LogInfo("4G");
				}
			}
		}

		// Equivalent to activeNetwork != null && activeNetwork.isConnected().
		return !(activeNetwork == null || !activeNetwork.isConnected());
	}

	/**
	 * Runs every NETWORK_TIMER_PEROID on the Timer's thread.
	 */
	private class NetworkUpdate extends TimerTask{
		@Override
		public void run() {
			// A positive window counts down one per tick, and 0 turns into -1 on the following
			// tick.
			if(_waitCloseProgress > 0){
				_waitCloseProgress--;
			}
			else if(_waitCloseProgress == 0){
				_waitCloseProgress = -1;
			}

			// After a busy pass the count is NETWORK_WEAKUP + 1, then decrements to 0 before the
			// next pass. With NETWORK_WEAKUP = 1 that is 2 → 1 → 0 → pass, so every third tick.
			// Idle passes come every NETWORK_SLEEP_SEC + 1 ticks.
			if(_updateSleepCount <= 0) {

				synchronized (_syncLock) {
					if (_queue.size() > 0) {
						ExtractData();
					}
					if (_runningTask.size() > 0) {
						RemoveNetTaskAndAddDone();
					}
				}

				// Read outside the lock; it only picks the cadence of the next pass.
				if(_queue.size() > 0 || _runningTask.size() > 0){
					_updateSleepCount = NetworkDefineBase.NETWORK_WEAKUP + 1;
				}
				else {
					_updateSleepCount = NetworkDefineBase.NETWORK_SLEEP_SEC;
				}
			}
			else{
				_updateSleepCount--;
			}
		}
	}

	/**
	 * Holds one request; the agent creates a new instance per queued handler.
	 */
	private class SendHttpATask extends AsyncTask<NetTaskHandlerBase, Void, NetTaskHandlerBase> {
		private boolean _done = false;
		/**
		 * -100 means no response code has been read yet; it shows up in error messages when an
		 * exception occurs before the first read.
		 */
		private int _response = -100;
		private String _resmsg = "";
		private HttpURLConnection _currentConn = null;
		/**
		 * Set only at the end of onPostExecute, so GeHandler returns null until the task has
		 * finished.
		 */
		private NetTaskHandlerBase _handle = null;

		public SendHttpATask(){
		}

		@Override
		protected void onPreExecute(){

		}

		@Override	
		protected NetTaskHandlerBase doInBackground(NetTaskHandlerBase... params) {

			NetTaskHandlerBase handle = params[0];

			// A requestType matching none of the four branches, or an upload whose file is
			// missing, leaves _currentConn null. The first getResponseCode then throws, and the
			// generic catch below handles it.
			try {
				if(handle.requestType == NetworkDefineBase.REQUESTTYPE_GET){
					_currentConn = ConnectionProcess_GET(handle);
				}
				else if(handle.requestType == NetworkDefineBase.REQUESTTYPE_POST){
					_currentConn = ConnectionProcess_POST(handle);
				}
				else if(handle.requestType == NetworkDefineBase.REQUESTTYPE_UPLOADFILE_POST){
					_currentConn = UploadFileProcess_POST(handle);
				}
				else if(handle.requestType == NetworkDefineBase.REQUESTTYPE_DOWNLOADFILE_POST){
					_currentConn = DownloadFileProcess_POST(handle);
				}

				// 輪詢回應，遇到轉址則重新連線
				while(true) {
					// getResponseCode blocks until the status line arrives; the sleep adds a fixed
					// delay before each read.
					Thread.sleep(NetworkDefineBase.NETWORK_ASYNC_TASK_WAIT_RESPONSE);
					_response = _currentConn.getResponseCode();
					_resmsg = _currentConn.getResponseMessage();
					// A redirect replaces the connection with a fresh GET to the Location header
					// and loops again. A redirected POST is therefore retried without its body.
					if (_response == HttpURLConnection.HTTP_MOVED_TEMP
							|| _response == HttpURLConnection.HTTP_MOVED_PERM) {
						String toURL = _currentConn.getHeaderField("location");
						_currentConn = ReconnectionProcess(toURL);
					} else if(_response == HttpURLConnection.HTTP_OK && _resmsg.compareTo("OK") == 0) {
						handle.responseCode = _response;
						if(handle.requestType == NetworkDefineBase.REQUESTTYPE_DOWNLOADFILE_POST){
							handle.DoDownloadProcess(_currentConn);
						}
						break;
					}
					else if(_response != -100){ // other response codes, e.g. 404
						handle.responseCode = _response;
						break;
					}
				}
			}catch(SocketTimeoutException ste){
				handle.resData = "";
				handle.timeOut = true;
				handle.exception = ste.toString();
				UjTools.SafeToast(UjTools.GetStringResource("ConnectionTimeout")); //timeout
				UjLog.LogErr("!!!!! HTTP Connect SocketTimeoutException, Response = " + _response,ste);
				// 網路錯誤
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[]{NetworkDefineBase.NETWORK_ERROR_EXCEPTION,
								Integer.toString(_response)/*status*/,
								handle.exception/*info*/,
								"agentID="+agentID/*info*/,
								"cmdID="+Integer.toString(handle.cmd)/*callbackparam*/
						});
				return handle;
			}
			catch(MalformedURLException mURLe){
				handle.resData = "";
				handle.malFormedURL = true;
				handle.exception = mURLe.toString();
				UjTools.SafeToast(UjTools.GetStringResource("NetworkRequestError")); //請求網頁錯誤。
				UjLog.LogErr("!!!!! HTTP Connect MalformedURLException, Response = " + _response,mURLe);
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[]{NetworkDefineBase.NETWORK_ERROR_EXCEPTION,
								Integer.toString(_response)/*status*/,
								handle.exception/*info*/,
								"agentID="+agentID/*info*/,
								"cmdID="+Integer.toString(handle.cmd)/*callbackparam*/
						});
				return handle;
			}
			catch(IOException ioe){
				handle.resData = "";
				handle.ioException = true;
				handle.exception = ioe.toString();
				UjTools.SafeToast(UjTools.GetStringResource("NetworkConnectionError")); //網路連線出列錯誤。
				UjLog.LogErr("!!!!! HTTP Connect IOException, Response = " + _response,ioe );
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[]{NetworkDefineBase.NETWORK_ERROR_EXCEPTION,
								Integer.toString(_response)/*status*/,
								handle.exception/*info*/, "agentID="+agentID/*info*/,
								"cmdID="+Integer.toString(handle.cmd)/*callbackparam*/
						});
				return handle;
			}
			catch(InterruptedException ie){
				handle.resData = "";
				handle.interrupted = true;
				handle.exception = ie.toString();
				UjTools.SafeToast(UjTools.GetStringResource("NetworkInterrupted"));//網路中斷。
				UjLog.LogErr("!!!!! HTTP Connect InterruptedException, Response = " + _response,ie);
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[]{NetworkDefineBase.NETWORK_ERROR_EXCEPTION,
								Integer.toString(_response)/*status*/,
								handle.exception/*info*/,
								"agentID="+agentID/*info*/,
								"cmdID="+Integer.toString(handle.cmd)/*callbackparam*/
						});
				return handle;
			}
			catch(Exception ee){
				handle.resData = "";
				handle.exception = ee.toString();
				UjTools.SafeToast(UjTools.GetStringResource("UnknowNetworkException"));//未知網路錯誤。
				UjLog.LogErr("!!!!! HTTP Connect Exception, Response = " + _response,ee );

				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[]{NetworkDefineBase.NETWORK_ERROR_EXCEPTION,
								Integer.toString(_response)/*status*/,
								handle.exception/*info*/,
								"agentID="+agentID/*info*/,
								"cmdID="+Integer.toString(handle.cmd)/*callbackparam*/
						});
				return handle;
			}

			// Reached only after the loop breaks with a status code; the body is read from the
			// final connection.
			handle.resData = LoadResponseData();
			_currentConn.disconnect();
			return handle;
		}

		@Override
		protected void onPostExecute(NetTaskHandlerBase handle)
		{
			// Runs on the UI thread.
			super.onPostExecute(handle);

			// Progress UI is dismissed only when nothing else is waiting in the queue.
			if(_queue.isEmpty()){
				WaitProgress.Instance().DismissProgress();
				if(_waitCloseProgress <= 0) {
					_waitCloseProgress = NetworkDefineBase.NETWORK_SLEEP_SEC;
				}
			}

			// Every branch ends in SafeDeleteByID, so the ID is released before _done is set.
			if(handle.haveError()){
				handle.DoNetError(AgentURL);
				SafeDeleteByID(handle.handleID);
			}
			else {
				// Uses the last status read, so a 200 with any reason phrase goes to DoNetReply.
				if(_response != HttpURLConnection.HTTP_OK) {
					handle.DoResponseCodeError(AgentURL, _response);
					// 網路錯誤
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
							MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
							new String[]{NetworkDefineBase.NETWORK_ERROR_CODE,
									Integer.toString(_response)/*status*/, "agentID="+agentID/*info*/,
									"cmdID="+Integer.toString(handle.cmd)/*callbackparam*/
							});
					SafeDeleteByID(handle.handleID);
				}
				else {
					handle.DoNetReply();
					SafeDeleteByID(handle.handleID);
				}
			}

			// Set last, so the sweep sees a finished task only after its callbacks and release are
			// complete.
			_handle = handle;
			_done = true;
		}

		private HttpURLConnection ConnectionProcess_POST(NetTaskHandlerBase handle) throws IOException{
			HttpURLConnection con = null;
			OutputStream out = null;
			DataOutputStream wr;
			String targetURL;
			// An empty subUrl targets AgentURL itself.
			if( handle.subUrl.equals("") ) {
				targetURL = AgentURL;
			}
			else{
				targetURL = AgentURL + File.separator + handle.subUrl;
			}
			try{
				URL url = new URL(targetURL);
				con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("POST");
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches( false );
				con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

				int timeout = NetworkDefine.NETWORK_ASYNC_TASK_TIMEOUT;
				con.setConnectTimeout( timeout );
				con.setReadTimeout( timeout );
				// Opening the output stream connects and sends the headers; the body below
				// completes the request, and the polling loop reads the reply.
				out = con.getOutputStream();
				wr = new DataOutputStream( out );
				wr.writeBytes(handle.GetTransmitData());
				wr.flush();
				wr.close();
			}catch (SocketTimeoutException e){
				throw new SocketTimeoutException();
			}catch (MalformedURLException mURLe){
				throw new MalformedURLException();
			}catch (IOException ioe){
				throw new IOException();
			}

			return con;
		}

		private HttpURLConnection ConnectionProcess_GET(NetTaskHandlerBase handle) throws IOException {
			URL url = null;
			HttpURLConnection con = null;
			String targetURL;
			if( handle.subUrl.equals("") ) {
				targetURL = AgentURL;
			}
			else{
				targetURL = AgentURL + File.separator + handle.subUrl;
			}
			try{
				// The query string is appended even when GetTransmitData returns an empty string,
				// leaving a trailing "?".
				targetURL = targetURL + "?" + handle.GetTransmitData();
				url = new URL(targetURL);
				con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("GET");
				con.setRequestProperty("Content-Type", "text/html");
				con.setRequestProperty("Accept-Charset","UTF-8");
				con.setConnectTimeout( NetworkDefine.NETWORK_ASYNC_TASK_TIMEOUT );
				con.setReadTimeout( NetworkDefine.NETWORK_ASYNC_TASK_TIMEOUT );
				con.connect();
			}catch (SocketTimeoutException e){
				throw new SocketTimeoutException();
			}catch (MalformedURLException mURLe){
				throw new MalformedURLException();
			}catch (IOException ioe){
				throw new IOException();
			}
			return con;
		}

		private HttpURLConnection UploadFileProcess_POST(NetTaskHandlerBase handle) throws IOException{
			DataOutputStream dos = null;
			String lineEnd = "\r\n";// "\r\n" 換行
			String twoHyphens = "--";
			String boundary = "*****";
			String fullFilePath;
			int maxBufferSize = 1024*1024;

			// Called for its effect on the handler before filePath and fileName are read; the
			// returned string is unused.
			handle.GetTransmitData();
			String filepath = handle.filePath;
			String filename = handle.fileName;
			fullFilePath = filepath + File.separator + filename;
			File fc = new File(fullFilePath);
			// Returns null when the path is not a regular file, and no request is made.
			if (!fc.isFile()) {
				return null;
			}
			else {
				HttpURLConnection con = null;
				String targetURL;
				if (handle.subUrl.equals("")) {
					targetURL = AgentURL;
				} else {
					targetURL = AgentURL + File.separator + handle.subUrl;
				}

				UjLog.LogInfo("UploadFileProcess_POST url path => " + AgentURL + ", full file path = " + fullFilePath);

				try {

					FileInputStream inputStream = new FileInputStream(fullFilePath);

					URL url = new URL(targetURL);
					UjLog.LogInfo("UploadFileProcess_POST FileInputStream");
					con = (HttpURLConnection) url.openConnection();
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false);

					con.setRequestMethod("POST");
					con.setRequestProperty("Connection", "Keep-Alive");
					con.setRequestProperty("ENCTYPE", "multipart/form-data");
					// The boundary declared here must match the "--" + boundary separators written
					// into the body.
					con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
					con.setRequestProperty("upload_file", filename);

					dos = new DataOutputStream(con.getOutputStream());
					dos.writeBytes(twoHyphens + boundary + lineEnd);
					dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\";filename=\""
							+ filename + "\"" + lineEnd);
					dos.writeBytes(lineEnd);

					// Chunk size follows available(), capped at 1 MB. A 2.5 MB file goes as 1 MB,
					// 1 MB and 0.5 MB; then available() is 0, read asks for 0 bytes and returns 0,
					// ending the loop. The buffer never needs to grow because available() only
					// shrinks.
					int bytesAvailable = inputStream.available();
					int bufferSize = Math.min(bytesAvailable, maxBufferSize);
					byte [] buffer = new byte[bufferSize];

					int bytesRead = inputStream.read(buffer, 0, bufferSize);
					while (bytesRead > 0) {
						dos.write(buffer, 0, bytesRead);
						bytesAvailable = inputStream.available();
						bufferSize = Math.min(bytesAvailable, maxBufferSize);
						bytesRead = inputStream.read(buffer, 0 ,bufferSize);
					}

					dos.writeBytes(lineEnd);
					dos.writeBytes( twoHyphens + boundary + lineEnd);
					// A second form field carries the DSS session key after the file part.
					dos.writeBytes("Content-Disposition: form-data; name=\"DSSSession\"" + lineEnd);
					dos.writeBytes(lineEnd);
					dos.writeBytes(DSSManager.Instance().GetSessionKey() + lineEnd);

					// The trailing "--" marks the final boundary.
					dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

					dos.flush();
					inputStream.close();
					dos.close();
					UjLog.LogInfo("UploadFileProcess_POST Sended");
				} catch (SocketTimeoutException e) {
					throw new SocketTimeoutException();
				} catch (MalformedURLException mule) {
					throw new MalformedURLException();
				} catch (IOException ioe) {
					throw new IOException();
				}

				return con;
			}
		}

		/**
		 * Only opens the connection. No request method, timeout or body is set, so
		 * HttpURLConnection sends its default GET when the polling loop calls getResponseCode.
		 * Non-IO errors are logged, and null is returned.
		 */
		private HttpURLConnection DownloadFileProcess_POST(NetTaskHandlerBase handle) throws IOException {
			HttpURLConnection con = null;
			handle.GetTransmitData();
			String targetURL;
			if( handle.subUrl.equals("") ) {
				targetURL = AgentURL;
			}
			else{
				targetURL = AgentURL + File.separator + handle.subUrl;
			}
			try{
				URL url = new URL(targetURL);
				con = (HttpURLConnection) url.openConnection();
			}catch(IOException ioe){
				ioe.printStackTrace();
				throw ioe;
			}catch(Exception ee){
				ee.printStackTrace();
				UjLog.LogInfo(ee.getMessage());
			}
			return con;
		}

		/**
		 * Follows a redirect with a GET using identity encoding. Exceptions are printed and
		 * rethrown unchanged, so doInBackground's catches report them.
		 */
		private HttpURLConnection ReconnectionProcess(String strUrl) throws IOException {
			HttpURLConnection con = null;
			try {
				URL url = new URL(strUrl);
				con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("GET");
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setRequestProperty("Accept-Encoding","identity");
				con.connect();
			}catch(MalformedURLException mel){
				String err = "ReconnectionProcess MalformedURLException : " + mel.toString();
				System.out.println(err);
				throw mel;
			}catch(IOException ioe){
				String err = "ReconnectionProcess IOException : " + ioe.toString();
				System.out.println(err);
				throw ioe;
			}
			return con;
		}

		/**
		 * Lines are concatenated with no separator, so line breaks are lost. An IOException yields
		 * whatever was read so far, possibly an empty string.
		 */
		private String LoadResponseData(){
			StringBuilder sb = new StringBuilder("");
			try{
				BufferedInputStream in = new BufferedInputStream(_currentConn.getInputStream());
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String temp = "";
				while ((temp = br.readLine()) != null) {
					sb.append(temp);
				}
			}catch(IOException ioe){
				String err = "LoadResponseData IOException : " + ioe.toString();
				System.out.println(err);
			}

			return sb.toString();
		}
		
		/**
		 * Read by the timer thread's sweep to decide removal.
		 */
		public boolean is_done() {
			return _done;
		}
		
		public NetTaskHandlerBase GeHandler() {
			return _handle;
		} 
	}

	/**
	 * Hook run after an ID is released, receiving the released ID.
	 */
	public interface DoAfterSafeDeleteProcesser{
		void DoProcess(int handleID);
	}
}
