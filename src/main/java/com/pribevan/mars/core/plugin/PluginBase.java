/*
 * Builds a plugin singleton that routes integer-coded messages to processors on the UI thread. The
 * constructor registers the instance, fills a 256-slot dispatch table with a default processor,
 * and then posts UI work. That work calls InitInstances, attaches a full-screen FrameLayout,
 * creates the Handler and notifies _syncLock. SendMessageToPlugin wraps a string array in a
 * MsgBody and posts it through that Handler, which calls the processor stored at index msg.what.
 * Until the posted work runs, GetHandler returns null.
 */
package com.pribevan.mars.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.view.MsgBody;
import com.pribevan.mars.view.ViewMgr;

public class PluginBase {
	/// plugin who initiate and implemented
	private static PluginBase _instance = null;

	/// Main activity
	private Activity _mainActivity = null;
	private LayoutInflater _layoutInflater = null;

	private FrameLayout _mainlayout = null;

	protected final Object _syncLock = new Object();

	private int _frameID = 0;

	private boolean _hide = false, _destroy = false;

	/// Completion of initiate on main UI thread
	public PluginBase(Activity activity) {
		// Assigned first so that Instance() and MarsMain see this object while the UI work is
		// still pending; a later construction replaces it.
		_instance = this;
		_mainActivity = activity;
		try {
			// Loads AsyncTask on the constructing thread; a failure is only logged.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
			UjLog.LogErr("Preload Class Error", true);
		}

		MarsMain.Instance().SetPlugin(_instance);

		_layoutInflater = activity.getLayoutInflater();
		_mainlayout = new FrameLayout(activity);

		// Every slot starts as _default, so an id with no processor of its own logs an error
		// instead of dereferencing null; ids outside 0–255 throw ArrayIndexOutOfBoundsException in
		// handleMessage.
		_msgProcessers = new MessageProcesser[256];
		for(int m = 0;m<256;m++) {
			_msgProcessers[m] = _default;
		}

		_mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (_syncLock) {
					ViewGroup.LayoutParams param = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					InitInstances();
					_mainActivity.addContentView(_mainlayout, param);

					// The no-argument Handler binds to the looper of the creating thread, here the
					// UI thread, so every DoProcess call runs there.
					_handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							MsgBody body = (MsgBody) msg.obj;
							_msgProcessers[msg.what].DoProcess(body);
						}
					};
					// Wakes threads waiting on _syncLock once _handler is set; taking the same
					// lock makes the assignment visible to them.
					_syncLock.notifyAll();
				}
			}
		});

		UjLog.LogInfo("[MarsSDK] Set plugin for => " + ((MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE) ? "NativePlugin": "UnityPlugin"));
	}

	public static PluginBase Instance() {
		return _instance;
	}

	public Context GetContext() {
		return _mainActivity;
	}

	public Activity GetActivity() {
		return _mainActivity;
	}

	public FrameLayout MainLayout() {
		return _mainlayout;
	}

	public LayoutInflater GetLayoutInflater() {
		return _layoutInflater;
	}

	/// Lock notified once the UI-thread initialization is done
	public Object GetSyncLock() {
		return _syncLock;
	}

	public interface MessageProcesser
	{
		void DoProcess(MsgBody body);
	}

	protected MessageProcesser _default = new MessageProcesser() {
		@Override
		public void DoProcess(MsgBody body) {
			UjLog.LogErr("!!!!! None process message");
		}
	};

	private Handler _handler = null;
	protected MessageProcesser[] _msgProcessers;
	public Handler GetHandler(){
		return _handler;
	}

	public void SendMessageToPlugin(int what, String[] body){
		MsgBody msgbody = new MsgBody(body);
		// Throws NullPointerException if called before the UI-thread initialization has assigned
		// _handler.
		GetHandler().obtainMessage(what, msgbody).sendToTarget();
	}
	
	///
	/// Virtual function to be implemented to init static instance.
	/// Called on the UI thread before the content view is attached.
	///
	protected void InitInstances() {
		ViewMgr.Instance();
		WaitProgress.Instance();
	}

	protected View.OnTouchListener BlockTouchEvent = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the touch, so views underneath never receive it.
			return true;
		}
	};

	/**
	 * Does nothing, so a view given this listener takes clicks without any action.
	 */
	protected View.OnClickListener BlockClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
}
