/*
 * Shows a rules page in a WebView and picks its URL from a string resource that depends on the
 * current language. The close button and the hardware back key both lead to the same exit; the key
 * goes through a confirmation dialog first. The exit returns to the caller frame read from
 * data[0], or sends message 0 to ViewMgr when there is none (-1).
 */
package com.pribevan.mars.view.frame.login;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.WebviewFrameViewBase;

public class ReadmeFrameView extends WebviewFrameViewBase
{
	public ReadmeFrameView(Object[] data)
	{
		super("readme");
		
		if(data != null && data.length > 0)
			_lastFrame = (Integer)(data[0]);
		
		_webview = (WebView)GetComponent("webview");
		// Without a webview in the layout only an error is logged; the client, key listener, page
		// load and close-button wiring are all skipped.
		if(_webview == null)
			UjLog.LogErr("!!!!! webView not found");
		else
		{
			//WebView
			ReadmeWebViewClient webClient = new ReadmeWebViewClient();
			_webview.setWebViewClient(webClient);
			_webview.setWebChromeClient(new WebChromeClient());
			SetOnKeyListener(_keyListener);

			//loadUrl()
			if(UjTools.GetStringResource("Language").equals("tw"))
				_webview.loadUrl(UjTools.GetStringResource(_userRuleTW));
			else if(UjTools.GetStringResource("Language").equals("hk"))	
				_webview.loadUrl(UjTools.GetStringResource(_userRuleHK));

			SetFlagHide();
			
			//setJavaScriptEnabled
			_webview.getSettings().setJavaScriptEnabled(true);
			
			_close = (ImageButton)GetComponent("close");
			_close.setOnClickListener(_listenBtnExit);
		}
	}

	@Override
	protected void DoHide() {}

	@Override
	protected void DoVisible() {}

    @Override
    public boolean IsProtected() {
        return false;
    }

	@Override
	protected void DoDestroy()
	{
	}
	
	private int _lastFrame = -1;

	/**
	 * Resource keys, not URLs; GetStringResource turns them into the address loaded.
	 */
	private String _userRuleTW = "UserRuleTW";
	private String _userRuleHK = "UserRuleHK";
	private WebView _webview = null; 
	private ImageButton _close = null;
	
	//listeners
	OnClickListener _listenBtnExit = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// With no caller frame, message 0 goes to ViewMgr; otherwise the view switches back to
			// the caller frame.
			if(_lastFrame == -1)
				ViewMgr.Instance().SendMessageToViewMgr(0, null);
			else
				ViewMgr.Instance().SwitchFrame(_lastFrame);
		}
	};					

	//listeners
	View.OnKeyListener _keyListener = new View.OnKeyListener() 
	{
	    @Override
	    public boolean onKey(View v, int keyCode, KeyEvent event) 
	    {
	    	// Back is reported as handled for both press and release, so neither reaches other
	    	// handlers; any other key returns false.
	    	boolean result = keyCode == KeyEvent.KEYCODE_BACK;
	        if ((event.getAction() == KeyEvent.ACTION_DOWN))
	        {
	            if (keyCode == KeyEvent.KEYCODE_BACK) 
	            {
	    			// The dialog is built on key-down only. Confirming exits the same way as the
	    			// close button, and cancelling leaves the page open.
	    			UjAlertDialog.Event _event = new UjAlertDialog.Event()
	    			{
	    				@Override
	    				public void OnConfirm() 
	    				{
	    					if(_lastFrame == -1)
	    						ViewMgr.Instance().SendMessageToViewMgr(0, null);
	    					else
	    						ViewMgr.Instance().SwitchFrame(_lastFrame);
	    				}
	    				
	    				@Override
	    				public void OnCancel()
	    				{
	    					
	    				}
	    			};
	    			
	    	    	UjAlertDialog.Instance().Create(UjTools.GetStringResource("closeWebview"), _event);
	            }
	            else
	            	result = false;
	        }
	        return result;
	    }
	};	
}
