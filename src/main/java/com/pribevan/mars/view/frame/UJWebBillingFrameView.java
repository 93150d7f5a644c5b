/*
 * Hosts a billing web page loaded from args[0] in the "ujwebbilling" layout, with JavaScript
 * enabled. A custom WebChromeClient catches every file-chooser entry point. Each one stores the
 * page's callback in a static field and starts UJFileChooserActivity on the UI thread. The static
 * getters and clear methods at the end expose those pending callbacks. Exit returns to a saved
 * frame or sends ViewMgr message 0. DoDestroy may ask MarsAgent through NetMgr to refresh the
 * order list, depending on the redirect number and the inherited SendRequestGold flag.
 */
package com.pribevan.mars.view.frame;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.WebviewFrameViewBase;

public class UJWebBillingFrameView extends WebviewFrameViewBase {

	/**
	 * Static, with -1 meaning no return frame. The value outlives instances: a later instance
	 * built without args[4] keeps the earlier value, and the same holds for _redirectno, _setid
	 * and _characterID.
	 */
	private static int _lastFrame = -1;
	private static ValueCallback<Uri> uploadMessage = null;			//圖片檔案選擇
	private static ValueCallback<Uri[]> filePaths = null;			//影片檔案、其他檔案選擇
	private static ValueCallback<String[]> filePaths2 = null;		//4.4.2專用
	/**
	 * Intent built from the chooser parameters in onShowFileChooser, exposed through
	 * GetFilePathsIntent.
	 */
	private static Intent filePathsIntent = null;
	private static String _redirectno = "";
	private static String _setid = "";
	private static String _characterID = "";

	private WebView _webview = null;
	private String _webUrl = "";
	private ImageButton _close = null;
	private UJWebBillingWebViewClient _webviewClient;

	/**
	 * constructor with url parameter
	 * @param args args[0] is url, args[1] is redirectno, args[2] is setid, args[3] is character id, args[4] is the frame to return to
	 */
	public UJWebBillingFrameView(Object[] args) {
		super("ujwebbilling");			// same as xml resource name
		// args must hold at least one element; the URL is read before any length check.
		_webUrl = (String)args[0];
		_webview = (WebView)GetComponent("webview");
		// If the WebView is missing, no other setup happens, so _close and _webviewClient stay
		// null.
		if (_webview == null)
		{
			UjLog.LogErr("!!!!! webView not found");
		}
		else
		{
			if (args.length > 1)
				_redirectno = args[1].toString();
			// The set id and character id are only taken as a pair, when at least four arguments
			// are given. args[4] must be an Integer for the cast to succeed.
			if (args.length > 3)
			{
				_setid = args[2].toString();
				_characterID = args[3].toString();
			}
			if (args.length > 4)
				_lastFrame = (Integer)args[4];
			
			_webviewClient = new UJWebBillingWebViewClient();
			_webview.setWebViewClient(_webviewClient);
			_webview.setWebChromeClient(new WebChromeClient() {
				/** 覆寫openFileChooser(），開啟一個系統的檔案管理器，使用者可以選擇要上傳的圖片或拍照 */
				public void openFileChooser(ValueCallback<Uri> uploadMsg) {
					// A chooser that is still pending first gets null as its result, so only one
					// upload callback is held at a time.
					if (uploadMessage != null) {
						uploadMessage.onReceiveValue(null);
						uploadMessage = null;
					}
					uploadMessage = uploadMsg;
					// Only the callback is stored here; the result is delivered later by whatever
					// reads GetUploadMsg.
					MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	Intent intent = new Intent(MarsMain.Instance().GetActivity(), UJFileChooserActivity.class);
							MarsMain.Instance().GetActivity().startActivity(intent);
			            }
			        });
				}
				/** 帶 acceptType、capture 參數的呼叫也是上面的圖片選擇方法 */
				@Override
				public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType, String capture) {
					if (uploadMessage != null) {
						uploadMessage.onReceiveValue(null);
						uploadMessage = null;
					}
					uploadMessage = uploadMsg;
					MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	Intent intent = new Intent(MarsMain.Instance().GetActivity(), UJFileChooserActivity.class);
							MarsMain.Instance().GetActivity().startActivity(intent);
			            }
			        });
				}						
				/** Android 4.4.2 版本的呼叫是showFileChooser */							
				@SuppressWarnings({"unused", "unchecked"})
				public void showFileChooser(ValueCallback<String[]> filePathCallback, String acceptType, boolean paramBoolean) {
					UjLog.LogInfo("showFileChooser 4.4.2  --- 1");
					if (filePaths2 != null) {
						filePaths2.onReceiveValue(null);
						filePaths2 = null;
					}								
					filePaths2 = filePathCallback;
					MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	Intent intent = new Intent(MarsMain.Instance().GetActivity(), UJFileChooserActivity.class);
							MarsMain.Instance().GetActivity().startActivity(intent);
			            }
			        });			
				}
				@SuppressWarnings("unused")
				public void showFileChooser(ValueCallback<String[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
					UjLog.LogInfo("showFileChooser 4.4.2  --- 2");
					if (filePaths2 != null) {
						filePaths2.onReceiveValue(null);
						filePaths2 = null;
					}								
					filePaths2 = filePathCallback;
					MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	Intent intent = new Intent(MarsMain.Instance().GetActivity(), UJFileChooserActivity.class);
							MarsMain.Instance().GetActivity().startActivity(intent);
			            }
			        });			
				}
				/** 較新版本的呼叫是onShowFileChooser */
				@Override
				public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
					// Before storing the new Uri[] callback, this clears the pending single-Uri
					// callback, not a previous filePaths value.
					if (uploadMessage != null) {
						uploadMessage.onReceiveValue(null);
						uploadMessage = null;
					}
					filePaths = filePathCallback;
					filePathsIntent = fileChooserParams.createIntent();
					MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	Intent intent = new Intent(MarsMain.Instance().GetActivity(), UJFileChooserActivity.class);
							MarsMain.Instance().GetActivity().startActivity(intent);
			            }
			        });
					// Returning true tells WebView that the app has taken over filePathCallback.
					return true;
				}
			});
			
			_webview.loadUrl(_webUrl);			
			SetFlagHide();
			WebSettings websetting = _webview.getSettings();
			websetting.setJavaScriptEnabled(true);

			_close = (ImageButton)GetComponent("close");		
			_close.setOnClickListener(_listenBtnExit);

			// The web view client gets a reference to the close button.
			_webviewClient.EXitButton = _close;
		}		
	}

	View.OnClickListener _listenBtnExit = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With no saved frame (-1), the exit sends message 0 to ViewMgr; otherwise it switches
			// back to the frame given in args[4].
			if (_lastFrame == -1)
				ViewMgr.Instance().SendMessageToViewMgr(0, null);	
			else
				ViewMgr.Instance().SwitchFrame(_lastFrame);
			
			// Clearing the flag means a DoDestroy that follows this exit skips the order-list
			// refresh.
			SendRequestGold = false;
			
			WaitProgress.Instance().DismissProgress();
		}
	};
	

	@Override
	protected void DoHide() {
	}

	@Override
	protected void DoVisible() {
	}	

	@Override
	public boolean IsProtected() {
		return false;
	}

	@Override
	protected void DoDestroy() {
		// The refresh runs only when redirectno is "3" and the flag is set. The flag is reset
		// first, so a second DoDestroy sends nothing. An empty character id sends the plain
		// request with no arguments; a non-empty one sends the multi-character request with
		// {setid, characterID}.
		if (_redirectno.equals("3") && SendRequestGold)
		{
			SendRequestGold = false;
			if (_characterID.equals(""))
			{
			  //通知MarsAgent拉取最新的在家元寶資訊
			  NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_UJ_ORDER_LIST, new String[0]);
			}
			else
			{
			  //通知MarsAgent拉取最新的有角色在家元寶資訊(帶當前儲值的setid、charID)
			  NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_UJ_ORDER_LIST_MULTI_CHAR, new String[]{_setid, _characterID});
			}
		}
	}
	
	/**
	 * These accessors share the static chooser state with the chooser activity. The Clear methods
	 * only drop the reference and do not call onReceiveValue.
	 */
	public static ValueCallback<Uri> GetUploadMsg()
	{
		return uploadMessage;
	}
	public static void ClearUploadMsg()
	{
		uploadMessage = null;
	}
	public static ValueCallback<Uri[]> GetFilePaths()
	{
		return filePaths;
	}
	public static void ClearFilePaths()
	{
		filePaths = null;
	}
	public static ValueCallback<String[]> GetFilePaths2()
	{
		return filePaths2;
	}
	public static void ClearFilePaths2()
	{
		filePaths2 = null;
	}
	public static Intent GetFilePathsIntent()
	{
		return filePathsIntent;
	}
	public static void ClearFilePathsIntent()
	{
		filePathsIntent = null;
	}
}
