/*
 * Wraps a view inflated from a layout named by string, and gives subclasses lifecycle hooks,
 * component lookup by resource name, and a message Handler. The constructor inflates the layout,
 * then Init fills every processor slot with the default and makes the view focusable. Hide and
 * Visible change visibility before calling their hook, while Destroy calls its hook first. The
 * OPEN/HIDE/DESTROY flag is kept separately and is not changed by those methods.
 */
package com.pribevan.mars.core.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.ref.WeakReference;

public abstract class FrameViewBase {
	/// View connected to resource
	protected View _view = null;

	/// Refer to FRAME_FLAG, inform latest flag of this frame
	private ViewDefineBase.FRAME_FLAG _flag = ViewDefineBase.FRAME_FLAG.OPEN;

	/// Get attached view
	public View GetView() {
		return _view;
	}

	/// Constructor of FrameView, create connected view of spec view
	public FrameViewBase(String layoutName) {
		// Field initializers, including _default, have run before this body, so Init can fill the
		// slots with it.
		GetView(layoutName);
		Init();
	}

	private void GetView(String layoutName) {
		if(MarsMain.Instance().LayoutInflater() == null) {
			UjLog.LogErr("!!!!! LayoutInflater is null");
		}
		// A null root means the view is not attached to any parent here.
		_view = MarsMain.Instance().LayoutInflater().inflate(
				MarsMain.Instance()
						.GetContext()
						.getResources()
						.getIdentifier(layoutName, "layout",
								MarsMain.Instance().GetContext().getPackageName()), null);
	}

	public void Init() {
		_msgProcessers = new MessageProcesser[ViewDefineBase.FRAME_PROCESSER_MAX];
		for(int m = 0;m<ViewDefineBase.FRAME_PROCESSER_MAX;m++) {
			_msgProcessers[m] = _default;
		}
		_view.setBackgroundColor(Color.TRANSPARENT);
		_view.setFocusable(true);
		_view.setFocusableInTouchMode(true);
		_view.requestFocus();
	}

	public void Destroy() {
		// The hook runs first so subclasses can still reach _view and the processors before they
		// are cleared.
		DoDestroy();

		_msgProcessers = null;
		_default = null;
		_view = null;
	}

	public void Hide() {
		_view.setVisibility(View.GONE);
		DoHide();
	}

	public void Visible() {
		_view.setVisibility(View.VISIBLE);
		DoVisible();
	}

	protected abstract void DoDestroy();

	protected abstract void DoHide();

	protected abstract void DoVisible();

	public abstract boolean IsProtected();

	public interface MessageProcesser
	{
		void DoProcess(MsgBody body);
	}

	protected MessageProcesser _default = new MessageProcesser() {
		@Override
		public void DoProcess(MsgBody body) {
			System.out.println("!!!None process message");
		}
	};

	private final MyHandler _handler = new MyHandler(this);
	protected MessageProcesser[] _msgProcessers;
	public Handler GetHandler(){
		return _handler;
	}

	private static class MyHandler extends Handler {
		/**
		 * Weak reference so queued messages do not keep the frame alive.
		 */
		private final WeakReference<FrameViewBase> mFrameView;

		public MyHandler(FrameViewBase obj) {
			mFrameView = new WeakReference<FrameViewBase>(obj);
		}

		@Override
		public void handleMessage(Message msg) {
			FrameViewBase obj = mFrameView.get();
			if (obj != null) {
				MsgBody body = (MsgBody) msg.obj;
				// msg.what must be below FRAME_PROCESSER_MAX, and msg.obj must be a MsgBody.
				obj._msgProcessers[msg.what].DoProcess(body);
			}
		}
	}
	
	public View GetComponent(String ComponentName) {
		// Looks components up among "id" resources, such as a layout's @+id names.
		return GetComponent("id", ComponentName);
	}

	public View GetComponent(String DefType, String ComponentName) {
		View targetview = null;
		// Without an inflated view, or after Destroy, null is returned.
		if (_view == null) {
			System.out.println("GetComponent [" + ComponentName + "] is null.");
		} else {
			int id = MarsMain
					.Instance()
					.GetContext()
					.getResources()
					.getIdentifier(ComponentName, DefType,
							MarsMain.Instance().GetContext().getPackageName());
			targetview = _view.findViewById(id);
		}
		return targetview;
	}

	public ViewDefineBase.FRAME_FLAG GetFlag() {
		return _flag;
	}

	public void SetFlagOpen() {
		_flag = ViewDefineBase.FRAME_FLAG.OPEN;
	}

	public boolean IsOpen() {
		return (_flag == ViewDefineBase.FRAME_FLAG.OPEN);
	}

	public void SetFlagHide() {
		_flag = ViewDefineBase.FRAME_FLAG.HIDE;
	}

	public boolean IsHide() {
		return (_flag == ViewDefineBase.FRAME_FLAG.HIDE);
	}

	public void SetFlagDestroy() {
		_flag = ViewDefineBase.FRAME_FLAG.DESTROY;
	}

	public boolean IsDestroy() {
		return (_flag == ViewDefineBase.FRAME_FLAG.DESTROY);
	}
}
