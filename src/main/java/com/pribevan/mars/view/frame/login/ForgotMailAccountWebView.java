/*
 * Hosts a web page for mail password recovery, loading the URL held in the ForgotMailPassword
 * string resource into the layout's webview with JavaScript turned on. Leaving follows one rule in
 * two places, the close button and a confirmed dialog raised by the back key. Both switch to the
 * frame given in args[0], or send message 0 to the view manager when none was given (-1).
 */
package com.pribevan.mars.view.frame.login;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.WebviewFrameViewBase;

public class ForgotMailAccountWebView extends WebviewFrameViewBase  {
	private int _lastFrame = -1;
	WebView _webview = null;
	ImageButton    _imgbtn = null ;

 	public ForgotMailAccountWebView(Object[] args) {
		super("login_email_forgotpassword");

        if (args != null && args.length > 0) {
            _lastFrame = (int) args[0];
        } 

        _webview = (WebView)GetComponent("webview");
        // Without the webview the constructor stops here, so no client, key listener, page load or
        // close-button listener is set up.
        if(_webview == null){
            UjLog.LogErr("!!!!! webView not found");
            return;
        }

        ForgotMailAccountWebViewClient webClient = new ForgotMailAccountWebViewClient();

        _webview = (WebView) GetComponent("webview");
        _webview.setWebViewClient(webClient);
        SetOnKeyListener(_keyListener);

        _webview.loadUrl(UjTools.GetStringResource("ForgotMailPassword"));

        SetFlagHide();

        // Enable Javascript
        _webview.getSettings().setJavaScriptEnabled(true);

 
		_imgbtn = (ImageButton)GetComponent("close");
		_imgbtn.setOnClickListener(_listenBtnExit);	
	}

	@Override
	public void DoVisible() { 
	}

	@Override
	public void DoHide() {
 	}

	@Override
	public boolean IsProtected() {
		return false;
	}

	@Override
	public void DoDestroy() {
	}
	
	OnClickListener _listenBtnExit = new OnClickListener() {
		public void onClick(View view) {
            // Same destination rule as the confirm path of the back-key dialog.
            if (_lastFrame == -1) {
                ViewMgr.Instance().SendMessageToViewMgr(0, null);
            } else {
                ViewMgr.Instance().SwitchFrame(_lastFrame);
            }
		}
	};
	
	OnKeyListener _keyListener = new OnKeyListener() {
	    public boolean onKey(View view, int keyCode, KeyEvent event) {
	        if (event.getAction() == KeyEvent.ACTION_DOWN){
	            // A back-key press is consumed and only opens the confirmation dialog; cancelling
	            // leaves the page open.
	            if (keyCode == KeyEvent.KEYCODE_BACK){
	            	    UjAlertDialog.Event _event = new UjAlertDialog.Event() {
		       			@Override
		       			public void OnConfirm() {
		                    if (_lastFrame == -1) {
		                        ViewMgr.Instance().SendMessageToViewMgr(0, null);
		                    } else {
		                        ViewMgr.Instance().SwitchFrame(_lastFrame);
		                    }
		       			}

		       			@Override
		       			public void OnCancel() {
		       			}
					};
					UjAlertDialog.Instance().Create(UjTools.GetStringResource("closeWebview"), _event);
					return true;
	            }
	            // Returning false lets any other key-down event reach its normal handling.
	            return false;
	        }
	        // only the back key's other actions are consumed
	        return keyCode == KeyEvent.KEYCODE_BACK;
	    }
	};

}
