/*
 * Test frame for the "webview" layout. A connect button loads the typed address into a WebView
 * that uses a TestUJWebViewClient. A second button sends a fixed three-string test message through
 * MarsMain to the platform agent.
 */
package com.pribevan.mars.view.frame;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.platform.MarsPlatform;

public class TestWebFraneView extends FrameViewBase {

	EditText editUrl = null;	
	Button _btnConnect = null;
	Button _btnSendMsgToUnity = null;
	WebView _webview = null;	
		
	View.OnClickListener _connectBtnLogin = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {			
			_webview.loadUrl("http://" + editUrl.getText().toString());
		}
	};
	
	View.OnClickListener _sendMsgToUnityBtn = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				// Any exception from sending is caught and its stack trace printed, so it does not
				// leave the click handler.
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_TEST_MSG, new String[]{"value5", "value6", "value7"});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	TestUJWebViewClient _testWebView;
	
	
	public TestWebFraneView() {
		super("webview");
		
		editUrl = (EditText)GetComponent("editText");
		
		_btnConnect = (Button)GetComponent("buttonConnect");
		
		_btnConnect.setOnClickListener(_connectBtnLogin);
		
		_btnSendMsgToUnity = (Button)GetComponent("buttonSendMsgToUnity");
		_btnSendMsgToUnity.setOnClickListener(_sendMsgToUnityBtn);
		
		_webview = (WebView)GetComponent("webView");		
		// The client is kept in a field as well as installed on the WebView.
		_testWebView = new TestUJWebViewClient();
		_webview.setWebViewClient(_testWebView);		
	}

	@Override
	public boolean IsProtected() {
		return false;
	}

	@Override
	public void DoDestroy() {
	}

	@Override
	public void DoHide() {		
	}

	@Override
	public void DoVisible() {		
	}
}
